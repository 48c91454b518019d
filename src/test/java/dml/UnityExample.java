/*
 * Holds the helpers the other tests share, plus one walkthrough, play, that prints each bridge's
 * results in turn. launch builds and resumes OverrideActivity, and await pumps the main looper
 * until a log line appears. unity reads what was logged under the Unity tag, and installBilling
 * and answerBuyScreen make a purchase go through a test billing service and its buy screen. play
 * only prints and asserts nothing, so it fails only if a call throws.
 */
package dml;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The start: Robolectric plays Android and this plays Unity. It launches OverrideActivity as
 * Android launches the app, then calls the bridges as a game's scripts would and prints what came
 * back. Lines tagged I/Unity are what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    static OverrideActivity launch() {
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        return Robolectric.buildActivity(OverrideActivity.class).setup().get();
    }

    /** Runs the main thread until a log line holds text; false after 5 s. */
    static boolean await(String text) throws InterruptedException {
        // 500 rounds of idle plus a 10 ms sleep, so a little over 5 s in all. A background Job
        // needs the sleep to finish, while the tasks queued on the main looper need the idle to
        // run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Searches every logged line of every tag since the last ShadowLog.clear, so a match
            // from earlier in the test also counts.
            if (ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text))) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** What reached Unity, and its activity's handler. */
    static List<String> unity() {
        // Only Unity-tagged lines, in the order they were logged.
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Puts the billing service stand-in on the device, where Google Play has it. */
    static BillingService installBilling(Activity activity) {
        // The same action and package IabHelper binds with, so both its lookup and its bind find
        // this service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        BillingService service = new BillingService(activity.getApplicationContext());
        // A resolve entry makes queryIntentServices non-empty, and the next line makes bindService
        // hand back this binder.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, null, service);
        return service;
    }

    /** Opens the buy screen the purchase flow started and hands back its answer. */
    static void answerBuyScreen(OverrideActivity activity) {
        // The buy screen's intent, started when the PendingIntent from getBuyIntent was sent.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        // create() runs BuyScreen.onCreate, which sets its result and finishes at once.
        Activity buy = Robolectric.buildActivity(BillingService.BuyScreen.class, screen).create().get();
        // Delivers the request code recorded by startIntentSenderForResult, together with the
        // screen's result, to the activity's onActivityResult, as Android would after the screen
        // closes.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
    }

    static void print(String what, Object value) {
        System.out.println("> " + what + ": " + value);
    }

    @Test
    public void play() throws Exception {
        // Streams every log line to stdout, so the printed walkthrough includes the tagged lines.
        ShadowLog.stream = System.out;
        OverrideActivity activity = launch();
        print("current activity", UnityPlayer.currentActivity);
        print("version", Native.getVersionString());
        print("language", Native.getSystemLanguage());
        Native.toast("Hello from Unity");
        print("toast", ShadowToast.getTextOfLatestToast());
        Native.vibrate();
        print("vibration ms", shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Native.shareText("I scored 100!", "My score", "Share with");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        print("share chooser", chooser.getExtras() + " " + chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getExtras());
        Native.checkGooglePlay();
        // The dialog is there because Google Play services is not installed on the Robolectric
        // device.
        print("Play services dialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Ads.setTestDevice("TEST-DEVICE");
        Ads.setBannerId("banner-unit");
        Ads.setBannerPos(4);
        Ads.showBanner();
        await("load banner-unit");
        View banner = Ads.banner_;
        print("banner at bottom left", banner.getLeft() + "," + banner.getTop() + " " + banner.getWidth() + "x" + banner.getHeight());
        Ads.hideBanner();
        print("banner hidden", banner.getVisibility() == View.GONE);
        Ads.showBanner();
        print("banner shown", banner.getVisibility() == View.VISIBLE);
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

        TM tm = TM.openContainer("GTM-0000");
        print("container", tm.getString("welcome") + ", " + tm.getBoolean("ads_enabled") + ", "
                + tm.getLong("max_lives") + ", " + tm.getDouble("coin_rate"));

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
        // pay() was never called, so the buy screen answers as a cancel.
        answerBuyScreen(activity);
        // coins_100 was never bought, so there is no purchase to consume.
        IAP.consume("coins_100");
        IAP.unbind();
    }
}
