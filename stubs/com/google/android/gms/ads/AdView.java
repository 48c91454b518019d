// Stand-in for Google Play services' banner view: a loaded ad is a solid placeholder at its size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Smart banners here stay 50 dp high; the real SDK picks 32, 50 or 90 dp.
 */
public class AdView extends View {
    String adUnitId;
    AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        request.load(adUnitId, new AdListener() {
            public void onAdLoaded() {
                setBackgroundColor(Color.rgb(255, 160, 0));
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(
                adSize.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : (int) (adSize.width * density),
                (int) (adSize.height * density));
    }
}
