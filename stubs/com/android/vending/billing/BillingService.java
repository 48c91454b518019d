// Stand-in for Google Play's in-app billing service on a device: a product catalogue, the purchases
// it made, and a buy screen that answers "user cancelled" unless a test's own call tells it to pay.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingService extends IInAppBillingService.Stub {
    static BillingService device;

    final Context context;
    final Map<String, String> catalogue = new LinkedHashMap<String, String>();
    /** Purchase token to {purchase data, signature}. */
    final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    PrivateKey payWith;

    public BillingService(Context context) {
        this.context = context;
        device = this;
    }

    public void addProduct(String id, String price, String title, String description) throws JSONException {
        catalogue.put(id, new JSONObject().put("productId", id).put("type", "inapp").put("price", price)
                .put("title", title).put("description", description).toString());
    }

    /** Only a test calls this: the buy screen then pays, signing with the test's key. */
    public void pay(PrivateKey key) {
        payWith = key;
    }

    static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /**
     * Any type other than inapp, subs included, gives 3 here, whereas Google Play returns 0 for
     * subscriptions on a device that supports them.
     */
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? 0 : 3;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(id)) {
                details.add(catalogue.get(id));
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /**
     * No ownership check: Google Play refuses to sell an in-app product the user still owns until
     * it is consumed, while this stub opens a new buy screen and records a second purchase.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!catalogue.containsKey(sku)) {
            return response(4);
        }
        Intent screen = new Intent(context, BuyScreen.class).putExtra("packageName", packageName)
                .putExtra("productId", sku).putExtra("developerPayload", developerPayload);
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    /** One purchase a page; the token is the index of the next. */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        List<String[]> all = new ArrayList<String[]>(owned.values());
        int from = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        Bundle bundle = response(0);
        if (from < all.size()) {
            data.add(all.get(from)[0]);
            signatures.add(all.get(from)[1]);
            bundle.putString("INAPP_CONTINUATION_TOKEN", from + 1 < all.size() ? "" + (from + 1) : null);
        }
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent in = getIntent();
            if (device.payWith == null) {
                setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            } else {
                try {
                    String token = UUID.randomUUID().toString();
                    String data = new JSONObject().put("orderId", token)
                            .put("packageName", in.getStringExtra("packageName"))
                            .put("productId", in.getStringExtra("productId"))
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("developerPayload", in.getStringExtra("developerPayload"))
                            .put("purchaseToken", token).toString();
                    Signature signer = Signature.getInstance("SHA1withRSA");
                    signer.initSign(device.payWith);
                    signer.update(data.getBytes());
                    String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
                    device.owned.put(token, new String[] {data, signature});
                    setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                            .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            finish();
        }
    }
}
