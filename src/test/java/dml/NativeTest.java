/*
 * Checks single calls of the Native bridge against Robolectric's shadows: the activity Unity sees,
 * the passing on of activity results, the Google Play services check, toast, vibration, version,
 * language and the share chooser.
 */
package dml;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    /**
     * A field initializer, so each test method gets a newly launched activity, because JUnit
     * creates one instance per test.
     */
    OverrideActivity activity = UnityExample.launch();

    @Test
    public void launchSetsActivityAndOtherResultsGoToUnity() {
        assertSame(activity, UnityPlayer.currentActivity);
        // A request code that no billing flow claims is expected to reach Unity as an
        // onActivityResult line.
        activity.onActivityResult(7, 0, null);
        assertEquals(Arrays.asList("onActivityResult 7 0"), UnityExample.unity());
    }

    @Test
    public void checkGooglePlayShowsDialogOnlyWhenMissing() {
        // The package manager starts without com.google.android.gms, so a dialog is expected; once
        // the package is added, none is.
        Native.checkGooglePlay();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Reset so the second check is judged only by the dialogs it shows.
        ShadowAlertDialog.reset();
        shadowOf(activity.getPackageManager()).addPackage("com.google.android.gms");
        Native.checkGooglePlay();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void toastVibrateVersionAndLanguage() {
        Native.toast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        Native.vibrate();
        // The shadow records the length of the last vibration, which is expected to be 500 ms.
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("1.0", Native.getVersionString());
        assertEquals("en", Native.getSystemLanguage());
    }

    @Test
    public void shareTextOpensChooser() {
        Native.shareText("text", "subject", "label");
        // The chooser wraps the send intent in EXTRA_INTENT and carries the label as its title.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("label", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", send.getType());
        assertEquals("subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
