// Stand-in for Google Play services' ad request; with no ad server here, a load succeeds when it
// names an ad unit.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Test devices are only logged here; the real SDK serves test ads to listed devices.
 */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    final List<String> testDevices;

    AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    void load(final String adUnitId, final AdListener listener) {
        Log.i("Ads", "load " + adUnitId + ", test devices " + testDevices);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adUnitId != null) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public static class Builder {
        final List<String> testDevices = new ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
