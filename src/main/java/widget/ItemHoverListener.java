/*
 * Both callbacks receive the menu model together with the item the pointer entered or left.
 */
package widget;

import menu.MenuEntry;
import menu.MenuModel;

/** Library remnant: hover events on the items of a menu. */
public interface ItemHoverListener {
    void onItemHoverEnter(MenuModel menu, MenuEntry item);

    void onItemHoverExit(MenuModel menu, MenuEntry item);
}
