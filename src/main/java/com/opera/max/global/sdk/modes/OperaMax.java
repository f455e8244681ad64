package com.opera.max.global.sdk.modes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class OperaMax {
	private static final String OPERA_MAX_SERVICE = "com.opera.max.global.sdk.modes.ModesService";
    private static final String OPERA_MAX_TOP_SAVING_ACTIVITY = "com.opera.max.global.sdk.modes.TopSavingsActivity";

	/**
	 * A name of Opera Max Android application package.
	 */
	public static final String OPERA_MAX_PACKAGE = "com.opera.max.oem";
	
	/**
	 * Binds to the Opera Max modes service.
	 * 
	 * @param context Context used for binding.
	 * @param conn Connection notified about the service.
	 * @return <code>true</code> if the binding to the service was started.
	 *         Otherwise, <code>false</code>
	 */
	public static boolean bindToOperaMaxModesApi(Context context,
			ServiceConnection conn) {
		Intent i = new Intent();
		i.setComponent(new ComponentName(OPERA_MAX_PACKAGE, OPERA_MAX_SERVICE));
		return context.bindService(i, conn, Context.BIND_AUTO_CREATE);
	}

    /**
     * Shows a Top Saving activity.
     *
     * @param ctx A context of an Activity running this code.
     * @param startMsSinceEpoch Start time of a time range since epoch in milliseconds.
     * @param durationMs Duration of the time range in milliseconds.
     * @param includeMobile Whether mobile data should be included.
     * @param includeWifi Whether Wi-Fi data should be included.
     */
    public static void showTopSavings(Context ctx, long startMsSinceEpoch, long durationMs, boolean includeMobile, boolean includeWifi) {
        Intent i = new Intent();
        i.setClassName(OPERA_MAX_PACKAGE, OPERA_MAX_TOP_SAVING_ACTIVITY);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(EXTRA_START, startMsSinceEpoch);
        i.putExtra(EXTRA_DURATION, durationMs);
        i.putExtra(EXTRA_INCLUDE_MOBILE, includeMobile);
        i.putExtra(EXTRA_INCLUDE_WIFI, includeWifi);
        i.putExtra(EXTRA_ENABLE_BACK, true);
        ctx.startActivity(i);
    }

    final static String EXTRA_START = "extra.start";
    final static String EXTRA_DURATION = "extra.duration";
    final static String EXTRA_INCLUDE_MOBILE = "extra.include.mobile";
    final static String EXTRA_INCLUDE_WIFI = "extra.include.wifi";
    final static String EXTRA_ENABLE_BACK = "extra.enable.back";
}
