// Stand-in for Google Play services' interstitial ad; having no ad screen, a shown ad closes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    String adUnitId;
    AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.load(adUnitId, listener);
    }

    public void show() {
        Log.i("Ads", "interstitial " + adUnitId + " shown");
        listener.onAdClosed();
    }
}
