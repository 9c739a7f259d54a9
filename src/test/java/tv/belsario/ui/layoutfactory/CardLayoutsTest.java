/*
 * Robolectric tests check which card fragment `RemoteActivity.createPresenter` returns for each
 * card contract's listener, given the `LayoutsConfig` installed in `UiManager`. Each card must end
 * up on top of `CardStack` with its view inflated. Listeners are dynamic proxies that record every
 * call into the shared `heard` list, and the assertions compare against that list. `remote` must
 * set the context and config on their singletons before it builds the activity. The PIN tests
 * click key views and expect exactly one `onPinComplete` call carrying the digits entered.
 */
package tv.belsario.ui.layoutfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.RemoteActivity;
import tv.belsario.controller.dial.NativeController;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.ui.UiManager;
import tv.belsario.ui.card.switchvideo.SwitchVideoContract;
import tv.belsario.ui.card.switchvideo.SwitchVideoFragment;
import tv.belsario.ui.card.switchvideo.SwitchVideoStyleableFragment;
import tv.belsario.ui.firsttimehelp.FirstTimeHelpContract;
import tv.belsario.ui.firsttimehelp.FirstTimeHelpFragment;
import tv.belsario.ui.firsttimehelp.StyleableFirstTimeHelpFragment;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionContract;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionFragment;
import tv.belsario.ui.layouts.cards.deviceselection.StyleableDeviceSelectionFragment;
import tv.belsario.ui.manager.CardStack;
import tv.belsario.ui.pairing.PairingEntryContract;
import tv.belsario.ui.pairing.PairingEntryFragment;
import tv.belsario.ui.pairing.StyleablePairingCardFragment;

/** Card selection by LayoutsConfig: each card in the config's type, shown in RemoteActivity; the PIN card's entry rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardLayoutsTest {

    /**
     * JUnit creates a new test instance per method, so this list starts empty in each test.
     * Entries read like "onPinComplete[1904]": the method name followed by `Arrays.toString` of
     * the arguments.
     */
    private final List<String> heard = new ArrayList<>();

    /** A listener of the given contract that notes each call with its arguments. */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            heard.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            // Boolean methods get `false` because returning null for a primitive return type would
            // make the proxy throw on unboxing. Every other method gets null.
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    private RemoteActivity remote(LayoutsConfig config) {
        // The context and the config are set on singletons before the activity is built, so the
        // activity sees them during `setup()`, which drives it through create, start and resume.
        BelsarioContext.getInstance().setContextForTesting(RuntimeEnvironment.getApplication());
        UiManager.getInstance().setLayoutsConfig(config);
        return Robolectric.buildActivity(RemoteActivity.class).setup().get();
    }

    private static Fragment shown(Object card, Class<?> type) {
        // Pending fragment transactions run on the main looper. Idling it commits them, so the
        // stack and the view can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(type, card.getClass());
        assertEquals(card, CardStack.getInstance().getTopFragment());
        assertNotNull(((Fragment) card).getView());
        return (Fragment) card;
    }

    @Test
    public void theDefaultAndTheStyleableConfigsGiveTheirOwnCards() {
        RemoteActivity plain = remote(new LayoutsConfig());
        shown(plain.createPresenter(listener(DeviceSelectionContract.Listener.class)), DeviceSelectionFragment.class);
        shown(plain.createPresenter(listener(FirstTimeHelpContract.Listener.class)), FirstTimeHelpFragment.class);
        shown(plain.createPresenter(listener(PairingEntryContract.Listener.class)), PairingEntryFragment.class);
        shown(plain.createPresenter(listener(SwitchVideoContract.Listener.class)), SwitchVideoFragment.class);

        // This replaces the config on the `UiManager` singleton, so this second activity builds
        // the styleable cards.
        RemoteActivity styled = remote(LayoutsConfig.getDefaultLayoutForBelsarioFutura());
        shown(styled.createPresenter(listener(DeviceSelectionContract.Listener.class)), StyleableDeviceSelectionFragment.class);
        shown(styled.createPresenter(listener(FirstTimeHelpContract.Listener.class)), StyleableFirstTimeHelpFragment.class);
        shown(styled.createPresenter(listener(PairingEntryContract.Listener.class)), StyleablePairingCardFragment.class);
        shown(styled.createPresenter(listener(SwitchVideoContract.Listener.class)), SwitchVideoStyleableFragment.class);
    }

    @Test
    public void thePinCardTakesAsManyDigitsAsThePinHasAndGivesThemOnceComplete() {
        RemoteActivity remote = remote(LayoutsConfig.getDefaultLayoutForBelsarioFutura());
        PairingEntryContract.View card = remote.createPresenter(listener(PairingEntryContract.Listener.class));
        Fragment pinCard = shown(card, StyleablePairingCardFragment.class);
        // Traced: 1, 9 and 7 give "197". Delete drops the 7, leaving "19". Then 0 and 4 make
        // "1904", which completes four digits and fires `onPinComplete`. The final 5 must produce
        // no second call.
        int[] keys = {R.id.pinNumOne, R.id.pinNumNine, R.id.pinNumSeven, R.id.pinDel, R.id.pinNumZero, R.id.pinNumFour, R.id.pinNumFive};
        for (int key : keys) {
            pinCard.getView().findViewById(key).performClick();
        }
        assertEquals(Arrays.asList("onPinComplete[1904]"), heard);

        // After the error instructions are shown, the card still holds its completed PIN. The
        // extra press of 2 below must leave `heard` at its single entry.
        card.showErrorInstructions();
        String instructions = ((TextView) pinCard.getView().findViewById(R.id.vzb_pairingCode_pinCodeInstructions)).getText().toString();
        assertTrue(instructions, instructions.startsWith("That PIN did not work. Enter the 4-digit PIN"));
        pinCard.getView().findViewById(R.id.pinNumTwo).performClick();
        assertEquals(1, heard.size());
    }

    @Test
    public void thePinCardOfAnLgTvTakesTheFourDigitsItShows() {
        // An LG NetCast device with a `NativeController` is selected before the card is created,
        // so the card reads it as the current device. Here the plain config is expected to give
        // the unstyled `PairingEntryFragment`, which completes after four digits.
        Device lg = new Device("tv-9", "Den NetCast", DeviceType.LG_NETCAST);
        lg.controller = new NativeController(lg);
        RemoteActivity remote = remote(new LayoutsConfig());
        DeviceConnectionManager.getInstance().selectDevice(lg);
        try {
            Fragment pinCard = shown(remote.createPresenter(listener(PairingEntryContract.Listener.class)), PairingEntryFragment.class);
            for (int key : new int[]{R.id.pinNumOne, R.id.pinNumNine, R.id.pinNumZero, R.id.pinNumFour}) {
                pinCard.getView().findViewById(key).performClick();
            }
            assertEquals(Arrays.asList("onPinComplete[1904]"), heard);
        } finally {
            // Disconnecting in `finally` clears the selected device from the
            // `DeviceConnectionManager` singleton, even when an assertion fails, so later tests do
            // not inherit it.
            DeviceConnectionManager.getInstance().disconnect(false);
        }
    }
}
