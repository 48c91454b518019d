// Stand-in for Google Analytics' crash reporter: sends an exception hit, then hands the exception on.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Map;

/**
 * The context argument is ignored in this stub.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    final Tracker tracker;
    final Thread.UncaughtExceptionHandler next;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler next, Context context) {
        this.tracker = tracker;
        this.next = next;
    }

    public void uncaughtException(Thread thread, Throwable e) {
        Map<String, String> hit = HitBuilders.hit("exception");
        hit.put("description", e + " in " + thread.getName());
        hit.put("fatal", "1");
        tracker.send(hit);
        if (next != null) {
            next.uncaughtException(thread, e);
        }
    }
}
