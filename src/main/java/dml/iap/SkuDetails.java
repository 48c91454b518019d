package dml.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details from the billing service's DETAILS_LIST.
 */
public class SkuDetails {
    String json;
    String sku;
    String price;
    String title;
    String description;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);

        this.json = json;
        this.sku = o.getString("productId");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return json;
    }
}
