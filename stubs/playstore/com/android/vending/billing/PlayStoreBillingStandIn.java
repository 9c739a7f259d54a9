// Stand-in for the Play Store billing service: billing is supported, nothing is for sale and
// nothing is owned ("not purchased"). Only a test's own call to addPurchase makes an item owned.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final ArrayList<String> mTypes = new ArrayList<>();
    private final ArrayList<String> mPurchaseData = new ArrayList<>();
    private final ArrayList<String> mSignatures = new ArrayList<>();

    /**
     * For tests: makes the store report an owned item of the given type ("inapp" or "subs").
     */
    public void addPurchase(String type, String purchaseDataJson, String signature) {
        mTypes.add(type);
        mPurchaseData.add(purchaseDataJson);
        mSignatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < mTypes.size(); i++) {
            if (mTypes.get(i).equals(type)) {
                data.add(mPurchaseData.get(i));
                signatures.add(mSignatures.get(i));
            }
        }
        // The store's real service also returns INAPP_PURCHASE_ITEM_LIST (the SKUs) and a
        // continuation token; this stub sends neither and ignores the token given.
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }
}
