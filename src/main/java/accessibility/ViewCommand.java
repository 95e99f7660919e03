/*
 * A single action applied to an Android view, returning a boolean result.
 */
package accessibility;

import android.view.View;

/** Library remnant: an accessibility command performed on a view. */
public interface ViewCommand {
    boolean perform(View view);
}
