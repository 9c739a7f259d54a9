/*
 * Hosts the SDK's stack of cards as one activity and acts as the CardBinder that turns each
 * presenter or listener into its matching view. Each createPresenter overload asks the UiManager's
 * settings for a layout by contract class name, wires in the listener, and pushes the result onto
 * the shared CardStack. Some overloads reset the stack first, so their card becomes the only one.
 * The intent is read in onResume, after orientation is applied, and is then stamped as a duplicate
 * so that a later resume does not replay it. Key events go to registered views before normal
 * dispatch, and onDestroy clears the stack and returns discovery to passive scanning.
 */
package tv.belsario.api;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.discovery.manager.DiscoveryManager;
import tv.belsario.discovery.scanner.DeviceScanner;
import tv.belsario.ui.support.UiUtil;
import tv.belsario.ui.UiManager;
import tv.belsario.ui.layoutviews.LayoutCallback;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.ui.cards.layoutviews.appinstall.AppInstallContract;
import tv.belsario.ui.layoutviews.contracts.LayoutContracts;
import tv.belsario.ui.devicecard.CardContract;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionContract;
import tv.belsario.ui.firsttimehelp.FirstTimeHelpContract;
import tv.belsario.ui.manualinstall.ManualAppInstallContract;
import tv.belsario.ui.pairing.PairingEntryContract;
import tv.belsario.ui.card.player.PlayerCardContract;
import tv.belsario.ui.card.switchvideo.SwitchVideoContract;
import tv.belsario.ui.cast.state.AppLaunchState;
import tv.belsario.ui.manager.CardBinder;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.ui.manager.CardStack;
import tv.belsario.ui.views.CastMenu;
import tv.belsario.utils.Logger;

public class RemoteActivity extends Activity implements CardBinder {
    private static final String TAG = RemoteActivity.class.getSimpleName();

    /**
     * Extra that handleIntent writes after it processes an intent. Its presence, with any value,
     * makes later calls return early.
     */
    private static final String DUPLICATE_EXTRA_KEY = "tv.belsario.launcher.duplicate";
    /**
     * Extra that launch() fills with an AppLaunchState.EntryPoint. handleIntent reads it back with
     * getSerializable.
     */
    private static final String ENTRY_POINT_EXTRA_KEY = "tv.belsario.launcher.entry_point";

    /**
     * Assigned from CardStack.getInstance() in onCreate, so it is null before then; every card
     * method depends on onCreate having run.
     */
    private CardStack fragmentStack;
    /**
     * Views that get key events ahead of the activity. They are added by registerKeyEventListener
     * and cleared in onDestroy.
     */
    private ArrayList<View> keyEventListeners = new ArrayList<>();

    /**
     * Look for a "duplicate" extra, which would indicate that we had already processed this intent.
     * In this case, we don't want to re-display anything.
     * <p/>
     * Look for an "entry point" extra, which would indicate this was a fresh intent and we're being
     * displayed from within the SDK. This extra is privileged in that if it's present, we ignore
     * anything passed from e.g. a deep link
     * <p/>
     * And lastly, look for a deep link.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // Only null-ness is checked, so the "true" value written below is never compared.
            String wasDuplicateIntent = extras.getString(DUPLICATE_EXTRA_KEY);
            if (wasDuplicateIntent != null) {
                Logger.d(TAG, "Saw duplicate intent");
                return;
            }

            AppLaunchState.EntryPoint entryPoint =
                    (AppLaunchState.EntryPoint) extras.getSerializable(ENTRY_POINT_EXTRA_KEY);
            if (entryPoint != null) {
                Logger.d(TAG, "EntryPoint in handleIntent is " + entryPoint.toString());

                // Clearing the action as well means a replayed intent also fails the ACTION_VIEW
                // test below.
                intent.setAction("");
                intent.putExtra(DUPLICATE_EXTRA_KEY, "true");

                AppLaunchState state = UiManager.getInstance().getViewState().getAppLaunchState();
                // Each entry point maps to one AppLaunchState callback: CAST_ICON to onShown,
                // SMART_PLAY to onHidden and POST_AUTH to onDismissed. Any other value does
                // nothing, but the intent is already marked as a duplicate.
                switch (entryPoint) {
                    case CAST_ICON:
                        state.onShown(this);
                        break;
                    case SMART_PLAY:
                        state.onHidden(this);
                        break;
                    case POST_AUTH:
                        state.onDismissed(this);
                        break;
                }
                // Returning here skips the deep link branch, which is how an entry point takes
                // priority over a URI carried in the same intent.
                return;
            }
        }

        // The action is compared ignoring case, so "android.intent.action.VIEW" matches in any
        // casing.
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String video = uri.getLastPathSegment();
                Logger.d(TAG, "From DeepLink: " + uri.toString() +
                        " host: " + uri.getHost() +
                        " path: " + uri.getPath() +
                        " video:" +  video);

                // The path must be exactly one segment. For "/abc123" the last segment is
                // "abc123", and "/abc123" matches. For "/videos/abc123" the expected path is still
                // "/abc123", so the comparison fails and the link is logged as malformed.
                String expectedPath = "/" + video;
                if (uri.getPath().equals(expectedPath)) {
                    UiManager.getInstance().getViewState().getAppLaunchState().onMessage(
                            video, this);
                } else {
                    Logger.e(TAG, "Got malformed videoURL in deeplink");
                }
            }
        }

        // Finally, mark this intent as duplicate so it is not handled again
        intent.setAction("");
        intent.putExtra(DUPLICATE_EXTRA_KEY, "true");
    }

    /**
     * Starts this activity with the entry point extra, which handleIntent reads on the next
     * resume. entryPoint must not be null, because its toString is called for the log line.
     */
    public static void launch(Context context, AppLaunchState.EntryPoint entryPoint) {

        Logger.d(TAG, "Launching with entry point = " + entryPoint.toString());

        Intent intent = new Intent(context, RemoteActivity.class);
        intent.putExtra(ENTRY_POINT_EXTRA_KEY, entryPoint);
        context.startActivity(intent);
    }

