/*
 * One flag, fixed at class load, true on API 27 or later.
 */
package app.view.scroll;

import android.os.Build;

public interface SdkVersion {
    boolean isApi27OrLater = Build.VERSION.SDK_INT >= 27;
}
