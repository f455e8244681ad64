/*
 * Static helpers shared across the app. They read and write app lock, power saving and data
 * compression flags in system settings, query and change whether packages are installed and
 * enabled, and send a widget update broadcast. They also launch store pages and keep int values in
 * one private preferences file. That file holds the badge count and the server and card version
 * codes; the update card writes the server code into the card code. isSSecureDownloadable decides
 * which settings table SecureWifiUtils uses.
 */
package com.samsung.android.app.sprotect.Utils;

import android.app.Activity;
import android.app.SemStatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.opera.max.global.sdk.OperaMaxClient;
import com.opera.max.global.sdk.modes.MaxMode;
import com.samsung.android.feature.SemCscFeature;

import java.text.NumberFormat;
import java.util.Calendar;

public class Utils {

    public static final String DEVICE_FEATURE_STATUS_ONOFF = "com.samsung.android.yuva_feature.device_feature_status_onoff";
    public static final String YUVA_FEATURE_DATA_UPDATE_INTENT = "com.samsung.android.yuva_feature.update_data";
    public static final String EXTRA_FEATURE_KEY = "com.samsung.android.yuva_feature.key";
    public static final String YUVA_FEATURE_EXTRA_VALUE = "com.samsung.android.yuva_feature.extra_value";
    public static final String YUVA_FEATURE_EXTRA_TEXT = "com.samsung.android.yuva_feature.extra_text";
    public static final String ULTRA_POWERSAVING_MODE = "ultra_powersaving_mode";
    private static final String SAMSUNG_APPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";
    private static final String SAMSUNG_APPS_CLASS_NAME = "com.sec.android.app.samsungapps.Main";
    public static final String SPROTECT_CSC_DOWNLOADABLE_TAG = "downloadable_sprotect";
    String packageName;
    private static final String TAG = "Utils";
    /**
     * Both of these Settings.System keys must hold 1 for isUDSCompressionEnabled to return true.
     */
    private static final String UDS_DATA_COMPRESSION_STATE = "Opera_Max_State";
    private static final String UDS_STATE = "udsState";

    /**
     * Mask and value are the same flag, so only FLAG_FULLSCREEN is turned on and the other window
     * flags stay as they are.
     */
    public static void hideStatusBar(Activity act) {
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True for any orientation other than portrait, including landscape and an undefined
     * orientation.
     */
    public static boolean shouldHideStatusBar(Context mContext) {
        return !isPortraitOrientation(mContext);
    }

    /**
     * Returns 0 when no lock type has been stored.
     */
    public static int getLockType(Context mContext) {
        return Settings.Secure.getInt(mContext.getContentResolver(), Constants.APP_LOCK_LOCK_TYPE, 0);
    }

    public static void enableAppLock(Context mContext, boolean isLockOn) {
        Settings.Secure.putInt(mContext.getContentResolver(), Constants.APP_LOCK_ENABLED, isLockOn ? 1 : 0);
    }

    public static boolean isROsOrAbove() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return true;
        return false;
    }

    /**
     * Any nonzero value counts as enabled, unlike isUltraPowerSavingEnabled and
     * isUDSCompressionEnabled, which need exactly 1.
     */
    public static boolean isAppLockEnabled(Context mContext) {
        return 0 != Settings.Secure.getInt(mContext.getContentResolver(), Constants.APP_LOCK_ENABLED, 0);
    }

