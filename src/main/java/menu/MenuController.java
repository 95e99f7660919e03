/*
 * An item counts as performed only when it is non-null and enabled, and the other two arguments
 * are ignored; close sets closed whatever allMenus says.
 */
package menu;

import android.view.MenuItem;

/** Library remnant: a menu that acts on its items. */
public class MenuController {
    public boolean closed;

    public boolean performItemAction(MenuItem item, Object unused, int flags) {
        return item != null && item.isEnabled();
    }

    public void close(boolean allMenus) {
        closed = true;
    }
}
