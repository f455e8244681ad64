/*
 * Sends launcher badge updates as an explicit broadcast, and stores or reads the app's badge count
 * through Utils. The stored count and the broadcast are kept apart: updateBadgeCount sends
 * nothing, and updateLauncherBadge stores nothing.
 */
package com.samsung.android.app.sprotect.Utils;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.sprotect.securewifi.SecureWifiReceiver;

public class BadgeUtils {
	private static final String ACTION_BADGE_COUNT_UPDATE = "com.sec.intent.action.BADGE_COUNT_UPDATE";
	public static final String BADGE_PACKAGE_NAME = "com.samsung.android.app.sprotect";
	private static final String BADGE_CLASS_NAME = "com.samsung.android.app.sprotect.dashboard.DashBoard";

	public static void updateLauncherBadge(Context context, int badgeCount) {
		// The intent names SecureWifiReceiver by class, so it is delivered to that component in
		// this app.
		Intent intent = new Intent(context, SecureWifiReceiver.class);
		intent.setAction(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra("badge_count_package_name", BADGE_PACKAGE_NAME);
		intent.putExtra("badge_count_class_name", BADGE_CLASS_NAME);
		intent.putExtra("badge_count", badgeCount);
		intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
		context.sendBroadcast(intent);
	}

	public static void updateBadgeCount(Context context, int badgeCount) {
		Utils.setAboutBadgeCount(context, badgeCount);
	}

	public static String getBadgeCountText(Context context) {
		int badgeCount = Utils.getAboutBadgeCount(context);
		// A stored count of 3 gives "3", while 0 or below gives null.
		return badgeCount > 0 ? String.valueOf(badgeCount) : null;
	}
}
