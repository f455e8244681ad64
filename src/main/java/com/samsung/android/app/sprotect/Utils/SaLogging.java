/*
 * Wraps the analytics SDK with static helpers that send screen-view, event, setting and
 * setting-preference logs, plus a bounded in-memory queue for logs built now and sent later. Each
 * helper builds a map with LogBuilders and hands it to SamsungAnalytics.getInstance(); most catch
 * and log any exception so a logging failure does not reach the caller, but the String and Set
 * setting variants and both sendSAPrefLog overloads let exceptions propagate. The screen and event
 * ID constants are what callers such as NotificationUtils pass in. saveLogs fills savedLogs up to
 * MAX_SAVED_LOGS and sendSavedLogs drains it; nothing in this class calls either by itself.
 */
package com.samsung.android.app.sprotect.Utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.util.SemLog;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SaLogging {

    public static final String LOGS_VERSION = "1.0";
    private static final String TAG = "SProtect";

    public static final String TRACKING_ID = "YOUR_TRACKING_ID";
    public static final boolean SUPPORT_SAMSUNG_ANALYTICS = true;

    /**
     * Screen IDs go into setScreenView and event IDs into setEventName exactly as written, so
     * changing a value changes what is recorded for that screen or event.
     */
    public static final String SID_SPROTECT_TURN_ON_SECURE_WIFI_NOTIFICATION_SCREEN = "001";
    public static final String SID_SPROTECT_AFTER_TURN_ON_SECURE_WIFI_NOTIFICATION_SCREEN = "010";
    public static final String SID_SPROTECT_DISCLAIMER_SCREEN = "002";
    public static final String SID_SPROTECT_SECURE_WIFI_OFF_SETTING_SCREEN = "301";
    public static final String SID_SPROTECT_SECURE_WIFI_ON_SETTING_SCREEN = "302";
    public static final String SID_SPROTECT_SECURE_WIFI_CONNCTED_DEVICE_SETTING_SCREEN = "303";
    public static final String SID_SPROTECT_DASHBOARD_SCREEN = "101";


    public static final String EID_SPROTECT_HOME_SCREEN_ICON_CLICKED = "1001";
    public static final String EID_SPROTECT_LOCK_SETTNGS_CLICKED = "1002";
    public static final String EID_SPROTECT_LOCK_ENABLE_BUTTON_CLICKED = "1003";
    public static final String EID_SPROTECT_SECURE_WIFI_SETTING_CLICKED = "1004";
    public static final String EID_SPROTECT_SECURE_WIFI_ENABLE_BUTTON_CLICKED = "1005";
    public static final String EID_SPROTECT_DISCLAIMER_AGREE_BUTTON = "1026";
    public static final String EID_SPROTECT_DISCLAIMER_CANCEL_BUTTON = "1027";
    public static final String EID_SPROTECT_TURN_ON_BUTTON_SECURE_WI_FI_SETTING_PAGE = "1025";
    public static final String EID_SPROTECT_SECURE_WIFI_POPUP_ADD_BUTTON = "1028";
    public static final String EID_SPROTECT_SECURE_WIFI_POPUP_CANCEL_BUTTON = "1029";
    public static final String EID_SPROTECT_SECURE_WIFI_ON_EXTEND_TIME_BUTTON = "1030";
    public static final String EID_SPROTECT_SECURE_WIFI_ON_DETAILS_BUTTON = "1031";
    public static final String EID_SPROTECT_WIFI_ONOFF_TOGGLE = "1032";
    public static final String EID_SPROTECT_SECURE_WIFI_TOGGLE_BUTTON = "1033";
    public static final String EID_SPROTECT_SECURE_FOLDER_TOGGLE = "1034";
    public static final String EID_SPROTECT_SECURE_WIFI_EXTEND_TIME_CANCEL_BUTTON = "1035";
    public static final String EID_SPROTECT_SECURE_WIFI_EXTEND_TIME_EXTEND_BUTTON = "1036";
    public static final String EID_SPROTECT_SECURE_WIFI_OFF_POPUP_DETAILS_BUTTON = "1037";
    public static final String EID_SPROTECT_SECURE_WIFI_OFF_POPUP_ENABLE_BUTTON = "1038";
    public static final String EID_SPROTECT_SECURE_WIFI_NETWORKS_ADD_BUTTON = "1039";
    public static final String EID_SPROTECT_SECURE_WIFI_FORGET = "1040";
    public static final String EID_SPROTECT_SECURE_WIFI_DISCONNECT = "1041";

    private static final Map<String, String> map = new HashMap<>();

    /**
     * HashMap.get returns null for a name with no entry, so callers must handle a null result.
     */
    public static String getEventID(String pfName) {
        return map.get(pfName);
    }

    /**
     * Sends every queued log in insertion order, then empties the list and resets the count so
     * saveLogs accepts another 100. There is no try/catch, so an exception from sendLog reaches
     * the caller before the clear runs and the queue keeps all its entries.
     */
    public static void sendSavedLogs() {
        if (mCurrentSavedCount == 0)
            return;

        for (Map<String, String> log : savedLogs) {
            SamsungAnalytics.getInstance().sendLog(log);
        }
        savedLogs.clear();
        mCurrentSavedCount = 0;

    }

    /**
     * savedLogs and mCurrentSavedCount change together: saveLogs adds one to both and
     * sendSavedLogs clears both, so the count matches the list size.
     */
    private static ArrayList<Map<String, String>> savedLogs = new ArrayList<>();
    private static int MAX_SAVED_LOGS = 100;
    private static int mCurrentSavedCount = 0;

    public static void saveLogs(Map<String, String> log) {
        // Counts 0 through 99 are accepted. That keeps 100 logs before further ones are dropped
        // with only a debug line.
        if (mCurrentSavedCount >= MAX_SAVED_LOGS) {
            Log.d(TAG, "Max count reached");
            return;
        }
        savedLogs.add(log);
        mCurrentSavedCount++;
    }

    /**
     * Builds the screen-view map without sending it, so it can be queued with saveLogs and sent
     * later by sendSavedLogs.
     */
    public static Map<String, String> getSAViewFlowBuilder(String screenId) {
        LogBuilders.ScreenViewBuilder builder = new LogBuilders.ScreenViewBuilder()
                .setScreenView(screenId);
        return builder.build();
    }

    /**
     * Same as getSAViewFlowBuilder but for an event; nothing is sent and the IDs are not validated
     * here.
     */
    public static Map<String, String> getSAEventBuilder(String screenId, String eventId) {
        LogBuilders.EventBuilder builder = new LogBuilders.EventBuilder()
                .setScreenView(screenId)
                .setEventName(eventId);
        return builder.build();
    }

    /**
     * Unlike the event variants this does not validate screenId; any exception from the SDK is
     * caught and only its message is logged.
     */
    public static void sendSAViewFlowLog(String screenId) {
        Log.d(TAG, "View Flow Logging : " + screenId);
        try {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.ScreenViewBuilder()
                    .setScreenView(screenId).build());
        } catch (Exception e) {
            Log.d(TAG, "sendSAViewFlowLog1 : " + e.getMessage());
        }
    }

    /**
     * Only writes a debug line; neither screenId nor screenDetail is sent to analytics.
     */
    public static void sendSAViewFlowLog(String screenId, String screenDetail) {
        Log.d(TAG, "View Flow Logging : " + "screenId -> " + screenId + ", screenDetail -> " + screenDetail);
    }

    /**
     * The debug line is written even when validation then fails; a null or empty screen or event
     * ID drops the event with no further output. Example: ("301", "1037") is sent, while ("301",
     * "") is not.
     */
    public static void sendSAEventLog(String screenId, String eventId) {
        Log.d(TAG, "Event Logging : " + "screenId -> " + screenId + ", eventName -> " + eventId);
        try {
            if (!isValidParameter(screenId, eventId)) {
                return;
            }
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                    .setScreenView(screenId)
                    .setEventName(eventId).build());
        } catch (Exception e) {
            SemLog.w(TAG, "err" + e);
        }
    }

    /**
     * Here detail must also be non-empty; it is sent as a custom dimension under the key "det"
     * built by makeDetail.
     */
    public static void sendSAEventLog(String screenId, String eventId, String detail) {
        Log.d(TAG, "Event Logging : " + "screenId -> " + screenId + ", eventName -> " + eventId + ", detail -> " + detail);
        try {
            if (!isValidParameter(screenId, eventId, detail)) {
                return;
            }
            LogBuilders.EventBuilder builder = new LogBuilders.EventBuilder()
                    .setScreenView(screenId)
                    .setEventName(eventId).setDimension(makeDetail(detail));

            SamsungAnalytics.getInstance().sendLog(
                    builder.build()
            );
        } catch (Exception e) {
            Log.w(TAG, "err" + e);
        }
    }

    /**
     * No validation in this variant, so empty or null IDs are handed to the builder; any resulting
     * exception is caught and logged at debug level.
     */
    public static void sendSAEventLog(String screenId, String eventId, long value) {
        try {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                    .setScreenView(screenId)
                    .setEventName(eventId)
                    .setEventValue(value)
                    .build());
        } catch (Exception e) {
            Log.d(TAG, "sendSAEventLog3 : " + e.getMessage());
        }
    }

    /**
     * Only the three strings are validated; value is sent as given, including zero or negative
     * numbers.
     */
    public static void sendSAEventLog(String screenId, String eventId, String detail, long value) {
        try {
            if (!isValidParameter(screenId, eventId, detail)) {
                return;
            }

            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                    .setScreenView(screenId)
                    .setEventName(eventId)
                    .setEventValue(value)
                    .setDimension(makeDetail(detail))
                    .build());
        } catch (Exception e) {
            Log.d(TAG, "sendSAEventLog4 : " + e.getMessage());
        }
    }

    /**
     * Sends the event with prefVal as its value, then a setting log where only 1 counts as true; 0
     * and 2 both become false. Both sends share one try, so if the first throws the setting log is
     * skipped.
     */
    public static void sendSAEventSettingLog(String screenId, String eventId, String pref, long prefVal) {
        Log.d(TAG, "Even Setting Logging : " + "screenId -> " + screenId + ", eventName -> " + eventId);
        Log.d(TAG, "Even Setting Logging : " + "key -> " + pref + ", value -> " + prefVal);
        try {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                    .setScreenView(screenId)
                    .setEventName(eventId)
                    .setEventValue(prefVal)
                    .build());

            sendSASettingLog(pref, prefVal == 1);
        } catch (Exception e) {
            Log.d(TAG, "sendSAEventSettingLog : " + e.getMessage());
        }
    }

    /**
     * prefVal is a boxed Boolean; the debug lines accept null, but unboxing it inside the try
     * throws NullPointerException, which the catch logs, so neither log is sent. true becomes
     * event value 1 and preference "ON", false becomes 0 and "OFF".
     */
    public static void sendSAEventPrefLog(String screenId, String eventId, String pref, Boolean prefVal) {
        Log.d(TAG, "Even Pref Logging : " + "screenId -> " + screenId + ", eventName -> " + eventId);
        Log.d(TAG, "Even Pref Logging : " + "pref -> " + pref + ", value -> " + prefVal);
        try {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                    .setScreenView(screenId)
                    .setEventName(eventId)
                    .setEventValue(prefVal ? 1 : 0)
                    .build());

            sendSAPrefLog(pref, prefVal ? "ON" : "OFF");
        } catch (Exception e) {
            Log.d(TAG, "sendSAEventPrefLog : " + e.getMessage());
        }
    }

    /**
     * Always sends the same fixed message; no detail from the caller is included.
     */
    public static void sendSAExceptionLog() {
        try {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.ExceptionBuilder().setMessage("null exception").build());
        } catch (Exception e) {
            Log.d(TAG, "sendSAExceptionLog : " + e.getMessage());
        }
    }

    /**
     * Registers the preference with registerSettingPref instead of sending a log; there is no
     * catch, so SDK exceptions reach the caller.
     */
    public static void sendSAPrefLog(String pref, String prefval) {
        LogBuilders.SettingPrefBuilder sPrefBuilder = new LogBuilders.SettingPrefBuilder();
        sPrefBuilder.addKey(pref, prefval);
        SamsungAnalytics.getInstance().registerSettingPref(sPrefBuilder.build());
    }

    /**
     * Pairs keys and values by index over prefs; if prefsvals is shorter, get throws
     * IndexOutOfBoundsException before anything is registered, and extra values beyond prefs are
     * ignored.
     */
    public static void sendSAPrefLog(ArrayList<String> prefs, ArrayList<String> prefsvals) {
        LogBuilders.SettingPrefBuilder sPrefBuilder = new LogBuilders.SettingPrefBuilder();
        for (int i = 0; i < prefs.size(); i++) {
            sPrefBuilder.addKey(prefs.get(i), prefsvals.get(i));
        }
        SamsungAnalytics.getInstance().registerSettingPref(sPrefBuilder.build());
    }

    /**
     * The boolean and float variants catch SDK exceptions; the String and Set variants below do
     * not.
     */
    public static void sendSASettingLog(String key, boolean value) {
        Log.d(TAG, "Setting Logging : " + "key -> " + key + ", value -> " + value);
        try {
            LogBuilders.SettingBuilder settingBuilder = new LogBuilders.SettingBuilder();
            settingBuilder.set(key, value);
            SamsungAnalytics.getInstance().sendLog(settingBuilder.build());
        } catch (Exception e) {
            Log.d(TAG, "sendSASettingLog b : " + e.getMessage());
        }
    }

    public static void sendSASettingLog(String key, float value) {
        try {
            LogBuilders.SettingBuilder settingBuilder = new LogBuilders.SettingBuilder();
            settingBuilder.set(key, value);
            SamsungAnalytics.getInstance().sendLog(settingBuilder.build());
        } catch (Exception e) {
            Log.d(TAG, "sendSASettingLog f : " + e.getMessage());
        }
    }

    public static void sendSASettingLog(String key, String value) {
        LogBuilders.SettingBuilder settingBuilder = new LogBuilders.SettingBuilder();
        settingBuilder.set(key, value);
        SamsungAnalytics.getInstance().sendLog(settingBuilder.build());
    }

    public static void sendSASettingLog(String key, Set<String> value) {
        LogBuilders.SettingBuilder settingBuilder = new LogBuilders.SettingBuilder();
        settingBuilder.set(key, value);
        SamsungAnalytics.getInstance().sendLog(settingBuilder.build());
    }

    @NonNull
    private static Map<String, String> makeDetail(String detail) {
        Map<String, String> customDimen = new HashMap<>();
        customDimen.put("det", detail);
        return customDimen;
    }

    /**
     * TextUtils.isEmpty treats null as empty, so any null or zero-length value makes the result
     * false; the loop checks every value without returning early, and with no values at all it
     * returns true.
     */
    private static boolean isValidParameter(String... values) {
        boolean valid = true;
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                valid = false;
            }
        }
        return valid;
    }

}
