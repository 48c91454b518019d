package dml.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON data and the signature over it.
 */
public class Purchase {
    String originalJson;
    String signature;
    String sku;
    String orderId;
    String token;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        
        this.originalJson = json;
        this.signature = signature;
        this.sku = o.getString("productId");
        this.orderId = o.optString("orderId");
        this.token = o.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String toString() {
        return originalJson;
    }
}
