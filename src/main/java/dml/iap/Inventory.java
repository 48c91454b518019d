/*
 * Keeps owned purchases and product details in two maps keyed by product id; the add methods fill
 * them and the getters read them. A second entry with the same id replaces the first. Purchases
 * keep insertion order, so getAllOwnedSkus lists ids in the order they were added, while details
 * have no order.
 */
package dml.iap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and owned purchases, each by product id.
 */
public class Inventory {
    Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    public void addSkuDetails(SkuDetails d) {
        details.put(d.getSku(), d);
    }

    public void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }
}
