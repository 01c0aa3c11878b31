// Stand-in for Google Analytics' HitBuilders (not served by any registry): builds the
// hit parameter maps that the stand-in Tracker logs.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> params = new LinkedHashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(params);
        }
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("&t", "screenview");
            return params;
        }
    }
}
