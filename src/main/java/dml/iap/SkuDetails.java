package dml.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, the JSON of the billing service's DETAILS_LIST.
 */
public class SkuDetails {
    String json;
    String sku;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String toString() {
        return json;
    }
}
