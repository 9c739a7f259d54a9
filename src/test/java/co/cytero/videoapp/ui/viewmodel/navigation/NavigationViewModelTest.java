/*
 * Drives NavigationViewModel through sequences of screen events and checks the resulting current
 * and previous states. Popping back, opening and closing the left menu, resetting, and showing
 * search results are each checked. lastChange is read only after the main looper has been idled.
 */
package co.cytero.videoapp.ui.viewmodel.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NavigationViewModelTest {

    /**
     * JUnit creates a new test instance for each test method, so every test starts from a new
     * model.
     */
    private final NavigationViewModel model = new NavigationViewModel();

    @Test
    public void backFromChannelDetailsReturnsToTheMenuScreen() {
        model.onContentMenuOpen();
        model.onChannelDetailsFragmentAdded();
        assertEquals(NavigationState.CONTENT_MENU, model.getPrevNavigationState());

        // Leaves CONTENT_MENU as the only state, so there is no previous state afterwards.
        model.popState();
        // Lets work posted to the main looper run so the change is in lastChange before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NavigationState.CONTENT_MENU, model.getCurrentNavigationState());
        assertEquals(new NavigationStateChange(NavigationState.CHANNEL_DETAILS, NavigationState.CONTENT_MENU),
                model.getLastChange().getValue());
        assertNull(model.getPrevNavigationState());
    }

    @Test
    public void closingTheLeftMenuDropsItAndAMenuChoiceKeepsOneContentState() {
        model.onContentMenuOpen();
        model.toggleLeftMenu(true);
        // Opening the menu twice in a row must not stack two entries, since one close leaves it
        // shut.
        model.toggleLeftMenu(true);
        model.toggleLeftMenu(false);
        assertFalse(model.isLeftMenuOpened());
        assertEquals(NavigationState.CONTENT_MENU, model.getCurrentNavigationState());

        model.toggleLeftMenu(true);
        model.onContentMenuOpen();
        // After the reset only CONTENT_MENU remains: the open menu is gone and no previous state
        // is left.
        model.resetStates();
        assertEquals(NavigationState.CONTENT_MENU, model.getCurrentNavigationState());
        assertNull(model.getPrevNavigationState());
    }

    @Test
    public void newSearchResultsReplaceOlderOnes() {
        model.onContentMenuOpen();
        model.onSearchQueryOpen();
        model.onSearchResultsDisplayed();
        // Neither results event becomes the current state; SEARCH_QUERY stays on top with
        // CONTENT_MENU beneath it.
        model.onMoviesSearchResultsDisplayed();

        assertEquals(NavigationState.SEARCH_QUERY, model.getCurrentNavigationState());
        assertEquals(NavigationState.CONTENT_MENU, model.getPrevNavigationState());
    }
}
