/*
 * hoverHandler posts to the main looper whichever thread builds the popup; showingMenus holds the
 * open menus and starts empty.
 */
package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** Library remnant: a popup whose submenus open beside each other. */
public class CascadingPopup extends MenuPopup {
    public final Handler hoverHandler = new Handler(Looper.getMainLooper());
    public final ArrayList<PopupMenuInfo> showingMenus = new ArrayList<>();
}
