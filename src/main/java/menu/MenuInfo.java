/*
 * Holds the menu model that one showing entry displays; it is null until assigned.
 */
package menu;

/** Library remnant: a showing menu of a cascading popup. */
public class MenuInfo {
    public MenuModel menu;
}
