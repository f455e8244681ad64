package com.samsung.android.app.sprotect.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.app.sprotect.Utils.AnalyticTracker;

public class AnalyticsReceiver extends BroadcastReceiver {


    private static final String TAG = AnalyticsReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        String packageName = intent.getStringExtra("package_name");
        String name = getAppName(context, packageName);

        Log.d(TAG, "onReceive: " + action + " , name: " + name);

        if ("com.samsung.applock.intent.action.APP_HIDE_CHANGED".equals(action)) {
            boolean isHide = intent.getBooleanExtra("is_hidden", false);
            if (isHide) {
                Log.d(TAG, "Sending event HIDE-" + name + "-0");
                AnalyticTracker.sendTrackerEvent(context, "HIDE",
                        name);
            }
        } else if ("com.samsung.applock.intent.action.APP_LOCK_CHANGED".equals(action)) {
            boolean isLock = intent.getBooleanExtra("is_locked", false);
            if (isLock) {
                Log.d(TAG, "Sending event LOCK-" + name + "-0");
                AnalyticTracker.sendTrackerEvent(context, "LOCK",
                        name);
            }
        }
    }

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
