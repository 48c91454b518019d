/*
 * Connects a Unity game to Google Mobile Ads, with one banner and one interstitial held in static
 * fields that every call shares. The setters store the ad unit ids, banner size and test device.
 * Call them before showBanner or preloadInterstitial, because those read the fields only when they
 * first create the ad objects. All view work is posted to the UI thread of
 * UnityPlayer.currentActivity. Unity learns that an interstitial was closed through a message to
 * the DML_ADS object.
 */
package dml;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

public class Ads {
    /**
     * Name of the Unity object that receives the OnInterstitialClosed message.
     */
    static final String GAMEOBJECT_NAME = "DML_ADS";

    /**
     * Stays null unless setTestDevice is called, and while it is null no test device is added to
     * requests.
     */
    static String test_device_id_ = null;

    static String banner_id_ = null;
    static RelativeLayout layout_ = null;
    static AdView banner_ = null;
    static AdSize banner_size_ = AdSize.BANNER;
    /**
     * An index from 0 to 5, laid out as described at updateBannerPos.
     */
    static int banner_pos_ = 0;
    
    static String interstitial_id_ = null;
    static InterstitialAd interstitial_ = null;
    static boolean interstitial_ready_ = false;
    
    public static void setTestDevice(String device_id) {
        test_device_id_ = device_id;
    }
    
    /**
     * Each load gets a fresh request, so a test device set later applies to the next load only.
     */
    static AdRequest newAdRequest() {
        AdRequest.Builder b = new AdRequest.Builder();

        if (test_device_id_ != null) {
            b.addTestDevice(test_device_id_);
        }

        return b.build();
    }
    
    public static void setBannerId(String banner_id) {
        banner_id_ = banner_id;
    }
    
    /**
     * Sizes 2 and 3 map to SMART_BANNER and every other value maps to BANNER. The choice only
     * affects a banner that showBanner has not created yet.
     */
    public static void setBannerSize(int size) {
        switch (size) {
        case 2: case 3:
            banner_size_ = AdSize.SMART_BANNER;
            break;
        default:
            banner_size_ = AdSize.BANNER;
            break;
        }
    }

    // Positions 0-2 are along the top, 3-5 along the bottom; within a row: center, left, right.
    public static void updateBannerPos() {
        // A new params object is built on every call, so alignment rules from an earlier position
        // do not carry over.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        
        lp.addRule(banner_pos_ < 3 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);

        // For example, pos 4 is bottom-aligned because 4 is not below 3, and left-aligned because
        // 4 % 3 = 1.
        switch (banner_pos_ % 3) {
        case 1:
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            break;
        case 2:
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
        default:
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        
        // Needs banner_ to exist and must run on the UI thread, which both of its callers ensure.
        banner_.setLayoutParams(lp);
    }
    
    /**
     * The position is always stored. It is applied now only if a banner exists; otherwise
     * showBanner applies it when it creates the banner.
     */
    public static void setBannerPos(int pos) {
        banner_pos_ = pos;
        if (banner_ != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    updateBannerPos();
                }
            });
        }
    }
    
    public static void showBanner() {
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The first call builds the banner inside a full-screen RelativeLayout laid over
                // the activity content. Later calls only make the existing banner visible again.
                if (banner_ == null) {
                    banner_ = new AdView(activity);
                    banner_.setAdUnitId(banner_id_);
                    banner_.setAdSize(banner_size_);
                    
                    layout_ = new RelativeLayout(activity);
                    layout_.addView(banner_);
                    
                    activity.addContentView(layout_, new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, 
                            LayoutParams.MATCH_PARENT));
                
                    banner_.loadAd(Ads.newAdRequest());
                    updateBannerPos();
                } else {
                    banner_.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    public static void hideBanner() {
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (banner_ != null) {
                    // GONE keeps the view and its loaded ad, so showBanner can reveal it without
                    // reloading.
                    banner_.setVisibility(View.GONE);
                }
            }
        });
    }
    
    public static void setInterstitialId(String interstitial_id) {
        interstitial_id_ = interstitial_id;
    }
    
    /**
     * Creates and loads an ad only when none exists. A failed load clears interstitial_, so the
     * next call starts over.
     */
    public static void preloadInterstitial() {
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (interstitial_ == null) {
                    interstitial_ = new InterstitialAd(activity);
                    interstitial_.setAdUnitId(interstitial_id_);
                    interstitial_.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            interstitial_ready_ = true;
                        }

                        public void onAdClosed() {
                            interstitial_ready_ = false;
                            // After a close the same object loads a new ad right away, and it
                            // stays not ready until onAdLoaded fires.
                            interstitial_.loadAd(Ads.newAdRequest());
                            UnityPlayer.UnitySendMessage(Ads.GAMEOBJECT_NAME, "OnInterstitialClosed", "");
                        }
                        
                        public void onAdFailedToLoad(int errorCode) {
                            interstitial_ = null;
                        }
                    });

                    interstitial_ready_ = false;
                    interstitial_.loadAd(Ads.newAdRequest());
                }
            }
        });
    }
    
    /**
     * Returns true only when a loaded ad exists and its show has been posted. With no ad object it
     * starts a preload and returns false, and while an ad is still loading it returns false and
     * does nothing.
     */
    public static boolean showInterstitial() {
        boolean show = false;
        
        if (interstitial_ == null) {
            preloadInterstitial();
        } else if (interstitial_ready_) {
            final Activity activity = UnityPlayer.currentActivity;

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    interstitial_.show();
                }
            });
            
            show = true;
        }
    
        return show;
    }
}
