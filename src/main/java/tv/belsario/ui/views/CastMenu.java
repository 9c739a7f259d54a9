package tv.belsario.ui.views;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import tv.belsario.R;

/** The remote screen's action bar menu: a single "close" item that dismisses the top card. */
public class CastMenu {

    /**
     * Menu.add appends, so calling this twice gives two close items.
     */
    public static void inflate(Activity activity, Menu menu) {
        MenuItem dismiss = menu.add(Menu.NONE, R.id.menu_item_dismiss, Menu.NONE, R.string.vzb_menu_dismiss);
        // The item goes to the overflow menu when the action bar has no room.
        dismiss.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
}
