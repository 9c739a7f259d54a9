/*
 * Binds to the Play Store billing service and makes API version 3 calls on it. startSetup must
 * report success before queryInventory, querySkuDetails or launchPurchaseFlow do anything, and
 * dispose unbinds and resets that state. launchPurchaseFlow stores its request code, listener and
 * item type, and handleActivityResult uses them once when the buy screen returns. Owned and newly
 * bought purchases both pass through verified, so one that fails the signature check never reaches
 * an inventory or a listener as a purchase.
 */
package co.cytero.core.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import co.cytero.core.util.CoreLogTags;
import co.cytero.core.util.DPLog;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (API 3): set-up, owned purchases, product
 * details and the purchase flow. A purchase counts only when its signature verifies with the
 * app's public key; its JSON and signature then go to the server as the receipt.
 */
public class IabHelper {
    // Store answers.
    static final int RESULT_OK = 0;
    /**
     * The store's code for billing that cannot be used. This helper also reports it when binding
     * fails or when subscriptions are not sold.
     */
    static final int RESULT_BILLING_UNAVAILABLE = 3;

    // This helper's own failures are negative.
    static final int ERROR_REMOTE_CALL = -1;
    /**
     * Used when a bundle lacks its list, carries a code that is not a number, or holds data that
     * does not parse as JSON.
     */
    static final int ERROR_BAD_ANSWER = -2;
    /**
     * Thrown or reported when a call comes before set-up succeeds or after dispose.
     */
    static final int ERROR_NOT_SET_UP = -3;
    /**
     * Reported when the buy screen returns anything other than Activity.RESULT_OK.
     */
    static final int ERROR_CANCELLED = -4;
    /**
     * Reported when a just-bought purchase fails verified.
     */
    static final int ERROR_BAD_SIGNATURE = -5;

    /**
     * The item types the service takes. "subs" is queried or bought only when set-up found
     * subscriptions supported.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    // Keys of the service's bundles.
    private static final String KEY_CODE = "RESPONSE_CODE";
    private static final String KEY_DETAILS = "DETAILS_LIST";
    private static final String KEY_BUY_INTENT = "BUY_INTENT";
    private static final String KEY_DATA = "INAPP_PURCHASE_DATA";
    private static final String KEY_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String KEY_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String KEY_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String KEY_CONTINUE = "INAPP_CONTINUATION_TOKEN";
    private static final String KEY_SKUS = "ITEM_ID_LIST";

    /**
     * Sent with every service call; set-up checks support for this exact version.
     */
    private static final int API_VERSION = 3;
    private static final String TAG = CoreLogTags.BILLING;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Holds the application context, so keeping the helper does not keep the caller's activity
     * alive.
     */
    private Context mContext;
    private String mPublicKey;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set only after the in-app support check passes; dispose clears it.
     */
    private boolean mSetupDone;
    private boolean mSubscriptionsSupported;

