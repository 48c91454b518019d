/*
 * Wraps Google Analytics for Unity: it fetches the shared instance lazily, creates trackers, sends
 * screen views and events, and installs a crash reporter. The first tracker created becomes the
 * default tracker that the exception reporter uses. If trackUncaughtExceptions is called before
 * any tracker exists, it only sets a flag, and newTracker installs the reporter when the first
 * tracker appears.
 */
package dml;

import android.app.Activity;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

public class GA {
    static GoogleAnalytics ga;
    static Tracker defaultTracker = null;
    static Thread.UncaughtExceptionHandler savedExceptionHandler;
    static Thread.UncaughtExceptionHandler currentExceptionHandler;
    static boolean needInstallReporter = false;

    /**
     * The instance is fetched from the current activity on first use and reused after that.
     */
    static GoogleAnalytics getGA() {
        if (ga == null) {
            Activity activity = UnityPlayer.currentActivity;
            ga = GoogleAnalytics.getInstance(activity);
        }
        
        return ga;
    }
    
    public static com.google.android.gms.analytics.Tracker newTracker(String tracker_id) {
        Tracker t = getGA().newTracker(tracker_id);

        // Only the first tracker becomes the default. Later trackers are returned without changing
        // it.
        if (defaultTracker == null) {
            defaultTracker = t;
            if (needInstallReporter) {
                installUncaughtExceptionReporter();
            }
        }

        return t;
    }
    
    public static void sendAppView(
            com.google.android.gms.analytics.Tracker tracker, 
            String screen_name) {
        tracker.setScreenName(screen_name);
        
        tracker.send(
                new HitBuilders.AppViewBuilder().build());
    }

    public static void sendEvent(
            com.google.android.gms.analytics.Tracker tracker, 
            String category,
            String action,
            String label) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        
        event.setCategory(category);
        event.setAction(action);
        event.setLabel(label);

        tracker.send(event.build());
    }

    public static void installUncaughtExceptionReporter() {
        // Installs at most once. The previous default handler is kept and passed to
        // ExceptionReporter so the exception still reaches it.
        if (currentExceptionHandler == null) {
            Activity activity = UnityPlayer.currentActivity;
            savedExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            currentExceptionHandler = new ExceptionReporter(
                    defaultTracker,
                    savedExceptionHandler,
                    activity);
            Thread.setDefaultUncaughtExceptionHandler(currentExceptionHandler);
            needInstallReporter = false;
        }
    }

    public static void trackUncaughtExceptions() {
        if (defaultTracker == null) {
            needInstallReporter = true;
        } else {
            installUncaughtExceptionReporter();
        }
    }
    
    public static void setDispatchInterval(double interval) {
        // The cast drops the fraction, so 2.9 becomes 2.
        getGA().setLocalDispatchPeriod((int)interval);
    }
}
