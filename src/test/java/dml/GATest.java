/*
 * Checks the lines that the GA bridge's trackers log under the Analytics tag. Also checks that
 * crash reporting waits for a tracker before taking over the default uncaught exception handler,
 * and then passes the crash on to the handler it replaced.
 */
package dml;

import static org.junit.Assert.*;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GATest {
    static String hit(int i) {
        return ShadowLog.getLogsForTag("Analytics").get(i).msg;
    }

    @Test
    public void hits() {
        UnityExample.launch();
        Tracker t = GA.newTracker("UA-1");
        GA.sendAppView(t, "Menu");
        GA.sendEvent(t, "game", "start", "level 1");
        // 2.9 is expected to log as 2 seconds, with the fraction dropped.
        GA.setDispatchInterval(2.9);
        assertEquals("UA-1 screen Menu {type=appview}", hit(0));
        assertEquals("UA-1 screen Menu {type=event, category=game, action=start, label=level 1}", hit(1));
        assertEquals("dispatch period 2 s", hit(2));
    }

    @Test
    public void crashReportWaitsForTrackerThenPreviousHandlerRuns() {
        UnityExample.launch();
        GA.defaultTracker = null;
        GA.currentExceptionHandler = null;
        final Throwable[] handed = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = (thread, e) -> handed[0] = e;
        Thread.setDefaultUncaughtExceptionHandler(previous);
        GA.trackUncaughtExceptions();
        // With no tracker yet, the earlier handler is still the default; by the time the crash
        // below is thrown after newTracker, GA's handler has taken its place.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
        GA.newTracker("UA-2");
        Error crash = new Error("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertTrue(hit(0).startsWith("UA-2 screen null {type=exception, description=java.lang.Error: boom"));
        assertSame(crash, handed[0]);
        // Restores the JVM-wide default so that later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
