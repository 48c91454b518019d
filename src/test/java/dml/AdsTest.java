/*
 * Robolectric tests of the Ads bridge, driven as a game would call it: a banner shown over the
 * activity, moved, hidden and shown again; an interstitial that loads, shows, closes and reloads;
 * and an interstitial load that fails. setUp launches the activity and clears Ads.banner_ and
 * Ads.interstitial_, since these static fields would otherwise carry over between tests.
 */
package dml;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void setUp() {
        UnityExample.launch();
        Ads.banner_ = null;
        Ads.interstitial_ = null;
    }

    /**
     * getRules() holds 0 for a rule that is not set, so this is true only when both the vertical
     * and the horizontal anchor are on the banner.
     */
    static boolean rules(int vertical, int horizontal) {
        int[] rules = ((RelativeLayout.LayoutParams) Ads.banner_.getLayoutParams()).getRules();
        return rules[vertical] != 0 && rules[horizontal] != 0;
    }

    @Test
    public void bannerInOverlayPlacedHiddenAndShown() throws Exception {
        Ads.setTestDevice("device");
        Ads.setBannerId("banner");
        // Position 5 is expected to anchor the banner bottom right, and position 1 top left.
        Ads.setBannerPos(5);
        Ads.showBanner();
        assertTrue(UnityExample.await("load banner, test devices [device]"));
        assertSame(Ads.layout_, Ads.banner_.getParent());
        assertNotNull(Ads.layout_.getParent());
        assertTrue(rules(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT));
        // Called from another thread, and then the main looper is idled, so the test expects the
        // move to be posted to the main thread rather than applied on the caller's thread.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> Ads.setBannerPos(1)).get();
        ShadowLooper.idleMainLooper();
        assertTrue(rules(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT));
        Ads.hideBanner();
        assertEquals(View.GONE, Ads.banner_.getVisibility());
        Ads.showBanner();
        assertEquals(View.VISIBLE, Ads.banner_.getVisibility());
        // One Ads log line in all: the second showBanner only makes the existing banner visible
        // again, with no new load.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }

    @Test
    public void interstitialShowsWhenLoadedAndReloadsOnClose() throws Exception {
        Ads.setInterstitialId("inter");
        // False because the load has not finished yet.
        assertFalse(Ads.showInterstitial());
        assertTrue(UnityExample.await("load inter"));
        assertTrue(Ads.showInterstitial());
        assertTrue(UnityExample.await("OnInterstitialClosed"));
        assertEquals(Arrays.asList("DML_ADS.OnInterstitialClosed()"), UnityExample.unity());
        assertEquals(3, ShadowLog.getLogsForTag("Ads").size()); // load, show, load again
        assertTrue(Ads.interstitial_ready_);
    }

    @Test
    public void failedLoadDropsInterstitial() {
        Ads.setInterstitialId(null);
        Ads.preloadInterstitial();
        ShadowLooper.idleMainLooper();
        assertNull(Ads.interstitial_);
    }
}
