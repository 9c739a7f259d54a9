package co.cytero.core.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import co.cytero.core.api.model.request.ReceiptRequest;

import com.android.vending.billing.PlayStoreBillingStandIn;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IabHelperTest {

    private final PlayStoreBillingStandIn mStore = new PlayStoreBillingStandIn();
    private IabResult mSetupResult;

    private IabHelper setUp(boolean storeInstalled) {
        Application app = RuntimeEnvironment.getApplication();
        if (storeInstalled) {
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "InAppBillingService"), mStore);
        }
        IabHelper helper = new IabHelper(app, "key");
        helper.startSetup(result -> mSetupResult = result);
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    @Test
    public void storeStandInOwnsNothingAndSellsNothing() throws IabException {
        IabHelper helper = setUp(true);
        assertTrue(mSetupResult.isSuccess());
        assertTrue(helper.queryInventory(true, null).getAllPurchases().isEmpty());

        IabResult[] purchase = new IabResult[1];
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        helper.launchPurchaseFlow(activity, "gold_month", IabHelper.ITEM_TYPE_SUBS, 12001,
                (result, info) -> purchase[0] = result, "{}");
        assertFalse(purchase[0].isSuccess());
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, purchase[0].getResponse());
    }

    @Test
    public void ownedPurchaseBecomesAReceiptFromItsDeveloperPayload() throws IabException {
        mStore.addPurchase("subs", "{\"productId\":\"gold_month\",\"purchaseToken\":\"t\","
                + "\"developerPayload\":\"{\\\"bundleId\\\":\\\"b3\\\",\\\"planType\\\":\\\"month\\\"}\"}", "sig");
        IabHelper helper = setUp(true);

        List<Purchase> purchases = helper.queryInventory(true, null).getAllPurchases();
        assertEquals(1, purchases.size());
        assertEquals("gold_month", purchases.get(0).getSku());
        ReceiptRequest receipt = new ReceiptRequest(purchases.get(0));
        assertEquals("b3", receipt.getBundleId());
        assertEquals("month", receipt.getPlanType());
        assertEquals("t", receipt.getGatewayData().getReceipt().get("purchaseToken").getAsString());
        assertEquals("sig", receipt.getGatewayData().getSignature());
    }

    @Test
    public void withoutTheStoreSetupFailsAndQueriesRefuse() {
        IabHelper helper = setUp(false);
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, mSetupResult.getResponse());
        try {
            helper.queryInventory(false, Collections.<String>emptyList());
        } catch (IabException e) {
            assertEquals(IabHelper.IABHELPER_NOT_SET_UP, e.getResult().getResponse());
            return;
        }
        throw new AssertionError("queryInventory should refuse before set-up");
    }
}
