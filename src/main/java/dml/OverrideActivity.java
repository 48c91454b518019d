/*
 * An activity that gives billing results to IAP's helper first. A result with another request
 * code, with no helper bound, or that the helper does not handle goes to the normal Unity activity
 * handling.
 */
package dml;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

public class OverrideActivity extends UnityPlayerActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != IAP.REQUEST_CODE 
                || IAP.helper == null 
                || !IAP.helper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
