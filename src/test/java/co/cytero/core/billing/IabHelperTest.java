/*
 * Checks IabHelper against a PlayStoreBillingStandIn that Robolectric binds in place of the
 * store's billing service. Each test loads purchases into mStore and sets mKey, then calls setUp,
 * which builds the helper, starts setup and idles the main looper so the setup callback has run
 * before any query. One test signs purchases with a fresh RSA key pair and expects only the
 * purchase whose signature matches its data to come back and become a ReceiptRequest. The other
 * never binds the service and expects setup to fail and queries to be refused.
 */
package co.cytero.core.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.util.Base64;

import co.cytero.core.api.model.request.ReceiptRequest;

import com.android.vending.billing.PlayStoreBillingStandIn;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IabHelperTest {

    /**
     * One store per test instance: purchases added to it in a test are what the helper later
     * queries.
     */
    private final PlayStoreBillingStandIn mStore = new PlayStoreBillingStandIn();
    /**
     * Written by the setup callback in setUp; it holds a value only after the main looper has been
     * idled.
     */
    private IabResult mSetupResult;
    /**
     * Read once by the IabHelper constructor in setUp, so a test must assign it before calling
     * setUp.
     */
    private String mKey = "";

    /**
     * With storeInstalled false nothing answers the bind, so setup can only report failure.
     */
    private IabHelper setUp(boolean storeInstalled) {
        Application app = RuntimeEnvironment.getApplication();
        if (storeInstalled) {
            // Binding is keyed on this exact package and class pair, so the helper reaches mStore
            // only if it binds to that component.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "InAppBillingService"), mStore);
        }
        IabHelper helper = new IabHelper(app, mKey);
        // Setup completes asynchronously; the callback stores the result so a test can assert on
        // it later.
        helper.startSetup(result -> mSetupResult = result);
        // Runs the work queued on the main looper, such as the service connection and the setup
        // callback, before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    @Test
    public void ownedPurchaseSignedWithTheKeyBecomesAReceiptAndABadSignatureIsRefused() throws Exception {
        // A new key pair on every run, so only signatures made in this test can verify against
        // mKey.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The developerPayload value is itself a JSON string carrying bundleId and planType, which
        // the receipt reads back out.
        String gold = "{\"productId\":\"gold_month\",\"purchaseToken\":\"t\","
                + "\"developerPayload\":\"{\\\"bundleId\\\":\\\"b3\\\",\\\"planType\\\":\\\"month\\\"}\"}";
        String signature = sign(keys, gold);
        // The signature covers exactly the gold JSON string, so it verifies against the matching
        // public key.
        mStore.addPurchase("subs", gold, signature);
        // The signature was made over different JSON than the stored data, so verification fails
        // and the purchase is expected to be dropped.
        mStore.addPurchase("subs", "{\"productId\":\"silver_month\"}", sign(keys, "{\"productId\":\"gold_month\"}"));
        // Same Base64 form, without line breaks, that sign uses; it is set before setUp because
        // the constructor reads it.
        mKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        IabHelper helper = setUp(true);

        // Of the two stored subscriptions only the correctly signed one should come back, which
        // the size check below confirms.
        List<Purchase> purchases = helper.queryInventory(true, null).getAllPurchases();
        assertEquals(1, purchases.size());
        assertEquals("gold_month", purchases.get(0).getSku());
        // The receipt is built from the purchase alone: bundleId and planType come from the
        // payload, purchaseToken from the purchase JSON.
        ReceiptRequest receipt = new ReceiptRequest(purchases.get(0));
        assertEquals("b3", receipt.getBundleId());
        assertEquals("month", receipt.getPlanType());
        assertEquals("t", receipt.getGatewayData().getReceipt().get("purchaseToken").getAsString());
        // The signature is carried unchanged from the store into the receipt's gateway data.
        assertEquals(signature, receipt.getGatewayData().getSignature());
    }

    /**
     * Signs the string's bytes in the platform default charset with SHA1withRSA and Base64-encodes
     * the result without line breaks.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void withoutTheStoreSetupFailsAndQueriesRefuse() {
        IabHelper helper = setUp(false);
        // With no service bound, setup reports billing unavailable instead of throwing.
        assertEquals(IabHelper.RESULT_BILLING_UNAVAILABLE, mSetupResult.getResponse());
        try {
            helper.queryInventory(false, Collections.<String>emptyList());
        } catch (IabException e) {
            // The query is refused because setup never completed, not because the SKU list is
            // empty.
            assertEquals(IabHelper.ERROR_NOT_SET_UP, e.getResult().getResponse());
            return;
        }
        // Reached only if queryInventory returned instead of throwing.
        throw new AssertionError("queryInventory should refuse before set-up");
    }
}
