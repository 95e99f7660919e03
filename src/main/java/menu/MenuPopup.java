/*
 * A plain holder whose single flag starts false until something sets it.
 */
package menu;

/** Library remnant: a popup that shows a menu. */
public class MenuPopup {
    public boolean shouldCloseImmediately;
}
