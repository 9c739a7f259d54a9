/*
 * Drives the subscriptions screen end to end against the backend rule's server. openSubscriptions
 * starts the main activity, picks the Subscribe menu item and waits for the fragment and its list,
 * and it sets main and fragment, so every test must call it first. row and text lay the list out
 * by hand before reading a child. The purchase test reads the server's receipts array after each
 * activity result. The coupon test changes the coupon text and then waits for the fragment to hold
 * a new list object.
 */
package co.cytero.videoapp.ui.fragment.subscriptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.cytero.core.util.CoreRequestCodes;
import co.cytero.videoapp.EmailAuthActivity;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.MainStart;
import co.cytero.videoapp.R;
import co.cytero.videoapp.util.RequestCodes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static co.cytero.videoapp.MainStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Buy a subscription: the menu's Subscribe item, bundles and coupons from the stand-in, billing that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsFragmentTest {
    /**
     * Each test gets a fresh rule, and the receipts and purchases read below come from that rule's
     * server state.
     */
    @Rule public BackendRule backend = new BackendRule();

    private MainActivity main;
    private SubscriptionsFragment fragment;

    private void openSubscriptions() throws InterruptedException {
        main = MainStart.start();
        MainStart.clickMenuItem(main, "Subscribe");
        // The fragment is found through the container, so it must already be attached there; the
        // second wait then makes sure the rows have data before any assertion reads them.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SubscriptionsFragment);
        fragment = (SubscriptionsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> fragment.getAllSubscriptions() != null);
    }

    private View row(int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.subscriptionsRecyclerView);
        // Measuring and laying out into a fixed 1000 by 2000 box makes the RecyclerView create its
        // children. The position is a child index, which matches the adapter position only while
        // the list is unscrolled.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void applyCoupon(String coupon) throws InterruptedException {
        ((EditText) fragment.getView().findViewById(R.id.couponView)).setText(coupon);
        // The check compares identity, not content: the wait ends once the fragment holds a
        // different list object. If applying the coupon left the same object in place, the wait
        // could not succeed.
        Object before = fragment.getAllSubscriptions();
        fragment.getView().findViewById(R.id.applyCouponButton).performClick();
        waitFor(() -> fragment.getAllSubscriptions() != before);
    }

    @Test
    public void bundlesAreListedAndABundleClickLeavesTheUserUnpaidUntilTheStoreReturnsAPurchase() throws Exception {
        openSubscriptions();
        assertEquals("Premium Monthly", text(0, R.id.title));
        assertEquals("4.99 / month", text(0, R.id.price));
        assertEquals("Free trial: 7 days", text(0, R.id.trial));
        assertEquals("Premium Annual", text(1, R.id.title));
        assertEquals("49.99 / year", text(1, R.id.price));
        assertEquals(View.GONE, row(1).findViewById(R.id.trial).getVisibility());
        // not filtered by a video's bundles: nothing more to show
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.showAllBundlesButton).getVisibility());

        // no billing key: the store is never asked, nothing is sent, nothing is owned
        row(0).findViewById(R.id.subscription_root).performClick();
        // Running the main looper's queued work first means any reaction to the click has happened
        // before the receipt count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, backend.server().state().getAsJsonArray("receipts").size());

        // a new account coming back from the auth screen is no store purchase
        shadowOf(main).callOnActivityResult(RequestCodes.AUTH, Activity.RESULT_OK,
                new Intent().putExtra(EmailAuthActivity.EXTRA_SHOW_PROFILE, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, backend.server().state().getAsJsonArray("receipts").size());

        // the test's own call plays the store's purchase screen returning a bought item
        String purchase = "{\"productId\":\"premium_monthly\",\"purchaseToken\":\"tok\","
                + "\"developerPayload\":\"{\\\"bundleId\\\":\\\"b-premium\\\",\\\"planType\\\":\\\"month\\\"}\"}";
        // developerPayload is a string that holds escaped JSON. The receipt assertions below read
        // its bundleId and planType back from the server.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "sig");
        shadowOf(main).callOnActivityResult(CoreRequestCodes.BILLING, Activity.RESULT_OK, data);
        // The array is fetched once, so the wait counts on the server adding to this same
        // instance.
        JsonArray receipts = backend.server().state().getAsJsonArray("receipts");
        waitFor(() -> {
            // The lock on the server object keeps this read from running alongside the server's
            // own writes to the array.
            synchronized (backend.server()) {
                return receipts.size() == 1;
            }
        });
        JsonObject receipt = receipts.get(0).getAsJsonObject();
        assertEquals("u-demo", receipt.get("userId").getAsString());
        assertEquals("b-premium", receipt.getAsJsonObject("receipt").get("bundleId").getAsString());
        assertEquals("month", receipt.getAsJsonObject("receipt").get("planType").getAsString());
        // the stand-in keeps the receipt but answers unpaid
        assertEquals(0, backend.server().state().getAsJsonObject("purchases").size());
    }

    @Test
    public void couponAppliesOnlyWhenTypedAndOnlyAValidOneLowersThePrice() throws Exception {
        openSubscriptions();
        Button apply = fragment.getView().findViewById(R.id.applyCouponButton);
        // The apply button starts disabled while the coupon field is empty.
        assertFalse(apply.isEnabled());

        applyCoupon("WELCOME");
        assertTrue(apply.isEnabled());
        // With the valid coupon only the monthly price drops, from 4.99 to 2.99; the annual row
        // keeps 49.99.
        assertEquals("2.99 / month", text(0, R.id.price));
        assertEquals("49.99 / year", text(1, R.id.price));

        applyCoupon("NOPE");
        // An unknown coupon brings back the full monthly price rather than keeping the discounted
        // one.
        assertEquals("4.99 / month", text(0, R.id.price));

        ((EditText) fragment.getView().findViewById(R.id.couponView)).setText("");
        // The button is disabled straight after the text is cleared, with no idling, so the
        // enabled state follows the field's text synchronously.
        assertFalse(apply.isEnabled());
    }
}
