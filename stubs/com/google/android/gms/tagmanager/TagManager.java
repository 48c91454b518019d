// Stand-in for Google Tag Manager: with no server here, a container is the app's default container,
// a raw JSON resource (an empty one for id 0).
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * getInstance returns a new manager on every call, unlike the real TagManager, which keeps one per
 * process.
 */
public class TagManager {
    final Context context;

    TagManager(Context context) {
        this.context = context;
    }

    public static TagManager getInstance(Context context) {
        return new TagManager(context);
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(
            final String containerId, final int defaultContainerResourceId) {
        return new PendingResult<ContainerHolder>() {
            public ContainerHolder await() {
                String json = "{}";
                if (defaultContainerResourceId != 0) {
                    json = new Scanner(context.getResources().openRawResource(defaultContainerResourceId))
                            .useDelimiter("\\A").next();
                }
                Log.i("TagManager", "container " + containerId + " " + json);
                try {
                    return new ContainerHolder(new Container(new JSONObject(json)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
