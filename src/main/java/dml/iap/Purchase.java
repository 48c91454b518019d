/*
 * Parses a purchase's JSON, keeping only productId as the sku and purchaseToken as the token. A
 * missing key or bad JSON makes the constructor throw JSONException.
 */
package dml.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it.
 */
public class Purchase {
    String sku;
    String token;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);

        this.sku = o.getString("productId");
        this.token = o.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
