package menu;

/** Library remnant: a menu shown in a cascading popup. */
public class MenuModel extends MenuController {
}
