/*
 * Binds to Google Play's billing service and wraps its calls for one app package. startSetup finds
 * and binds the service, stores the binder in service once connected and reports
 * isBillingSupported; every later call reads that field, so setup has to have connected first.
 * Inventory queries and consumption run on Job threads that copy the binder when created and post
 * their result to the main looper. launchPurchaseFlow calls the service on the caller's thread and
 * leaves its request code and listener for handleActivityResult to pick up once. Purchase data is
 * checked by verifyPurchase against the key given to the constructor, and dispose unbinds and
 * clears the shared fields.
 */
package dml.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service, version 3, for "inapp" products. Queries and
 * consumption run off the UI thread; listeners are called on the main thread.
 */
public class IabHelper {
    static final String TAG = "dml.iap";
    static final String ITEM_TYPE_INAPP = "inapp";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes made here rather than by the service: a failed binder or intent call, result
     * data that is unreadable or absent, and a purchase whose signature does not verify.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    /**
     * Called on the caller's thread, before startSetup returns, when no service is found;
     * otherwise called from the connection callback once bound.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Called at once from launchPurchaseFlow with a null purchase when the buy screen cannot be
     * opened; otherwise called from handleActivityResult, where purchase is null unless the result
     * verified.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context, taken in the constructor, so the helper keeps no reference to the
     * Activity that created it.
     */
    Context context;
    String packageName;
    /**
     * Base64 X.509 public key; verifyPurchase decodes it again on each call.
     */
    String signatureBase64;
    boolean debugLog = false;
    /**
     * Main-thread handler that Job uses to deliver done().
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose.
     */
    IInAppBillingService service;
    /**
     * Non-null only while a bind is in place, so dispose unbinds at most once.
     */
    ServiceConnection connection;
    /**
     * Request code and listener of the purchase being awaited; a null listener means none is under
     * way, and a second launchPurchaseFlow overwrites the first one's values.
     */
    int requestCode;
    OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        packageName = context.getPackageName();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }

    // Without a billing service on the device the result is BILLING_UNAVAILABLE.
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the match to the Google Play Store app's service.
        intent.setPackage("com.android.vending");

        // queryIntentServices lists the services that would answer the intent; with none, no bind
        // is tried and connection stays null.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
            return;
        }

        connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Runs on the main thread once bindService connects; the proxy is stored for every
                // later call.
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Asks whether API version 3 supports inapp items. The code goes to the
                    // listener unchanged, so 0 means ready, and anything else is a failure,
                    // including IABHELPER_REMOTE_EXCEPTION from a failed call.
                    response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                logDebug("setup: response " + response);
                listener.onIabSetupFinished(new IabResult(response));
            }

            // If Android later reconnects, onServiceConnected runs again and the setup listener is
            // called a second time.
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only if a bind was made. Clearing purchaseListener makes a later activity result
     * return false from handleActivityResult, while Jobs already started keep their own copy of
     * the binder and still report.
     */
    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }

    // A call to the service off the UI thread; done() gets its result on the main thread.
    abstract class Job extends Thread {
        /**
         * Copied when the Job is constructed on the caller's thread. work() in the subclasses sees
         * this field, not the outer one, so a dispose after start does not null the binder under a
         * running query.
         */
        IInAppBillingService service = IabHelper.this.service;

        abstract int work() throws RemoteException, JSONException;

        abstract void done(IabResult result);

        public void run() {
            int response;
            try {
                response = work();
            } catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            } catch (JSONException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
            final IabResult result = new IabResult(response);
            logDebug("finished: response " + response);
            // done() runs on the main thread through handler, so listeners can touch the UI.
            handler.post(new Runnable() {
                public void run() {
                    done(result);
                }
            });
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    // Owned purchases, page by page, and when asked the details of the given ids. A purchase
    // whose signature does not verify is left out.
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // Filled by the worker thread and handed to the listener even on failure, holding whatever
        // pages were read before the error.
        final Inventory inv = new Inventory();

        new Job() {
            int work() throws RemoteException, JSONException {
                String continueToken = null;
                // Pages through owned purchases until the continuation token is null or empty. For
                // example, with two owned purchases at one per page, the calls pass null and then
                // "1", and the second page returns no token.
                do {
                    Bundle owned = service.getPurchases(3, packageName, ITEM_TYPE_INAPP, continueToken);
                    if (owned.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                        return owned.getInt("RESPONSE_CODE");
                    }
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The data and signature lists are read as parallel, index i of one matching
                    // index i of the other. An unverified purchase is skipped without changing the
                    // result code, while bad JSON in a verified one ends the job with
                    // IABHELPER_BAD_RESPONSE.
                    for (int i = 0; i < data.size(); i++) {
                        if (verifyPurchase(data.get(i), signatures.get(i))) {
                            inv.addPurchase(new Purchase(data.get(i)));
                        }
                    }
                    continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                } while (!TextUtils.isEmpty(continueToken));

                // Without a details request, the result is OK once every page has been read.
                if (!querySkuDetails) {
                    return BILLING_RESPONSE_RESULT_OK;
                }
                Bundle query = new Bundle();
                // moreSkus is copied because the bundle takes an ArrayList.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                Bundle details = service.getSkuDetails(3, packageName, ITEM_TYPE_INAPP, query);
                // Details are added only on OK, but the code is returned either way, so the
                // listener sees a details failure even though purchases were filled.
                if (details.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
                    for (String json : details.getStringArrayList("DETAILS_LIST")) {
                        inv.addSkuDetails(new SkuDetails(json));
                    }
                }
                return details.getInt("RESPONSE_CODE");
            }

            void done(IabResult result) {
                listener.onQueryInventoryFinished(result, inv);
            }
        }.start();
    }

    // The buy screen's answer comes back through handleActivityResult with the same request code.
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        int response;
        try {
            // A binder call on the caller's thread, with an empty developer payload.
            Bundle buy = service.getBuyIntent(3, packageName, sku, ITEM_TYPE_INAPP, "");
            response = buy.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // Stored before the buy screen starts, so handleActivityResult can match the
                // result that comes back.
                this.requestCode = requestCode;
                purchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        // Reached on a non-OK code or when the call or the intent throws; the listener is called
        // synchronously with no purchase.
        listener.onIabPurchaseFinished(new IabResult(response), null);
    }

    // False for another request code or with no purchase under way. Only a verified purchase is handed on.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is claimed only when its request code matches the stored one and a purchase is
        // under way.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so each purchase's result is delivered once and a
        // repeat of the same result returns false.
        purchaseListener = null;

        // A missing RESPONSE_CODE extra reads as 0, which is OK, so the outcome then rests on
        // resultCode and the signature.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
        Purchase purchase = null;
        // The service said OK but the activity did not finish with RESULT_OK, so it counts as a
        // cancel. A result that already carries code 1 falls through both branches unchanged.
        if (response == BILLING_RESPONSE_RESULT_OK && resultCode != Activity.RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        } else if (response == BILLING_RESPONSE_RESULT_OK) {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            try {
                // A null purchase data or signature makes verifyPurchase return false, which gives
                // IABHELPER_VERIFICATION_FAILED.
                if (verifyPurchase(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                    purchase = new Purchase(json);
                } else {
                    response = IABHELPER_VERIFICATION_FAILED;
                }
            } catch (JSONException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
        }
        logDebug("purchase: response " + response);
        listener.onIabPurchaseFinished(new IabResult(response), purchase);
        return true;
    }

    /**
     * Consumes by the purchase's token and passes on the service's code. The helper changes no
     * Inventory, so removing the purchase is up to the caller.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Job() {
            int work() throws RemoteException {
                return service.consumePurchase(3, packageName, purchase.getToken());
            }

            void done(IabResult result) {
                listener.onConsumeFinished(purchase, result);
            }
        }.start();
    }

    // The app's public key is X.509, RSA; missing data, a bad key or a bad signature all fail.
    boolean verifyPurchase(String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT))));
            // getBytes() uses the platform default charset, so these bytes must match the ones
            // that were signed; the test BillingService also signs data.getBytes().
            sig.update(data.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("signature does not verify: " + e);
            return false;
        }
    }
}
