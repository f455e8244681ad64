/*
 * Keeps the secure Wi-Fi switch state and its agreement flag in system settings, using the
 * Settings.Secure table when isSSecureDownloadable is true and Settings.System otherwise, so every
 * reader and writer of a key must make the same choice. It also reports Wi-Fi and Wi-Fi Direct
 * status, stores three risk event counts in a private preferences file, and sends usage log
 * broadcasts when the device's survey mode feature is on.
 */
package com.samsung.android.app.sprotect.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;

public class SecureWifiUtils {

    /**
     * The three states stored under SPROTECT_SECURE_WIFI_KEY. If another integer is stored,
     * getSecureWifiState returns it unchanged, and isSecureWifiEnabled, isSecureWifiInitializing
     * and isSecureWifiDisabled then all return false.
     */
    public static final int SECURE_WIFI_OFF = 0;
    public static final int SECURE_WIFI_ON = 1;
    public static final int SECURE_WIFI_INITIALIZING = 2;
    public static final String SPROTECT_SECURE_WIFI_KEY = "covert_on";
    private static final String SHOW_BUTTON_BACKGROUND = "show_button_background";
    private static final String SPROTECT_WIFI_EULA_AGREEMENT = "wifi_eula_agreement";
    private static final String SECURE_WIFI_EVENTS_SHARED_PREF = "SecureWIFISharedPref";
    private static final String PREF_HIGH_RISK_EVENT_COUNT_KEY = "high";
    private static final String PREF_MEDIUM_RISK_EVENT_COUNT_KEY = "medium";
    private static final String PREF_TOTAL_RISK_EVENT_COUNT_KEY = "total";

    /**
     * Only a stored 1 counts as agreed. A missing key reads as 0, so a fresh device reports false.
     */
    public static boolean isWifiEulaAgreed(Context context) {
        boolean isAgree;
        if (Utils.isSSecureDownloadable()) {
            isAgree = 1 == Settings.Secure.getInt(context.getContentResolver(), SPROTECT_WIFI_EULA_AGREEMENT, 0);
        } else {
            isAgree = 1 == Settings.System.getInt(context.getContentResolver(), SPROTECT_WIFI_EULA_AGREEMENT, 0);
        }
        return isAgree;
    }

    /**
     * Writes 1 only, and no method here writes 0, so agreement is never withdrawn through this
     * class. The log line reads the value back through the same table choice to confirm the write.
     */
    public static void setWifiEulaAgreed(Context context) {
        if (Utils.isSSecureDownloadable()) {
            Settings.Secure.putInt(context.getContentResolver(), SPROTECT_WIFI_EULA_AGREEMENT, 1);
        } else {
            Settings.System.putInt(context.getContentResolver(), SPROTECT_WIFI_EULA_AGREEMENT, 1);
        }
        Log.d("SecureWifiPopupActivity", "Setting true " + isWifiEulaAgreed(context));
    }

    /**
     * A missing key yields 0, which equals SECURE_WIFI_OFF, so an unset device reports the feature
     * as off.
     */
    public static int getSecureWifiState(Context context) {
        int secureWifiState;
        if (Utils.isSSecureDownloadable()) {
            secureWifiState = Settings.Secure.getInt(context.getContentResolver(), SPROTECT_SECURE_WIFI_KEY, 0);
        } else {
            secureWifiState = Settings.System.getInt(context.getContentResolver(), SPROTECT_SECURE_WIFI_KEY, 0);
        }
        return secureWifiState;
    }

    public static void setSecureWifiState(Context context, int secureWifiState) {
        if (Utils.isSSecureDownloadable()) {
            Settings.Secure.putInt(context.getContentResolver(), SPROTECT_SECURE_WIFI_KEY, secureWifiState);
        } else {
            Settings.System.putInt(context.getContentResolver(), SPROTECT_SECURE_WIFI_KEY, secureWifiState);
        }
    }

    /**
     * Names the same table and key that getSecureWifiState reads, so a content observer registered
     * on this URI is notified of writes made by setSecureWifiState.
     */
    public static Uri getSecureWifiKeyURI() {
        Uri uri;
        if (Utils.isSSecureDownloadable()) {
            uri = Settings.Secure.getUriFor(SPROTECT_SECURE_WIFI_KEY);
        } else {
            uri = Settings.System.getUriFor(SPROTECT_SECURE_WIFI_KEY);
        }
        return uri;
    }

