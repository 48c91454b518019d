/*
 * Connects Unity to in-app billing through IabHelper and reports each outcome to the DML_IAP
 * object with UnitySendMessage. bindAdd collects product ids, then bind sets up the helper and
 * queries the inventory. The result is kept in the static inventory, which the lookup methods read
 * and the purchase and consume listeners update under its lock. purchase and consume post their
 * work to the UI thread, and a purchase result returns through OverrideActivity with REQUEST_CODE.
 * unbind disposes the helper, after which the listeners that check for a null helper do nothing.
 */
package dml;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import dml.iap.IabHelper;
import dml.iap.IabHelper.OnConsumeFinishedListener;
import dml.iap.IabHelper.OnIabPurchaseFinishedListener;
import dml.iap.IabHelper.OnIabSetupFinishedListener;
import dml.iap.IabHelper.QueryInventoryFinishedListener;
import dml.iap.IabResult;
import dml.iap.Inventory;
import dml.iap.Purchase;
import dml.iap.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class IAP {
    static final String GAMEOBJECT_NAME = "DML_IAP";
    /**
     * Passed to launchPurchaseFlow and matched again in OverrideActivity.onActivityResult.
     */
    static final int REQUEST_CODE = 1001;

    /**
     * Null before bind and again after unbind.
     */
    static IabHelper helper = null;
    /**
     * Stays null until a query succeeds, and until then the lookups return false or null.
     */
    static Inventory inventory = null;
    /**
     * Filled by bindAdd and read when setup finishes. Duplicate ids are kept as added.
     */
    static ArrayList<String> product_ids = new ArrayList<String>();

    /**
     * On success it stores the inventory, sends IapReady "ok" and then IapRefresh with the owned
     * ids. On failure it sends only IapReady "failed".
     */
    static QueryInventoryFinishedListener finish_listener = new QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (helper == null) {
                return;
            }
            
            if (result.isSuccess()) {
                inventory = inv;
                UnityPlayer.UnitySendMessage(IAP.GAMEOBJECT_NAME, "IapReady", "ok");
                
                List<String> owned = inventory.getAllOwnedSkus();
                StringBuffer sb = new StringBuffer();
                
                // owned ids joined with '|'
                boolean first = true;
                // For example, owned ids a, b and c give "a|b|c", and no owned ids give an empty
                // string.
                for (String id : owned) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append('|');
                    }
                    
                    sb.append(id);
                }
                
                UnityPlayer.UnitySendMessage(IAP.GAMEOBJECT_NAME, "IapRefresh", sb.toString());
            } else {
                UnityPlayer.UnitySendMessage(IAP.GAMEOBJECT_NAME, "IapReady", "failed");
            }
        }
    };
    
    /**
     * A successful purchase is added to the inventory and its id is sent as IapPurchased. A
     * failure sends IapPurchaseFailed.
     */
    static OnIabPurchaseFinishedListener purchase_listener = new OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (helper == null) {
                return;
            }
            
            if (result.isFailure()) {
                UnityPlayer.UnitySendMessage(IAP.GAMEOBJECT_NAME, "IapPurchaseFailed", "failed");
            } else {
                // Locks the same object as the lookup methods, so a lookup cannot run while this
                // update is in progress.
                synchronized (inventory) {
                    inventory.addPurchase(info);
                }
                
                UnityPlayer.UnitySendMessage(IAP.GAMEOBJECT_NAME, "IapPurchased", info.getSku());
            }
        }
    };
    
    /**
     * A consumed purchase leaves the local inventory, under the same lock as the lookups, so
     * isPurchased returns false for that id.
     */
    static OnConsumeFinishedListener consume_listener = new OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            final String product_id = purchase.getSku();
            
            if (result.isFailure()) {
                // On failure the purchase stays in the inventory and can be consumed again.
                UnityPlayer.UnitySendMessage(IAP.GAMEOBJECT_NAME, "IapConsumeFailed", "failed"); 
            } else {
                synchronized (inventory) {
                    inventory.erasePurchase(product_id);
                }
                
                UnityPlayer.UnitySendMessage(IAP.GAMEOBJECT_NAME, "IapConsumed", product_id);
            }
        }
    };

    public static boolean isAvailable() {
        return false;
    }
    
    public static void bindAdd(String id) {
        product_ids.add(id);
    }
    
    /**
     * Only does something when no helper exists, so repeated calls keep the first key and setup.
     */
    public static void bind(String base64PublicKey) {
        if (helper == null) {
            helper = new IabHelper(UnityPlayer.currentActivity, base64PublicKey);
            helper.enableDebugLogging(true);

            helper.startSetup(new OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (helper == null) {
                        return;
                    }
                    
                    if (result.isSuccess()) {
                        // When ids were bound, they are passed with the true flag so the query
                        // covers them. With none bound, the plain query is used.
                        if (!product_ids.isEmpty()) {
                            helper.queryInventoryAsync(true, product_ids, finish_listener);
                        } else {
                            helper.queryInventoryAsync(finish_listener);
                        }
                    } else {
                        // Unity can tell billing that is unavailable ("not available") apart from
                        // other setup failures ("failed").
                        UnityPlayer.UnitySendMessage(
                                IAP.GAMEOBJECT_NAME, 
                                "IapReady",
                                result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE ? "not available" : "failed");
                    }
                }
            });
        }
    }

    public static void unbind() {
        if (helper != null) {
            // Only the helper is released; the inventory keeps its last contents.
            helper.dispose();
            helper = null;
        }
    }

    /**
     * Gives the same answer as hasPurchaseDetails, since both call hasPurchase.
     */
    public static boolean isPurchased(String product_id) {
        boolean result;
        
        if (inventory == null) {
            result = false;
        } else {
            synchronized (inventory) {
                result = inventory.hasPurchase(product_id);
            }
        }
        
        return result;
    }
    
    /**
     * Details come from the inventory query, so this is false until that query succeeds.
     */
    public static boolean hasProductDetails(String product_id) {
        boolean result;
        
        if (inventory == null) {
            result = false;
        } else {
            synchronized (inventory) {
                result = inventory.hasDetails(product_id);
            }
        }
        
        return result;
    }
    
    public static SkuDetails getProductDetails(String product_id) {
        SkuDetails result;
        
        if (inventory == null) {
            result = null;
        } else {
            synchronized (inventory) {
                result = inventory.getSkuDetails(product_id);
            }
        }

        return result;
    }
    
    /**
     * Runs on the UI thread and needs bind to have created the helper. The result arrives at
     * purchase_listener.
     */
    public static void purchase(final String product_id) {
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                helper.launchPurchaseFlow(activity, product_id, REQUEST_CODE, purchase_listener);
            }
        });
    }

    public static boolean hasPurchaseDetails(String product_id) {
        boolean result;
        
        if (inventory == null) {
            result = false;
        } else {
            synchronized (inventory) {
                result = inventory.hasPurchase(product_id);
            }
        }
        
        return result;
    }
    
    public static Purchase getPurchaseDetails(String product_id) {
        Purchase result;
        
        if (inventory == null) {
            result = null;
        } else {
            synchronized (inventory) {
                result = inventory.getPurchase(product_id);
            }
        }
        
        return result;
    }
    
    public static void consume(final String product_id) {
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Purchase p;

                // The lookup is locked like the other inventory reads. An unknown id sends
                // IapConsumeFailed without contacting billing.
                synchronized (inventory) {
                    p = inventory.getPurchase(product_id);
                }
                
                if (p == null) {
                    UnityPlayer.UnitySendMessage(IAP.GAMEOBJECT_NAME, "IapConsumeFailed", "failed"); 
                } else {
                    helper.consumeAsync(p, consume_listener);
                }
            }
        });
    }
    
}