    /**
     * Purchase flow state. It is written just before the buy screen starts, and
     * handleActivityResult matches against it and clears the listener.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    /**
     * Binds to the billing service; the listener hears whether billing can be used.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second set-up without dispose is refused, because a new binding would replace
        // mServiceConn.
        if (mSetupDone) throw new IllegalStateException("Billing is set up already");
        final String packageName = mContext.getPackageName();
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped here; mSetupDone keeps its value until
                // dispose.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Android calls this on the main thread once the bind completes. Each branch below
                // ends with a single listener call.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "No billing service"));
                    return;
                }
                try {
                    // In-app billing is required. Without it, set-up reports the store's own code
                    // and mSetupDone stays false.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "The store does not bill this app"));
                        return;
                    }
                    // Subscriptions are optional: a non-OK answer only turns off the subs queries
                    // and subs purchases.
                    mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
                            == RESULT_OK;
                    // Set before the listener hears OK, so the listener can start queries at once.
                    mSetupDone = true;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(ERROR_REMOTE_CALL, "The billing service failed during set-up"));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(RESULT_OK, "Billing ready"));
            }
        };

        // Android requires explicit service intents, so the package is pinned to the Play Store
        // app.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // A failed bind is reported at once. Clearing the connection keeps dispose from
            // unbinding something never bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "No billing service"));
        }
    }

    public void dispose() {
        // Calling dispose again finds mServiceConn null and skips the unbind.
        mSetupDone = false;
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // With the listener gone, a late activity result makes handleActivityResult return false.
        mPurchaseListener = null;
    }

    /**
     * Owned items and subscriptions; with querySkuDetails also their product details and those of
     * moreSkus.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Throws unless set-up succeeded. The binder calls that follow are synchronous and wait
        // for the service.
        checkSetupDone();
        Inventory inv = new Inventory();
        // In-app items come first, then subscriptions only when set-up found them supported. Any
        // IabException aborts the whole query, and no partial inventory is returned.
        queryPurchases(inv, ITEM_TYPE_INAPP);
        if (querySkuDetails) {
            // The same moreSkus list is asked under each item type, together with that type's
            // owned skus.
            querySkuDetails(ITEM_TYPE_INAPP, inv, moreSkus);
        }
        if (mSubscriptionsSupported) {
            queryPurchases(inv, ITEM_TYPE_SUBS);
            if (querySkuDetails) {
                querySkuDetails(ITEM_TYPE_SUBS, inv, moreSkus);
            }
        }
        return inv;
    }

    /**
     * Adds to inv the details of the owned skus of itemType and of moreSkus.
     */
    public void querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) throws IabException {
        checkSetupDone();
        // Starts from the owned skus so their details are always fetched, then adds moreSkus
        // without repeats. Example: owned [a] and moreSkus [a, b] give [a, b].
        ArrayList<String> skus = new ArrayList<>(inv.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        // With nothing to ask, there is no service call and inv is unchanged.
        if (skus.isEmpty()) return;
        Bundle query = new Bundle();
        query.putStringArrayList(KEY_SKUS, skus);
        try {
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
            // A non-OK answer is thrown carrying the store's own code.
            int response = codeOf(details);
            if (response != RESULT_OK) {
                throw new IabException(response, "Product details refused");
            }
            ArrayList<String> list = details.getStringArrayList(KEY_DETAILS);
            if (list == null) {
                throw new IabException(ERROR_BAD_ANSWER, "Product details came without a list");
            }
            // Each JSON string becomes one SkuDetails. A malformed one stops the loop after the
            // earlier entries were added, and then surfaces as ERROR_BAD_ANSWER.
            for (String json : list) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            throw new IabException(ERROR_REMOTE_CALL, "The billing service failed on product details", e);
        } catch (JSONException e) {
            throw new IabException(ERROR_BAD_ANSWER, "Product details are not JSON", e);
        }
    }

    /**
     * Asks the store for a buy intent and starts it; the result arrives through
     * handleActivityResult with requestCode.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Unlike the query methods, this one reports failures through the listener with a null
        // purchase instead of throwing.
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_NOT_SET_UP, "Billing is not set up"), null);
            return;
        }
        // Buying a subscription needs the support found during set-up.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_BILLING_UNAVAILABLE,
                    "The store sells no subscriptions here"), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = codeOf(buyIntentBundle);
            if (response != RESULT_OK) {
                DPLog.wt(TAG, "No buy intent for [%s], code: [%s]", sku, response);
                listener.onIabPurchaseFinished(new IabResult(response, "The store would not sell " + sku), null);
                return;
            }
            // The flow state is stored only after the store grants a buy intent, so a refused
            // request leaves any earlier state in place.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(KEY_BUY_INTENT);
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The three zeros mean no flag mask, no flag values and no extra flags.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_REMOTE_CALL, "The buy screen did not start"), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_REMOTE_CALL, "The billing service failed on the buy intent"), null);
        }
    }

    /**
     * Passes the purchase flow's result to its listener; false when requestCode is not the flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for a code that is not the flow's, so the caller can handle the result
        // itself, and also when no flow is pending. Example: requestCode 0 before any purchase
        // finds no listener and returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so one flow delivers its result at most once.
        mPurchaseListener = null;

        // Any non-OK activity result, including the user backing out, counts as cancelled.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_CANCELLED, "The purchase was left"), null);
            return true;
        }
        // A missing data intent counts as a bad answer. Extras without a code count as OK through
        // codeOf.
        int response = data == null ? ERROR_BAD_ANSWER : codeOf(data.getExtras());
        if (response != RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "The purchase failed"), null);
            return true;
        }
        try {
            // Uses the item type stored at launch. A null from verified is reported as
            // ERROR_BAD_SIGNATURE with no purchase.
            Purchase purchase = verified(mPurchasingItemType, data.getStringExtra(KEY_DATA), data.getStringExtra(KEY_SIGNATURE));
            listener.onIabPurchaseFinished(purchase != null ? new IabResult(RESULT_OK, "Bought")
                    : new IabResult(ERROR_BAD_SIGNATURE, "The purchase is not signed with the app's key"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_ANSWER, "The purchase is not JSON"), null);
        }
        return true;
    }

    /**
     * Fetches owned items page by page. Each answer may carry a continuation token, and the loop
     * asks again with it until the token is null or empty.
     */
    private void queryPurchases(Inventory inv, String itemType) throws IabException {
        String continueToken = null;
        try {
            do {
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
                int response = codeOf(owned);
                if (response != RESULT_OK) {
                    throw new IabException(response, "Owned " + itemType + " refused");
                }
                ArrayList<String> dataList = owned.getStringArrayList(KEY_DATA_LIST);
                ArrayList<String> signatureList = owned.getStringArrayList(KEY_SIGNATURE_LIST);
                if (dataList == null || signatureList == null) {
                    throw new IabException(ERROR_BAD_ANSWER, "Owned " + itemType + " came without their lists");
                }
                // Data and signatures are paired by index. Entries that fail verified are left
                // out, and only a log line records them.
                for (int i = 0; i < dataList.size(); i++) {
                    Purchase purchase = verified(itemType, dataList.get(i), signatureList.get(i));
                    if (purchase != null) inv.addPurchase(purchase);
                }
                // Example: a first page ending with token "t" makes a second call with "t", and a
                // page without a token ends the loop.
                continueToken = owned.getString(KEY_CONTINUE);
            } while (continueToken != null && !continueToken.isEmpty());
        } catch (RemoteException e) {
            throw new IabException(ERROR_REMOTE_CALL, "The billing service failed on owned " + itemType, e);
        } catch (JSONException e) {
            throw new IabException(ERROR_BAD_ANSWER, "Owned " + itemType + " are not JSON", e);
        }
    }

    /**
     * The purchase when signature is the public key's SHA1withRSA signature of its JSON, else
     * null; a key or signature that does not decode (the empty key too) verifies nothing.
     */
    private Purchase verified(String itemType, String json, String signature) throws JSONException {
        // With data or signature missing, null is returned without attempting a check.
        if (json == null || signature == null) return null;
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            // android.util.Base64.decode throws IllegalArgumentException on bad input, which is
            // why the catch below covers it.
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            // Android's default charset is UTF-8, so these are the JSON's UTF-8 bytes.
            check.update(json.getBytes());
            if (check.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(itemType, json, signature);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            DPLog.wt(TAG, "Cannot verify a purchase: [%s]", e);
        }
        // Reached after a failed check and after an exception alike, so every rejected purchase is
        // logged here.
        DPLog.wt(TAG, "Dropped a purchase that the key does not verify: [%s]", json);
        return null;
    }

    /**
     * A missing code counts as OK, as the store leaves it out on success.
     */
    private static int codeOf(Bundle b) {
        // A null bundle is treated like a missing code and gives RESULT_OK.
        Object o = b != null ? b.get(KEY_CODE) : null;
        if (o == null) return RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        // A code sent as a long is narrowed to int; for example, 7L gives 7.
        if (o instanceof Long) return (int) ((Long) o).longValue();
        // A code of any other type, such as a string, counts as a bad answer.
        return ERROR_BAD_ANSWER;
    }

    private void checkSetupDone() throws IabException {
        // Used by the query methods. launchPurchaseFlow checks mSetupDone itself and reports
        // through its listener.
        if (!mSetupDone) throw new IabException(ERROR_NOT_SET_UP, "Billing is not set up");
    }
}
