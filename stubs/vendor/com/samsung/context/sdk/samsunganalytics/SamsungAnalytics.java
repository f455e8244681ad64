// Stand-in for the vendor's analytics SDK (not served anywhere reachable). There is no collection
// server: each log it is given is written to android.util.Log under the tag "SamsungAnalytics".
package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class SamsungAnalytics {
    private static final String TAG = "SamsungAnalytics";
    private static final SamsungAnalytics INSTANCE = new SamsungAnalytics();

    private Configuration configuration;

    public static void setConfiguration(Application application, Configuration configuration) {
        INSTANCE.configuration = configuration;
        Log.i(TAG, "configured " + configuration.trackingId + " version " + configuration.version);
    }

    public static SamsungAnalytics getInstance() {
        return INSTANCE;
    }

    /**
     * Returns 0 when the log is sent, -1 when it is dropped because no configuration was set.
     */
    public int sendLog(Map<String, String> log) {
        if (configuration == null) {
            Log.w(TAG, "not configured, dropped " + log);
            return -1;
        }
        Log.i(TAG, "sendLog " + log);
        return 0;
    }

    public void registerSettingPref(Map<String, Set<String>> prefs) {
        Log.i(TAG, "registerSettingPref " + prefs);
    }
}
