// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String json, signature;
    private final JSONObject obj;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        obj = new JSONObject(json);
    }

    public String getOriginalJson() { return json; }

    public String getSignature() { return signature; }

    /**
     * Only productId, never the productIds array that Play Billing also reads.
     */
    public List<String> getProducts() { return Collections.singletonList(obj.optString("productId")); }

    public String getOrderId() { return obj.optString("orderId"); }

    public String getPurchaseToken() { return obj.optString("purchaseToken"); }
}
