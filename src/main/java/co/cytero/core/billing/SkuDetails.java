package co.cytero.core.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one product; mJson is the store's JSON as sent (prices in micros and so on).
 */
public class SkuDetails {
    final String mSku;
    final String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        // A missing productId gives an empty sku rather than an exception.
        mSku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
