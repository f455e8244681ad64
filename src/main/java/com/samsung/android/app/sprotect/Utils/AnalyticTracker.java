package com.samsung.android.app.sprotect.Utils;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This class is the wrapper of the {@link com.google.android.gms.analytics.Tracker}
 * It calls all APIs related to the TrackerID.
 */
public class AnalyticTracker {

	/**
	 * Created lazily on first use and then shared by every caller for the life of the process.
	 */
	private static Tracker mTracker;

	private static final Object mLock = new Object();

	// AppLock analytic tracker id
	private static final String TRACKER_ID = "UA-00000000-0";

  public static final String CATEGORY_LOCK = "LOCK";

  public static final String CATEGORY_HIDE = "HIDE";

  public static final String CATEGORY_LOCK_HIDE = "LOCK_HIDE";

	/**
	 * The method to create/get a tracker instance
	 *
	 * @param context application context
	 * @return tracker instance
	 */
	private synchronized static Tracker get(Context context) {
		// Only one tracker is ever built, even when several threads make the first call at once.
		synchronized (mLock) {
			if (mTracker == null) {
				// The application context is used so that the cached tracker does not keep an
				// activity alive.
				mTracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(TRACKER_ID);
			}
		}
		return mTracker;
	}

	/**
	 * The method to create an event log
	 *
	 * @param context application context
	 * @param category category name
	 * @param action action name
	 */
	public static void sendTrackerEvent(Context context, final String category, final String action) {
		Tracker tracker = get(context);
		// The event value is always 0, so events differ only by category and action.
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setValue(0).build());
	}

	/**
	 * The method to check the log is enabled on this device
	 *
	 * @param context application context
	 * @return boolean        enabled(true) or disabled(false)
	 */
	public static boolean isAnalyticsEnabled(Context context) {
    boolean enabled;

    // The flag is read from Secure settings when Utils.isSSecureDownloadable() is true, otherwise
    // from System settings. A missing key reads as 0, which means disabled.
    if (Utils.isSSecureDownloadable()) {
      enabled = Settings.Secure.getInt(context.getContentResolver(), Constants.SETTINGS_ANALYTICS_APP_LOCK_KEY, 0) != 0;
		} else {
      enabled = Settings.System.getInt(context.getContentResolver(), Constants.SETTINGS_ANALYTICS_APP_LOCK_KEY, 0) != 0;
		}

		return enabled;
	}

	/**
	 * The method to enable the log
	 *
	 * @param context application context
	 */
	public static void enableAnalytics(Context context) {
		// This must pick the same settings table as isAnalyticsEnabled, or the stored flag is
		// never read back.
		if (Utils.isSSecureDownloadable()) {
      Settings.Secure.putInt(context.getContentResolver(), Constants.SETTINGS_ANALYTICS_APP_LOCK_KEY, 1);
		} else {
      Settings.System.putInt(context.getContentResolver(), Constants.SETTINGS_ANALYTICS_APP_LOCK_KEY, 1);
		}
	}
}
