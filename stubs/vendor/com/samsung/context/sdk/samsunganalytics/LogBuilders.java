// Stand-in for the vendor's analytics SDK (not served anywhere reachable): builders of the maps
// that SamsungAnalytics.sendLog and registerSettingPref take.
package com.samsung.context.sdk.samsunganalytics;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LogBuilders {

    abstract static class Builder<T extends Builder<T>> {
        final Map<String, String> map = new LinkedHashMap<>();

        Builder(String type) {
            map.put("type", type);
        }

        @SuppressWarnings("unchecked")
        T put(String key, String value) {
            map.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(map);
        }
    }

    public static class ScreenViewBuilder extends Builder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screen");
        }

        public ScreenViewBuilder setScreenView(String screenId) {
            return put("screen", screenId);
        }
    }

    public static class EventBuilder extends Builder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setScreenView(String screenId) {
            return put("screen", screenId);
        }

        public EventBuilder setEventName(String eventId) {
            return put("event", eventId);
        }

        public EventBuilder setEventValue(long value) {
            return put("value", String.valueOf(value));
        }

        /**
         * Each custom dimension becomes an entry of the log.
         */
        public EventBuilder setDimension(Map<String, String> dimensions) {
            map.putAll(dimensions);
            return this;
        }
    }

    public static class ExceptionBuilder extends Builder<ExceptionBuilder> {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setMessage(String message) {
            return put("message", message);
        }
    }

    public static class SettingBuilder extends Builder<SettingBuilder> {
        public SettingBuilder() {
            super("setting");
        }

        public SettingBuilder set(String key, boolean value) {
            return put(key, String.valueOf(value));
        }

        public SettingBuilder set(String key, float value) {
            return put(key, String.valueOf(value));
        }

        public SettingBuilder set(String key, String value) {
            return put(key, value);
        }

        public SettingBuilder set(String key, Set<String> value) {
            return put(key, String.join(",", value));
        }
    }

    public static class SettingPrefBuilder {
        private final Map<String, Set<String>> prefs = new LinkedHashMap<>();

        /**
         * A preference file may take several keys; here the app names the key and its value.
         */
        public SettingPrefBuilder addKey(String pref, String key) {
            Set<String> keys = prefs.get(pref);
            if (keys == null) {
                keys = new HashSet<>();
                prefs.put(pref, keys);
            }
            keys.add(key);
            return this;
        }

        public Map<String, Set<String>> build() {
            return new LinkedHashMap<>(prefs);
        }
    }
}