    private static boolean isPortraitOrientation(Context mContext) {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isUltraPowerSavingEnabled(Context mContext) {
        return 1 == Settings.System.getInt(mContext.getContentResolver(), ULTRA_POWERSAVING_MODE, 0);
    }

    public static boolean isUDSCompressionEnabled(Context mContext)
    {
        return 1 ==  Settings.System.getInt(mContext.getContentResolver(), UDS_DATA_COMPRESSION_STATE, 0)
            && 1 == Settings.System.getInt(mContext.getContentResolver(), UDS_STATE, 0);
    }

    /**
     * Replaces the first "%s" in the view's current text with the drawable, scaled so its height
     * is the line height minus 2 and its width keeps the aspect ratio. Example: a 30 by 60
     * drawable with a line height of 42 gets height 40, ratio 40/60, and width (int)(30 * 0.667) =
     * 20. If the drawable is null, the text is left unchanged.
     */
    public static void setDrawableInDescription(Context context,
        TextView txtView, int resId) {
        String text = txtView.getText().toString();
        Drawable drawable = context.getDrawable(resId);
        if (drawable != null) {
            int originalHeight = drawable.getIntrinsicHeight();
            int originalWidth = drawable.getIntrinsicWidth();
            int lineHeight = txtView.getLineHeight() - 2;
            float ratio = (float) lineHeight / originalHeight;
            int finalWidth = (int) (originalWidth * ratio);
            drawable.setBounds(0, 0, finalWidth, lineHeight);
            ImageSpan imageSpan = new ImageSpan(drawable);
            SpannableString spannableString = new SpannableString(text);
            int start = text.indexOf("%s");
            // "%s" is two characters long, so the span covers exactly the placeholder and the
            // image takes its place.
            int end = start + 2;
            spannableString.setSpan(imageSpan, start, end, 0);
            txtView.setText(spannableString);
        }
    }

    /**
     * Calendar.getInstance uses the default time zone, so this is local midnight of the current
     * day in epoch milliseconds.
     */
    public static long getStartOfTodayInMs() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Gets the status bar service by its platform name string and does nothing if the service is
     * unavailable.
     */
    public static void collapsePanels(Context context) {
        SemStatusBarManager statusBarManager = (SemStatusBarManager) context.getSystemService("sem_statusbar");
        if (statusBarManager != null) {
            statusBarManager.collapsePanels();
        }
    }

    /**
     * Sends nothing unless the package in Constants.MFI_PACKAGE is installed. A value of zero or
     * less sends a null extra value. A positive value is formatted for the default locale, so
     * 12345 becomes "12,345" in a US locale. The broadcast names no package.
     */
    public static void updateYuvaWidget(Context context, long value, String valueType, boolean isFromLocalechanged) {
        if (!isPackageInstalled(context, Constants.MFI_PACKAGE)) {
            return;
        }
        String extraValue = null;
        if (value > 0) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            extraValue = numberFormat.format(value);
        }
        Intent intent = new Intent().setAction(Utils.YUVA_FEATURE_DATA_UPDATE_INTENT);
        intent.putExtra(Utils.EXTRA_FEATURE_KEY, "ssecure");
        intent.putExtra(Utils.YUVA_FEATURE_EXTRA_VALUE, extraValue);
        intent.putExtra(Utils.YUVA_FEATURE_EXTRA_TEXT, valueType);
        intent.putExtra("extra_locale_changed", isFromLocalechanged);
        context.sendBroadcast(intent);
        Log.d(TAG, "sending mfi broadcast from S Secure extraValue:" + extraValue + " valueType:" + valueType);
    }

