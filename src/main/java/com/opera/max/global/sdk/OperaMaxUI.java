/*
 * Opens the remote app's main activity at a named screen by sending an explicit launcher intent
 * that carries a destination string extra. The shortcut methods each pass one of the destination
 * constants to showDestination.
 */
package com.opera.max.global.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class OperaMaxUI {

    public static final String OPERA_MAX_PACKAGE = "com.opera.max.oem";
    public static final String OPERA_MAX_ACTIVITY = "com.opera.max.ui.v2.MainActivity";
    public static final String OPERA_MAX_EXTRA_NAME_DESTINATION = "com.opera.max.global.extra.destination";
    public static final String OPERA_MAX_EXTRA_VALUE_DESTINATION_DAILY = "daily";
    public static final String OPERA_MAX_EXTRA_VALUE_DESTINATION_DAILY_MOBILE = "daily.mobile";
    public static final String OPERA_MAX_EXTRA_VALUE_DESTINATION_DAILY_WIFI = "daily.wifi";
    public static final String OPERA_MAX_EXTRA_VALUE_DESTINATION_DAILY_L2R_BACK = "daily.l2r.back";
    public static final String OPERA_MAX_EXTRA_VALUE_DESTINATION_PROTECT = "protect";
    public static final String OPERA_MAX_EXTRA_VALUE_DESTINATION_PROTECT_REPORT = "protect.report";
    public static final String OPERA_MAX_EXTRA_NAME_NO_MENU_ENABLE_BACK = "com.opera.max.global.extra.no_menu_enable_back";

    public static void showDestination(Context context, String destination) {
        // A null bundle means no extras are added besides the destination.
        showDestination(context, destination, null);
    }

    /**
     * Extras from extraExtras are merged after the destination, so a bundle that holds the
     * destination key overrides the destination argument.
     */
    public static void showDestination(Context context, String destination, Bundle extraExtras) {
        Intent i = new Intent();
        i.setClassName(OPERA_MAX_PACKAGE, OPERA_MAX_ACTIVITY);
        // NEW_TASK lets a non-Activity context start the activity, and SINGLE_TOP with CLEAR_TOP
        // reuses a running instance instead of stacking a new one on top of it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.putExtra(OPERA_MAX_EXTRA_NAME_DESTINATION, destination);
        if (extraExtras != null) {
            i.putExtras(extraExtras);
        }
        // If the target package is not installed, startActivity throws ActivityNotFoundException,
        // which propagates to the caller.
        context.startActivity(i);
    }

    public static void showCurrentTimeline(Context context) {
        showDestination(context, OPERA_MAX_EXTRA_VALUE_DESTINATION_DAILY);
    }

    public static void showMobileTimeline(Context context) {
        showDestination(context, OPERA_MAX_EXTRA_VALUE_DESTINATION_DAILY_MOBILE);
    }

    public static void showWiFiTimeline(Context context) {
        showDestination(context, OPERA_MAX_EXTRA_VALUE_DESTINATION_DAILY_WIFI);
    }

    public static void showProtectTimeline(Context context) {
        showDestination(context, OPERA_MAX_EXTRA_VALUE_DESTINATION_PROTECT);
    }

    public static void showProtectReport(Context context) {
        showDestination(context, OPERA_MAX_EXTRA_VALUE_DESTINATION_PROTECT_REPORT);
    }
}
