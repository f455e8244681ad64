/*
 * Routes each received broadcast by its action to a handler that starts SecureWifiService, writes
 * the saved secure Wi-Fi state through SecureWifiUtils, and posts or cancels notifications through
 * NotificationUtils. Enabling first checks Wi-Fi Direct, then makes sure the
 * Constants.OPERA_MAX_PACKAGE package is installed and enabled, and only then starts the service
 * in the foreground. When Wi-Fi turns off or emergency mode starts, the state is set to off and
 * ACTION_DISABLE_SECURE_WIFI is re-sent while the service runs, so it comes back through this same
 * receiver. Boot restarts the service when the saved state says enabled, and a locale change
 * reposts the notification and refreshes a widget.
 */
package com.samsung.android.app.sprotect.securewifi;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import com.opera.max.global.sdk.OperaMaxUI;
import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.Constants;
import com.samsung.android.app.sprotect.Utils.NotificationUtils;
import com.samsung.android.app.sprotect.Utils.SaLogging;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;
import com.samsung.android.app.sprotect.Utils.Utils;

public class SecureWifiReceiver extends BroadcastReceiver {
    private static final String TAG = "SecureWifiReceiver";
    /**
     * Context of the current onReceive call; handleReceivedIntent reads it in every branch instead
     * of taking it as a parameter.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be stored before dispatch, because each branch of handleReceivedIntent uses
        // mContext.
        this.mContext = context;
        handleReceivedIntent(intent);
    }

    private void handleReceivedIntent(Intent intent) {
        // Switch on a String action: actions not listed here match no case and nothing happens.
        switch (intent.getAction()) {
            case Constants.ACTION_ENABLE_SECURE_WIFI: {
                Log.d(TAG, "onReceive : ENABLE_SECURE_WIFI ");

                // The extra defaults to false, so the wait toast appears only when the sender
                // marks the intent as coming from the notification.
                boolean fromNotification = intent.getBooleanExtra(Constants.EXTRA_FROM_NOTIFICATION, false);
                if (fromNotification) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();

                }

                boolean isWifiDirectAvailable = SecureWifiUtils.isWifiP2pEnabled(mContext);
                boolean isWifiDirectConnected = SecureWifiUtils.isWifiP2pConnected(mContext);
                Log.d(TAG, "isWifiP2pEnabled : " + isWifiDirectAvailable + " : isWifiP2pConnected : " + isWifiDirectConnected);

                // Enabling is refused only when Wi-Fi Direct is both enabled and connected; either
                // one alone lets it continue.
                if (isWifiDirectAvailable && isWifiDirectConnected) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.wifi_direct_on_error_message), Toast.LENGTH_SHORT).show();
                } else {
                    // Without the package the user is sent to its store page and the service is
                    // not started, so enabling needs this broadcast again after install.
                    if (!Utils.isPackageInstalled(mContext, Constants.OPERA_MAX_PACKAGE)) {

                        Log.d(TAG, "OperaMax is not installed");

                        Utils.jumpToSamsungApps(mContext, Constants.OPERA_MAX_PACKAGE);

                    } else {
                        if (!Utils.isPackageEnabled(mContext, Constants.OPERA_MAX_PACKAGE)) {
                            Log.d(TAG, "OperaMax disabled, enabling it.");
                            Utils.setPackageEnabled(mContext, Constants.OPERA_MAX_PACKAGE, true);
                        }

                        // Guard against a second start: if the service already runs, the state,
                        // app log and notifications are left as they are. Otherwise the state goes
                        // to initializing and the on event is logged before the start is
                        // requested.
                        if (!SecureWifiService.isRunning()) {
                            SecureWifiUtils.setSecureWifiState(mContext, SecureWifiUtils.SECURE_WIFI_INITIALIZING);
                            SecureWifiUtils.insertAppLog(Constants.APP_FEATURE_SECURE_WIFI, Constants.APP_FEATURE_VALUE_ON, null, mContext);

                            Intent service = new Intent(mContext, SecureWifiService.class);
                            mContext.startForegroundService(service);
                            // Both notification ids are cleared once the foreground start has been
                            // requested.
                            NotificationUtils.cancelNotifications(mContext,
                                    NotificationUtils.NOTIFICATION_ID,
                                    NotificationUtils.NOTIFICATION_ID_VIEW_DETAILS
                            );
                        }
                    }

                }
            }

            break;

            case Constants.ACTION_ENABLE_SECURE_WIFI_POPUP: {
                Log.d(TAG, "onReceive : ENABLE_SECURE_WIFI_POPUP ");

                Intent popupIntent = new Intent(mContext, SecureWifiPopupActivity.class);

                // NEW_TASK is required because the receiver's Context is not an Activity;
                // CLEAR_TOP reuses an existing popup on the stack; EXCLUDE_FROM_RECENTS keeps it
                // out of the recents list.
                popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                mContext.startActivity(popupIntent);
            }

            break;

            case Constants.ACTION_DISABLE_SECURE_WIFI: {
                Log.d(TAG, "onReceive : DISABLE_SECURE_WIFI ");
                // Only the state, the app log and the details notification change here; this
                // receiver does not stop SecureWifiService itself.
                SecureWifiUtils.setSecureWifiState(mContext, SecureWifiUtils.SECURE_WIFI_OFF);

                SecureWifiUtils.insertAppLog(Constants.APP_FEATURE_SECURE_WIFI, Constants.APP_FEATURE_VALUE_OFF, null, mContext);

                NotificationUtils.cancelNotifications(mContext, NotificationUtils.NOTIFICATION_ID_VIEW_DETAILS);

                // Same notification extra as in the enable case; when set, the panel is collapsed
                // first so the report screen is shown in front.
                boolean showProtectReport = intent.getBooleanExtra(Constants.EXTRA_FROM_NOTIFICATION, false);
                if (showProtectReport) {
                    Utils.collapsePanels(mContext);
                    OperaMaxUI.showProtectReport(mContext);
                }
            }

            break;

            case Constants.ACTION_SHOW_PROTECTION_DETAILS:

                // The analytics event is sent before the install check, so it is recorded even
                // when the user is redirected to the store.
                SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_AFTER_TURN_ON_SECURE_WIFI_NOTIFICATION_SCREEN, SaLogging.EID_SPROTECT_SECURE_WIFI_EXTEND_TIME_EXTEND_BUTTON);

                Log.d(TAG, "onReceive : SHOW_PROTECTION_DETAILS ");
                if (!Utils.isPackageInstalled(mContext, Constants.OPERA_MAX_PACKAGE)) {
                    Log.d(TAG, "OperaMax is not installed");
                    Utils.jumpToSamsungApps(mContext, Constants.OPERA_MAX_PACKAGE);
                    // This break skips the boot-completed block; only the installed path falls
                    // through into it.
                    break;
                } else {
                    // Any exception from showing the timeline is logged and swallowed, so the
                    // fall-through still runs.
                    try {
                        OperaMaxUI.showProtectTimeline(mContext);
                    } catch (Exception e) {
                        Log.d(TAG, "Cannot show Opera Max protection timeline, trying com.opera.max.global");

                    }
                }
                // falls through to the boot-completed handling

            case Intent.ACTION_BOOT_COMPLETED:
                Log.d(TAG, "onReceive : ACTION_BOOT_COMPLETED ");

                // Example: after a reboot with the saved state enabled and isRunning false, the
                // service is started and the main notification is cleared. If either condition
                // fails, nothing is done.
                if (SecureWifiUtils.isSecureWifiEnabled(mContext) && !SecureWifiService
                        .isRunning()) {

                    Log.d(TAG, "onReceive : ACTION_BOOT_COMPLETED starting service ");
                    mContext.startService(new Intent(mContext, SecureWifiService.class));
                    NotificationUtils.cancelNotifications(mContext,
                            NotificationUtils.NOTIFICATION_ID
                    );
                }
                break;
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // Defaults to UNKNOWN, which matches neither branch, so enabling, disabling and
                // unknown states are ignored.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    Log.d(TAG, " -- Wifi enabled --- ");

                    // When Wi-Fi comes on while the feature is off, the notification is posted.
                    if (SecureWifiUtils.isSecureWifiDisabled(mContext)) {
                        NotificationUtils.postSecureWifiEnabledNotification(mContext);
                    }

                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.d(TAG, " -- Wifi disabled --- ");
                    if (!SecureWifiUtils.isSecureWifiDisabled(mContext)) {
                        SecureWifiUtils.setSecureWifiState(mContext,
                                SecureWifiUtils.SECURE_WIFI_OFF);
                    }
                    NotificationUtils.cancelNotifications(mContext,
                            NotificationUtils.NOTIFICATION_ID,
                            NotificationUtils.NOTIFICATION_ID_VIEW_DETAILS
                    );
                    // The re-sent disable action runs the DISABLE case again, which writes off a
                    // second time and logs the off event.
                    if (SecureWifiService.isRunning()) {
                        mContext.sendBroadcast(new Intent(
                                Constants.ACTION_DISABLE_SECURE_WIFI));
                    }

                }
                break;
            case Constants.EMERGENCY_MODE_STATE_CHANGED:
                // A missing extra reads as 0 and is not acted on; only the values 2 and 3 trigger
                // the shutdown below.
                int eccReason = intent.getIntExtra("reason", 0);


                if (eccReason == 2
                        || eccReason == 3) {
                    Log.d(TAG, " -- Emengency mode enabled --- ");

                    // Same steps as the Wi-Fi-off branch, except that the state is written only
                    // when isSecureWifiEnabled is true, rather than whenever isSecureWifiDisabled
                    // is false.
                    if (SecureWifiUtils.isSecureWifiEnabled(mContext)) {
                        SecureWifiUtils.setSecureWifiState(mContext,
                                SecureWifiUtils.SECURE_WIFI_OFF);
                    }
                    NotificationUtils.cancelNotifications(mContext,
                            NotificationUtils.NOTIFICATION_ID,
                            NotificationUtils.NOTIFICATION_ID_VIEW_DETAILS
                    );

                    if (SecureWifiService.isRunning()) {
                        mContext.sendBroadcast(new Intent(
                                Constants.ACTION_DISABLE_SECURE_WIFI));
                    }
                }

                break;

            case Intent.ACTION_LOCALE_CHANGED:
                NotificationManager notiMgr = (NotificationManager)
                        mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Each active notification with NOTIFICATION_ID is cancelled, and it is reposted
                // only while the feature is off, so the notification is recreated after the locale
                // change.
                StatusBarNotification[] notis = notiMgr.getActiveNotifications();
                for (StatusBarNotification noti : notis) {
                    if (noti.getId() == NotificationUtils.NOTIFICATION_ID) {
                        NotificationUtils.cancelNotifications(mContext,
                                NotificationUtils.NOTIFICATION_ID);
                        if (SecureWifiUtils.isSecureWifiDisabled(mContext)) {
                            NotificationUtils.postSecureWifiEnabledNotification(mContext);
                        }
                    }
                }

                // The widget is refreshed only when the Constants.MFI_PACKAGE package is
                // installed.
                if (Utils.isPackageInstalled(mContext, Constants.MFI_PACKAGE)) {
                    int appsLocked = Utils.getAppLockedCount(mContext);
                    Log.d(TAG, "Updating widget UI with number of locked apps is : " + appsLocked);
                    // Example: 3 locked apps gives the value 3 with the locked-apps label; 0 gives
                    // the value 0 with the requests-protected label.
                    if (appsLocked != 0) {
                        Utils.updateYuvaWidget(mContext, appsLocked, mContext.getResources().
                                getString(R.string.ssecure_mfi_value_type_locked_apps), true);

                    } else {
                        Utils.updateYuvaWidget(mContext, 0, mContext.getResources().
                                getString(R.string.ssecure_mfi_value_type_requests_protected),
                                true);
                    }
                }
                break;

        }

    }
}