    /**
     * Existence is tested by asking for package info; NameNotFoundException is the only way false
     * is returned.
     */
    public static boolean isPackageInstalled(Context mContext, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "package not found exception package: " + packageName);
            return false;
        }
    }

    /**
     * Returns false both for a disabled package and for one that is not installed.
     */
    public static boolean isPackageEnabled(Context mContext, String packageName) {
        boolean enabled = false;
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            enabled = applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "package not found exception package: " + packageName);
        }
        return enabled;
    }

    /**
     * The flags argument is 0, so DONT_KILL_APP is not passed when the state changes.
     */
    public static void setPackageEnabled(Context mContext, String packageName, boolean enabled) {
        PackageManager pm = mContext.getPackageManager();
        if (enabled) {
            pm.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        } else {
            pm.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        }
    }

    /**
     * Read from Settings.System, while the lock type and enabled flag above are read from
     * Settings.Secure.
     */
    public static int getAppLockedCount(Context mContext) {
        return Settings.System.getInt(mContext.getContentResolver(),
            Constants.APP_LOCK_LOCKED_APP_COUNT, 0);
    }

    /**
     * Checked on every call: true only when the CSC feature string contains
     * SPROTECT_CSC_DOWNLOADABLE_TAG.
     */
    public static boolean isSSecureDownloadable() {
        boolean isDownloadable = false;
        if (SemCscFeature.getInstance().getString("CscFeature_Common_ConfigYuva").contains(SPROTECT_CSC_DOWNLOADABLE_TAG)) {
            isDownloadable = true;
        }
        return isDownloadable;
    }

    /**
     * Returns false when the client has no mode for WIFI_COVERT_TAG; otherwise returns that mode's
     * time limit flag.
     */
    public static boolean getTimeLimit(Context mContext) {
        boolean covertTimeLimit = false;
        Log.d(TAG, "getTimeLimit Called");

        OperaMaxClient operaMaxClient = OperaMaxClient.getInstance(mContext);
        MaxMode maxMode = operaMaxClient.getMode(MaxMode.WIFI_COVERT_TAG);
        if (null != maxMode) {
            Log.d(TAG, "getTimeLimit: " + maxMode.isTimeLimited());
            covertTimeLimit = maxMode.isTimeLimited();
        }
        return covertTimeLimit;
    }

    /**
     * Opens the store app on this app's own page, because GUID is this app's package name. The
     * resolveActivity check returns quietly when the store activity is absent, and the catch
     * covers the case where it disappears before startActivity runs.
     */
    public static void jumpToSamsungApps(Context context) {
        Intent intent = new Intent();
        intent.setClassName(SAMSUNG_APPS_PACKAGE_NAME, SAMSUNG_APPS_CLASS_NAME);
        intent.putExtra("directcall", true);
        intent.putExtra("CallerType", 1);
        intent.putExtra("GUID", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (null != intent.resolveActivity(context.getPackageManager())) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Returns the version code as a string, and "0" when the package manager is null, the package
     * is missing, or no info is returned.
     */
    public static String getVersionCode(Context mContext, String packageName) {
        int versionCode = 0;
        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            try {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                if (pi != null) {
                    versionCode = pi.versionCode;
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.e(TAG, "Application Not Found.");
            }
        }
        return String.valueOf(versionCode);
    }

    public static void setAboutBadgeCount(Context mContext, int count) {
        // All helpers below share this one preferences file.
        SharedPreferences SProtectSharedPref = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES_SPROTECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = SProtectSharedPref.edit();
        editor.putInt(Constants.SHARED_PREFERENCES_UPDATE_BADGE_COUNT, count).apply();
    }

    public static int getAboutBadgeCount(Context mContext) {
        SharedPreferences SProtectSharedPref = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES_SPROTECT, Context.MODE_PRIVATE);
        return SProtectSharedPref.getInt(Constants.SHARED_PREFERENCES_UPDATE_BADGE_COUNT, 0);
    }

    /**
     * The server version code is read back by the update card's close button and copied into the
     * card version code through setCardVersionCode.
     */
    public static void setServerVersionCode(Context mContext, int versionCode) {
        SharedPreferences SProtectSharedPref = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES_SPROTECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = SProtectSharedPref.edit();
        editor.putInt(Constants.SHARED_PREFERENCES_SERVER_VERSION_CODE, versionCode).apply();
    }

    public static int getServerVersionCode(Context mContext) {
        SharedPreferences SProtectSharedPref = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES_SPROTECT, Context.MODE_PRIVATE);
        return SProtectSharedPref.getInt(Constants.SHARED_PREFERENCES_SERVER_VERSION_CODE, 0);
    }

    public static void setCardVersionCode(Context mContext, int versionCode) {
        SharedPreferences SProtectSharedPref = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES_SPROTECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = SProtectSharedPref.edit();
        editor.putInt(Constants.SHARED_PREFERENCES_CARD_VERSION_CODE, versionCode).apply();
    }

    /**
     * The caller supplies the default, so it decides what an unset card version code means.
     */
    public static int getCardVersionCode(Context mContext, int defValue) {
        SharedPreferences SProtectSharedPref = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES_SPROTECT, Context.MODE_PRIVATE);
        return SProtectSharedPref.getInt(Constants.SHARED_PREFERENCES_CARD_VERSION_CODE, defValue);
    }

    /**
     * Reads any int key from the same preferences file, which lets callers read keys that have no
     * dedicated getter.
     */
    public static int getSharedPreferenceValue(Context mContext, String key, int defValue) {
        SharedPreferences SProtectSharedPref = mContext.getSharedPreferences(Constants.SHARED_PREFERENCES_SPROTECT, Context.MODE_PRIVATE);
        return SProtectSharedPref.getInt(key, defValue);
    }

    /**
     * Same launch as the one-argument overload, but opens the page of pkgName instead of this
     * app's page.
     */
    public static void jumpToSamsungApps(Context context, String pkgName) {
        Intent intent = new Intent();
        intent.setClassName(SAMSUNG_APPS_PACKAGE_NAME, SAMSUNG_APPS_CLASS_NAME);
        intent.putExtra("directcall", true);
        intent.putExtra("CallerType", 1);
        intent.putExtra("GUID", pkgName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (null != intent.resolveActivity(context.getPackageManager())) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
    /**
     * Tries the market scheme first. If no activity handles it, the same page is opened as a web
     * URL. An ActivityNotFoundException from that second launch is not caught.
     */
    public static void openOnPlayStore(Context mContext, String PackageName) {
        Log.d(TAG, "Utils - openOnPlayStore S secure: " + PackageName);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException anfe) {

            Intent intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
