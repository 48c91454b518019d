/*
 * Device helpers that Unity can call, each working on UnityPlayer.currentActivity: a Google Play
 * services check, a short vibration, toasts, a text share chooser, the app version name and the
 * system language. Calls that touch the UI or system services are posted to the UI thread, while
 * shareText and the two getters run on the caller's thread.
 */
package dml;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class Native {
    static final String TAG = "dml.native";

    public static void checkGooglePlay() {
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Any result other than SUCCESS shows the library's error dialog, and 1000 is
                // passed as its request code.
                int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                if (ret != ConnectionResult.SUCCESS) {
                    GooglePlayServicesUtil.showErrorDialogFragment(ret, activity, 1000);
                }
            }
        });
    }

    public static void vibrate() {
        final Activity activity = UnityPlayer.currentActivity;
        
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
                
                // Vibrates for 500 ms. Any exception is logged as a warning instead of escaping
                // the UI thread runnable.
                try {
                    vibrator.vibrate(500);
                } catch (Exception e) {
                    Log.w(Native.TAG, "can't call Vibrator.vibrate()");
                }
            }
        });
    }
    
    public static void toast(final String msg) {
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The label is the title of the chooser, and the subject and text go into the standard send
     * extras.
     */
    public static void shareText(String text, String subject, String label) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(Intent.createChooser(intent, label));
    }

    public static String getVersionString() {
        // Returned as "unknown" when the package lookup throws NameNotFoundException.
        String s = "unknown";

        try {
            Activity activity = UnityPlayer.currentActivity;
            PackageInfo pkg_info;

            pkg_info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 
                    0);

            s = pkg_info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        return s;
    }
    
    public static String getSystemLanguage() {
        // The lowercase language code of the default locale, such as "en".
        return Locale.getDefault().getLanguage();
    }

}
