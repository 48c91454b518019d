// Stand-in for Google Tag Manager's container: values by key, "", false or 0 when missing.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    final JSONObject values;

    Container(JSONObject values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.optString(key);
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key);
    }

    public long getLong(String key) {
        return values.optLong(key);
    }

    public double getDouble(String key) {
        return values.optDouble(key, 0);
    }
}
