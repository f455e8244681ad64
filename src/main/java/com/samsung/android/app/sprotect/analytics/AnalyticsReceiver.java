/*
 * Logs an analytics event when an app is hidden or locked. It reads the package name and the new
 * state from the broadcast. It resolves the package's display label, then sends a tracker event in
 * the hide or lock category. It sends nothing for unhide or unlock, or for any other action.
 */
package com.samsung.android.app.sprotect.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.app.sprotect.Utils.AnalyticTracker;
import com.samsung.android.app.sprotect.Utils.Constants;

public class AnalyticsReceiver extends BroadcastReceiver {


    private static final String TAG = AnalyticsReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is looked up before the action is checked, so every broadcast pays for
        // one package-manager query, even when nothing is sent.
        String action = intent.getAction();

        String packageName = intent.getStringExtra(Constants.EXTRA_PACKAGE_NAME);
        String name = getAppName(context, packageName);

        Log.d(TAG, "onReceive: " + action + " , name: " + name);

        if (Constants.ACTION_APP_HIDE_CHANGED.equals(action)) {
            // A missing extra counts as false, so the broadcast is only logged and no event is
            // sent.
            boolean isHide = intent.getBooleanExtra(Constants.EXTRA_HIDE_STATE, false);
            if (isHide) {
                Log.d(TAG, "Sending event HIDE-" + name + "-0");
                AnalyticTracker.sendTrackerEvent(context, AnalyticTracker.CATEGORY_HIDE,
                        name);
            }
        } else if (Constants.ACTION_APP_LOCK_CHANGED.equals(action)) {
            boolean isLock = intent.getBooleanExtra(Constants.EXTRA_LOCKED_STATE, false);
            if (isLock) {
                Log.d(TAG, "Sending event LOCK-" + name + "-0");
                AnalyticTracker.sendTrackerEvent(context, AnalyticTracker.CATEGORY_LOCK,
                        name);
            }
        }
    }

    /**
     * Returns the app label the package manager reports, or "unknown" when the package is not
     * installed.
     */
    private String getAppName(Context context, String packageName) {
        String name = "unknown";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            name = pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }
}