    private void applyOrientation() {
        // A small screen in landscape is forced to portrait. Otherwise, a tablet switches between
        // the two landscape orientations by sensor when the layouts config enables landscape. Any
        // other device keeps whatever orientation it already requested.
        if (UiUtil.isSmallScreen(this) && UiUtil.isLandscape(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (UiUtil.isTablet(this) && UiManager.getInstance().getLayoutsConfig().isLandscapeEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public LayoutContracts.PresenterContract createPresenter(LayoutContracts.ViewContract v) {
        // The factory is keyed by the contract's class name and its result is cast, so the
        // registered layout must implement both this contract and LayoutFragment or the casts
        // throw ClassCastException.
        LayoutContracts.PresenterContract p = (LayoutContracts.PresenterContract) UiManager.getInstance().getUiSettings()
                .createLayout(LayoutContracts.PresenterContract.class.getName());
        // In this overload the created object is the presenter and the argument is its view, the
        // reverse of the other overloads.
        p.setListener(v);
        fragmentStack.pushFragment(this, (LayoutFragment) p);
        return p;
    }

    @Override
    public CardContract.View createPresenter(CardContract.Presenter p) {
        CardContract.View v = (CardContract.View) UiManager.getInstance().getUiSettings()
                .createLayout(CardContract.View.class.getName());
        v.setListener(p);
        // Resetting before the push leaves the device card as the only entry, so pressing back
        // from it finishes the activity.
        fragmentStack.resetStack(this);
        fragmentStack.pushFragment(this, (LayoutFragment) v);
        return v;
    }

    @Override
    public DeviceSelectionContract.View createPresenter(DeviceSelectionContract.Listener l) {
        DeviceSelectionContract.View v = (DeviceSelectionContract.View) UiManager.getInstance().getUiSettings()
                .createLayout(DeviceSelectionContract.View.class.getName());
        v.setListener(l);
        fragmentStack.pushFragment(this, (LayoutFragment) v);
        return v;
    }

    @Override
    public FirstTimeHelpContract.View createPresenter(FirstTimeHelpContract.Listener l) {
        FirstTimeHelpContract.View v = (FirstTimeHelpContract.View) UiManager.getInstance().getUiSettings()
                .createLayout(FirstTimeHelpContract.View.class.getName());
        v.setListener(l);
        fragmentStack.pushFragment(this, (LayoutFragment) v);
        return v;
    }

    @Override
    public ManualAppInstallContract.View createPresenter(ManualAppInstallContract.Listener l) {
        ManualAppInstallContract.View v = (ManualAppInstallContract.View) UiManager.getInstance().getUiSettings()
                .createLayout(ManualAppInstallContract.View.class.getName());
        v.setListener(l);
        fragmentStack.pushFragment(this, (LayoutFragment) v);
        return v;
    }

    @Override
    public PairingEntryContract.View createPresenter(PairingEntryContract.Listener l) {
        PairingEntryContract.View v = (PairingEntryContract.View) UiManager.getInstance().getUiSettings()
                .createLayout(PairingEntryContract.View.class.getName());
        v.setListener(l);
        fragmentStack.pushFragment(this, (LayoutFragment) v);
        return v;
    }

    @Override
    public AppInstallContract.View createPresenter(AppInstallContract.Listener l) {
        AppInstallContract.View v = (AppInstallContract.View) UiManager.getInstance().getUiSettings()
                .createLayout(AppInstallContract.View.class.getName());
        v.setListener(l);
        // As with the device card, the install card starts from an empty stack.
        fragmentStack.resetStack(this);
        fragmentStack.pushFragment(this, (LayoutFragment) v);
        return v;
    }

    @Override
    public SwitchVideoContract.View createPresenter(SwitchVideoContract.Listener l) {
        SwitchVideoContract.View v = (SwitchVideoContract.View) UiManager.getInstance().getUiSettings()
                .createLayout(SwitchVideoContract.View.class.getName());
        v.setListener(l);
        fragmentStack.pushFragment(this, (LayoutFragment) v);
        return v;
    }

    @Override
    public PlayerCardContract.View createPresenter(PlayerCardContract.Listener l) {
        PlayerCardContract.View v = (PlayerCardContract.View) UiManager.getInstance().getUiSettings()
                .createLayout(PlayerCardContract.View.class.getName());
        v.setListener(l);
        // The player card also replaces the whole stack rather than stacking on top of it.
        fragmentStack.resetStack(this);
        fragmentStack.pushFragment(this, (LayoutFragment) v);
        return v;
    }

    /** Takes over a card a finished state handed on (a pending card): once another card is on top, it goes. */
    @Override
    public void createPresenter(LayoutCallback card) {
        if (card instanceof LayoutFragment && fragmentStack.getTopFragment() != card) {
            fragmentStack.dismissFragment((LayoutFragment) card);
        }
    }

    @Override
    public void removeCard(LayoutCallback card) {
        Logger.d(TAG, "dismissCard() fragmentStack size = " + fragmentStack.size());
        // With one card or none left, closing a card closes the activity instead of leaving an
        // empty screen.
        if (fragmentStack.size() <= 1) {
            finish();
        } else {
            // If the card being dismissed is on top, pop it, otherwise, remove it from stack
            final Fragment topFragment = fragmentStack.getTopFragment();
            // Matching uses equals. A card below the top is removed without popping, so the
            // visible card stays in place.
            if (topFragment != null && topFragment.equals(card)) {
                fragmentStack.popFragment(this);
            } else {
                // The card is cast to Fragment here, so a LayoutCallback that is not a Fragment
                // throws ClassCastException.
                fragmentStack.dismissFragment((Fragment) card);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean eventDispatched = false;

        // Every listener sees the event even after one reports it handled, because |= does not
        // short-circuit. The activity's own dispatch runs only when none of them handled it.
        for (View l : keyEventListeners) {
            eventDispatched |= l.dispatchKeyEvent(event);
        }

        return eventDispatched || super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "onBackPressed() fragmentStack size = " + fragmentStack.size());
        // Follows the same rule as removeCard: the last card ends the activity, and otherwise the
        // top card is popped.
        if (fragmentStack.size() <= 1) {
            finish();
        } else {
            fragmentStack.popFragment(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(TAG, "OnCreate");

        setContentView(R.layout.vzb_activity_remote);

        // Keeps the window from resizing or panning when the soft keyboard opens over a card.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        fragmentStack = CardStack.getInstance();
        // Registers this activity as the CardManager's controller, so cards requested elsewhere
        // are built through the createPresenter overloads here.
        CardManager.getInstance().setCardController(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CastMenu.inflate(this, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.v(TAG, "OnDestroy");
        keyEventListeners.clear();
        // The stack is a shared instance, so it is cleared here to drop the fragments that
        // belonged to this activity.
        fragmentStack.clearStack();
        // Discovery is set to passive scanning once the remote screen is gone.
        DiscoveryManager.getInstance().setScanMode(DeviceScanner.ScanMode.PASSIVE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.v(TAG, "OnNewIntent");
        // Replacing the stored intent lets the handleIntent call in onResume, which runs after
        // onNewIntent, act on the new launch instead of the old one.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuItemId = item.getItemId();
        // Both the up button and the dismiss menu item close the top card through removeCard, so
        // the last-card rule applies.
        if (android.R.id.home == menuItemId || R.id.menu_item_dismiss == menuItemId) {
            Logger.d(TAG, "Back pressed - dismissing card.");
            removeCard((LayoutCallback) fragmentStack.getTopFragment());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.v(TAG, "OnPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.v(TAG, "OnResume");
        applyOrientation();
        // Runs on every resume. The duplicate extra stops a return to this screen from replaying
        // the same launch.
        handleIntent();
    }

    /**
     * A view registered twice receives each key event twice. Unregistering removes only one
     * occurrence.
     */
    public void registerKeyEventListener(View l) {
        keyEventListeners.add(l);
    }

    public void unregisterKeyEventLister(View l) {
        keyEventListeners.remove(l);
    }
}
