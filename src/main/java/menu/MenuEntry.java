package menu;

import android.view.MenuItem;

/** Library remnant: an item of a menu model. */
public interface MenuEntry extends MenuItem {
}
