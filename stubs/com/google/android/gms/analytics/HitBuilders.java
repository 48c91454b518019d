// Stand-in for Google Analytics' hit builders: a hit is a map of its fields.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields here use plain names; the real builders key them as &t, &ec, &ea and &el.
 */
public class HitBuilders {
    static Map<String, String> hit(String type) {
        Map<String, String> hit = new LinkedHashMap<String, String>();
        hit.put("type", type);
        return hit;
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            return hit("appview");
        }
    }

    public static class EventBuilder {
        final Map<String, String> hit = hit("event");

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }
}
