package menu;

/** Library remnant: one entry of the cascade of showing menus. */
public class PopupMenuInfo extends MenuInfo {
}
