/*
 * Drives the IAP bridge end to end against the test BillingService: setup with and without a
 * billing service, paid, unpaid and badly signed purchases, consumption, and a purchase whose
 * result arrives after unbind. Each test gets a fresh RSA key pair; bind passes its public half to
 * the helper, and pay() makes the buy screen sign with a private key. The strings checked are the
 * lines the bridge sends to Unity, in order.
 */
package dml;

import static org.junit.Assert.*;

import android.util.Base64;

import com.android.vending.billing.BillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    OverrideActivity activity;
    BillingService service;
    KeyPair key;

    @Before
    public void setUp() throws Exception {
        activity = UnityExample.launch();
        IAP.helper = null;
        IAP.inventory = null;
        IAP.product_ids.clear();
        key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    /** Binds on a device with the billing service and products a and b, details asked for a. */
    void bind() throws Exception {
        // The service is installed once per test. A second bind() reuses it, so the purchases it
        // holds survive unbind and show up in the new refresh.
        if (service == null) {
            service = UnityExample.installBilling(activity);
            service.addProduct("a", "$1", "A", "first");
            service.addProduct("b", "$2", "B", "second");
            IAP.bindAdd("a");
        }
        // Cleared so that await sees this bind's IapRefresh rather than an earlier one, and so
        // that unity() lists only this bind's lines.
        ShadowLog.clear();
        IAP.bind(Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
        assertTrue(UnityExample.await("IapRefresh"));
    }

    void buy(String id) {
        IAP.purchase(id);
        UnityExample.answerBuyScreen(activity);
    }

    @Test
    public void setupWithoutServiceIsNotAvailable() {
        IAP.bind("key");
        assertEquals(Arrays.asList("DML_IAP.IapReady(not available)"), UnityExample.unity());
    }

    @Test
    public void paidPurchasesAreOwnedAndListedAtSetup() throws Exception {
        bind();
        service.pay(key.getPrivate());
        buy("a");
        buy("b");
        assertEquals(Arrays.asList("DML_IAP.IapReady(ok)", "DML_IAP.IapRefresh()",
                "DML_IAP.IapPurchased(a)", "DML_IAP.IapPurchased(b)"), UnityExample.unity());
        assertTrue(IAP.isPurchased("a") && IAP.hasPurchaseDetails("b"));
        assertEquals("b", IAP.getPurchaseDetails("b").getSku());
        assertTrue(IAP.hasProductDetails("a") && !IAP.hasProductDetails("b"));
        assertEquals("a", IAP.getProductDetails("a").getSku());
        IAP.unbind();
        bind();
        // Owned ids come back joined with | in the order they were bought.
        assertEquals(Arrays.asList("DML_IAP.IapReady(ok)", "DML_IAP.IapRefresh(a|b)"), UnityExample.unity());
    }

    @Test
    public void unpaidOrBadlySignedPurchasesFail() throws Exception {
        bind();
        buy("a");
        // Signed with an unrelated key, so the purchase exists in the service but fails
        // verification; the first buy had no key at all and was cancelled.
        service.pay(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        buy("b");
        assertEquals("[DML_IAP.IapPurchaseFailed(failed), DML_IAP.IapPurchaseFailed(failed)]", "" + UnityExample.unity().subList(2, 4));
        IAP.unbind();
        bind();
        // Empty: the cancelled buy was never recorded, and the badly signed one is dropped when
        // owned purchases are verified.
        assertEquals("DML_IAP.IapRefresh()", UnityExample.unity().get(1));
    }

    @Test
    public void consumeRemovesPurchaseAndResultsAfterUnbindAreDropped() throws Exception {
        bind();
        service.pay(key.getPrivate());
        buy("a");
        buy("b");
        IAP.consume("a");
        assertTrue(UnityExample.await("IapConsumed(a)"));
        assertFalse(IAP.isPurchased("a"));
        IAP.consume("a");
        // Index 5 comes after ready, refresh, purchased a, purchased b and consumed a.
        assertEquals("DML_IAP.IapConsumeFailed(failed)", UnityExample.unity().get(5));
        IAP.purchase("a");
        IAP.unbind();
        UnityExample.answerBuyScreen(activity);
        // The answer arrives after unbind, so no purchase listener claims it and it reaches Unity
        // as a plain activity result, where -1 is Activity.RESULT_OK.
        assertEquals("onActivityResult 1001 -1", UnityExample.unity().get(6));
        assertTrue(IAP.isPurchased("b") && !IAP.isPurchased("a"));
    }
}
