/*
 * Loads a Google Tag Manager container for Unity and reads typed values from it. openContainer
 * asks TagManager for the named container, with the bundled res/raw/tm resource as the default,
 * and wraps the pending result. On first use, each getter waits for the holder, caches it and
 * reads the key from its container.
 */
package dml;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.unity3d.player.UnityPlayer;

public class TM {
    static final String TAG = "dml.tm";

    /**
     * When null, the getters return "", false or 0 without touching Tag Manager.
     */
    PendingResult<ContainerHolder> pending;
    /**
     * Stays null until the first getter waits on pending, and is reused after that.
     */
    ContainerHolder holder;

    TM(PendingResult<ContainerHolder> pending) {
        this.pending = pending;
    }
    
    public static TM openContainer(String container_id) {
        PendingResult<ContainerHolder> pending;

        Activity activity = UnityPlayer.currentActivity;
        TagManager tm = TagManager.getInstance(activity);
        // getIdentifier returns 0 when there is no such resource. A warning is logged, but the
        // load is still requested with 0.
        int default_container_id = activity.getResources().getIdentifier(
                "tm", 
                "raw", 
                activity.getPackageName());
        
        if (default_container_id == 0) {
            Log.w(TM.TAG, "no default container (res/raw/tm) found");
        }

        pending = tm.loadContainerPreferNonDefault(container_id, default_container_id);
        
        // Callers get null instead of a TM when TagManager returns no pending result.
        return pending == null ? null : new TM(pending);
    }
    
    public String getString(String key) {
        String result;
        
        if (pending == null) {
            result = "";
        } else {
            if (holder == null) {
                // await blocks the calling thread until the container is ready. Only the first
                // getter call waits.
                holder = pending.await();
            }

            result = holder.getContainer().getString(key);
        }

        return result;
    }
    
    public boolean getBoolean(String key) {
        boolean result;
        
        if (pending == null) {
            result = false;
        } else {
            if (holder == null) {
                holder = pending.await();
            }

            result = holder.getContainer().getBoolean(key);
        }

        return result;
    }
    
    public long getLong(String key) {
        long result;
        
        if (pending == null) {
            result = 0;
        } else {
            if (holder == null) {
                holder = pending.await();
            }

            result = holder.getContainer().getLong(key);
        }

        return result;
    }
    
    public double getDouble(String key) {
        double result;
        
        if (pending == null) {
            result = 0;
        } else {
            if (holder == null) {
                holder = pending.await();
            }

            result = holder.getContainer().getDouble(key);
        }

        return result;
    }
}
