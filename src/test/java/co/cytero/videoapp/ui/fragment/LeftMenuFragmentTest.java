/*
 * Gives the menu four items, one of them an epg item with two tabs, and checks which buttons show
 * the selected background. Because every tab of an epg item gets a button of its own, button
 * positions do not line up with item positions. selected() reads the drawable each Button was
 * given, so the checks cover the button actually marked rather than the item index.
 */
package co.cytero.videoapp.ui.fragment;

import android.view.ViewGroup;
import android.widget.Button;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Which left-menu button is marked selected: epg items have a button per tab, so item and button indexes differ. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuFragmentTest {
    private MainActivity mMain;
    private LeftMenuFragment mMenu;

    /**
     * Builds an item whose id is "id-" followed by the label; each tab string is passed as both of
     * the first two Category values, with its position as index and the item's type.
     */
    private static LeftMenuItem item(String type, String label, String... tabs) {
        LeftMenuItem item = new LeftMenuItem("id-" + label, 0, label, type);
        for (int i = 0; i < tabs.length; i++) {
            Category tab = new Category();
            tab.setDataForTest(tabs[i], tabs[i], i, type);
            item.addTab(tab);
        }
        return item;
    }

    @Before
    public void setUp() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMenu = (LeftMenuFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.left_menu);
        // The epg item contributes two tab buttons, News and Sport, in place of a single item
        // button.
        mMenu.setCustomItems(new LinkedList<>(asList(item("directory", "Channels"), item("overlay-toggle", "Discover", "Home"),
                item("epg", "Live", "News", "Sport"), item("subscribe", "Subscribe"))));
    }

    /**
     * A button counts as selected when its background was created from btn_left_menu_selected.
     * Children that are not Buttons are skipped.
     */
    private List<String> selected() {
        List<String> labels = new ArrayList<>();
        ViewGroup buttons = mMain.findViewById(R.id.left_menu_items_container);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && shadowOf(buttons.getChildAt(i).getBackground()).getCreatedFromResId()
                    == R.drawable.btn_left_menu_selected) {
                labels.add(((Button) buttons.getChildAt(i)).getText().toString());
            }
        }
        return labels;
    }

    @Test
    public void discoverIsSelectedFirstThenTheButtonOfTheItemOrTab() {
        // Right after the items are set, with no call to selectItem, the overlay-toggle item's
        // button is marked.
        assertEquals(asList("Discover"), selected());
        mMenu.selectItem("subscribe");
        assertEquals(asList("Subscribe"), selected());
        // With a tab named, the Sport tab button is marked, not one for the Live item itself.
        mMenu.selectItem("epg", "Sport");
        assertEquals(asList("Sport"), selected());
        mMenu.selectItem("directory");
        // Each check expects exactly one label, so selecting a new item must also clear the
        // earlier mark.
        assertEquals(asList("Channels"), selected());
    }
}
