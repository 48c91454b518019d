package dml;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.android.vending.billing.BillingService;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric plays Android and this plays Unity. It launches OverrideActivity as
 * Android launches the app, then calls the bridges as a game's scripts would and prints what came
 * back. Lines tagged I/Unity are what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    static OverrideActivity launch() {
        return Robolectric.buildActivity(OverrideActivity.class).setup().get();
    }

    /** Runs the main thread, as Android does, until a log line holds text; false after 5 s. */
    static boolean await(String text) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** What reached Unity. */
    static List<String> unity() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Puts the billing service on the device, as Google Play has it. */
    static BillingService installBilling(Activity activity) throws Exception {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", BillingService.class.getName());
        BillingService service = new BillingService(activity.getApplicationContext());
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addServiceIfNotPresent(name);
        pm.addIntentFilterForService(name, new IntentFilter(bind.getAction()));
        shadowOf((Application) activity.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(bind, name, service);
        return service;
    }

    /** Opens the buy screen the purchase flow started, and hands its answer back as Android does. */
    static void answerBuyScreen(OverrideActivity activity) {
        Intent screen = shadowOf(activity).getNextStartedActivity();
        Activity buy = Robolectric.buildActivity(BillingService.BuyScreen.class, screen).create().get();
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
    }

    static void print(String what, Object value) {
        System.out.println("> " + what + ": " + value);
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        OverrideActivity activity = launch();
        print("launched, current activity", UnityPlayer.currentActivity == activity);

        print("version", Native.getVersionString());
        print("language", Native.getSystemLanguage());
        Native.toast("Hello from Unity");
        print("toast", ShadowToast.getTextOfLatestToast());
        Native.vibrate();
        print("vibration, ms", shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Native.shareText("I scored 100!", "My score", "Share with");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        print("share chooser", chooser.getStringExtra(Intent.EXTRA_TITLE) + ": " + send.getType() + ", "
                + send.getStringExtra(Intent.EXTRA_SUBJECT) + ", " + send.getStringExtra(Intent.EXTRA_TEXT));
        Native.checkGooglePlay();
        print("Play services dialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Ads.setTestDevice("TEST-DEVICE");
        Ads.setBannerId("banner-unit");
        Ads.setBannerPos(4);
        Ads.showBanner();
        await("load banner-unit");
        View banner = Ads.banner_;
        View screen = activity.getWindow().getDecorView();
        print("banner (bottom left)", "at " + banner.getLeft() + "," + banner.getTop() + ", " + banner.getWidth() + "x"
                + banner.getHeight() + " on " + screen.getWidth() + "x" + screen.getHeight());
        Ads.hideBanner();
        print("banner hidden", banner.getVisibility() == View.GONE);
        Ads.showBanner();
        print("banner shown again", banner.getVisibility() == View.VISIBLE);
        Ads.setInterstitialId("interstitial-unit");
        Ads.preloadInterstitial();
        print("showInterstitial before the load", Ads.showInterstitial());
        await("load interstitial-unit");
        print("showInterstitial after the load", Ads.showInterstitial());
        await("OnInterstitialClosed");

        Tracker tracker = GA.newTracker("UA-0000-1");
        GA.trackUncaughtExceptions();
        GA.sendAppView(tracker, "Main Menu");
        GA.sendEvent(tracker, "game", "start", "level 1");
        GA.setDispatchInterval(30);
        print("crash reporter installed", Thread.getDefaultUncaughtExceptionHandler() == GA.currentExceptionHandler);

        TM tm = TM.openContainer("GTM-0000");
        print("welcome", tm.getString("welcome"));
        print("ads_enabled", tm.getBoolean("ads_enabled"));
        print("max_lives", tm.getLong("max_lives"));
        print("coin_rate", tm.getDouble("coin_rate"));

        BillingService billing = installBilling(activity);
        billing.addProduct("coins_100", "$0.99", "100 coins", "A bag of coins");
        billing.addProduct("no_ads", "$2.99", "No ads", "Removes the banner");
        IAP.bindAdd("coins_100");
        IAP.bindAdd("no_ads");
        IAP.bind("BASE64-PUBLIC-KEY-FROM-THE-PLAY-CONSOLE");
        await("IapRefresh");
        print("isPurchased no_ads", IAP.isPurchased("no_ads"));
        print("getProductDetails coins_100", IAP.getProductDetails("coins_100"));
        IAP.purchase("no_ads");
        answerBuyScreen(activity);
        IAP.consume("coins_100");
        IAP.unbind();
        print("reached Unity", unity());
    }
}