    /**
     * Always read from Settings.System, whatever isSSecureDownloadable returns, and only a stored
     * 1 counts as on.
     */
    public static boolean isEnableShowBtnBg(Context context) {
        return 1 == Settings.System.getInt(context.getContentResolver(), SHOW_BUTTON_BACKGROUND, 0);
    }

    /**
     * Uses the application context to get the connectivity service. Returns false when there is no
     * active network, when the active network is not Wi-Fi, or when it is Wi-Fi but not yet
     * connected.
     */
    public static boolean isWifiConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected();
    }

    /**
     * Reports whether the Wi-Fi radio is switched on, which can be true while isWifiConnected is
     * false.
     */
    public static boolean isWifiEnabled(Context mContext) {
        WifiManager mManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return mManager.isWifiEnabled();
    }

    public static boolean isSecureWifiEnabled(Context context) {
        return getSecureWifiState(context) == SECURE_WIFI_ON;
    }

    public static boolean isSecureWifiInitializing(Context context) {
        return getSecureWifiState(context) == SECURE_WIFI_INITIALIZING;
    }

    public static boolean isSecureWifiDisabled(Context context) {
        return getSecureWifiState(context) == SECURE_WIFI_OFF;
    }

    /**
     * The three counts go through one editor and one apply, so one call replaces them as a set.
     * Apply writes to disk asynchronously while updating the in-memory values at once.
     */
    public static void saveSecureWifiRequest(Context mContext, Long high, Long medium, Long total) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(SECURE_WIFI_EVENTS_SHARED_PREF, mContext.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putLong(PREF_HIGH_RISK_EVENT_COUNT_KEY, high);
        mEditor.putLong(PREF_MEDIUM_RISK_EVENT_COUNT_KEY, medium);
        mEditor.putLong(PREF_TOTAL_RISK_EVENT_COUNT_KEY, total);
        mEditor.apply();
    }

    /**
     * Returns 0 until saveSecureWifiRequest has stored a value; the medium and total getters below
     * use the same default.
     */
    public static Long getHighRiskCount(Context mContext) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(SECURE_WIFI_EVENTS_SHARED_PREF, mContext.MODE_PRIVATE);
        return mPrefs.getLong(PREF_HIGH_RISK_EVENT_COUNT_KEY, 0);
    }

    public static Long getMediumRiskCount(Context mContext) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(SECURE_WIFI_EVENTS_SHARED_PREF, mContext.MODE_PRIVATE);
        return mPrefs.getLong(PREF_MEDIUM_RISK_EVENT_COUNT_KEY, 0);
    }

    public static Long getTotalRiskCount(Context mContext) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(SECURE_WIFI_EVENTS_SHARED_PREF, mContext.MODE_PRIVATE);
        return mPrefs.getLong(PREF_TOTAL_RISK_EVENT_COUNT_KEY, 0);
    }

    /**
     * Returns at once for a null context. Nothing is sent unless the survey mode floating feature
     * flag is true, and "extra" is put only when BigDataKey is non-null. setPackage limits
     * delivery to the logging package named in Constants.
     */
    public static void insertAppLog(String CoverageKey, long value, String BigDataKey, Context mContext) {
        if (mContext == null) {
            return;
        }
        boolean ProductLifeLoging = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
        if (ProductLifeLoging) {
            ContentValues cv = new ContentValues();
            cv.put("app_id", mContext.getPackageName());
            cv.put("feature", CoverageKey);
            cv.put("value", value);
            if (BigDataKey != null) {
                cv.put("extra", BigDataKey);
            }
            Intent insertLogIntent = new Intent();
            insertLogIntent.setAction(Constants.APP_FEATURE_INTENT_ACTION_GENERAL);
            insertLogIntent.putExtra("data", cv);
            insertLogIntent.setPackage(Constants.APP_FEATURE_PACKAGE_NAME);
            mContext.sendBroadcast(insertLogIntent);
        }
    }

    /**
     * Both Wi-Fi Direct checks call platform-specific methods on WifiP2pManager and fetch the
     * service again on every call.
     */
    public static boolean isWifiP2pEnabled(Context mContext) {
        WifiP2pManager mWifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        return mWifiP2pManager.semIsWifiP2pEnabled();
    }

    public static boolean isWifiP2pConnected(Context mContext) {
        WifiP2pManager mWifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        return mWifiP2pManager.semIsWifiP2pConnected();
    }
}
