/*
 * Runs a sticky background service that keeps the WIFI_COVERT_TAG mode of an OperaMaxClient
 * enabled with its VPN connected, and keeps a detailed notification showing the remaining timer
 * and counts of protected events. The first onStartCommand wires everything once: it adds the
 * client listener, queues a connect message, registers a settings observer and two broadcast
 * receivers, and starts a repeating timer. Client callbacks, the receivers, the observer, the
 * timer task and the stats listener post message codes to SecureWifiServiceHandler. The handler
 * calls back into updateNotification, cleanAndStopSelf or the package-private helpers here.
 * mClient and mProtectionStats are the state these paths share.
 */
package com.samsung.android.app.sprotect.securewifi;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.opera.max.global.sdk.OperaMaxClient;
import com.opera.max.global.sdk.modes.DataCarrier;
import com.opera.max.global.sdk.modes.IProtectionUpdateListener;
import com.opera.max.global.sdk.modes.MaxMode;
import com.opera.max.global.sdk.modes.ProtectionStats;
import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.Constants;
import com.samsung.android.app.sprotect.Utils.NotificationUtils;
import com.samsung.android.app.sprotect.Utils.SaLogging;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;
import com.samsung.android.app.sprotect.Utils.Utils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <code>SecureWifiService</code> class implements the {@link android.app.Service}
 * that keeps Secure Wi-Fi protection running through the Opera Max client.
 */
public class SecureWifiService extends Service {

    private static final String TAG = "SecureWifiService";

    /**
     * Receiver that adds protection time when requested from the notification.
     */
    private class SecureWifiBroadcastReceiver extends BroadcastReceiver {
        /**
         * Acts only on ACTION_ADD_TIME. It collapses the notification panel first, then asks the
         * client to refill the WIFI_COVERT_TAG timer. If mClient is null the broadcast is a no-op.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.ACTION_ADD_TIME.equals(action)) {
                if (mClient != null) {
                    Utils.collapsePanels(context);
                    Log.d(TAG," refill timer from notification");
                    mClient.refillTimer(MaxMode.WIFI_COVERT_TAG);
                }
            }
        }
    }

    /****************************************************************************
     * Opera Max client listener
     ****************************************************************************/
    private class OperaMaxListener implements OperaMaxClient.OperaMaxClientListener, DialogInterface.OnClickListener {
        /**
         * Last enabled state seen for the mode. onModeChanged compares against it to detect an
         * on-to-off transition, so onConnected seeds it before mode changes are handled.
         */
        private boolean secureWifiEnabled = false;

        /**
         * A failed connect does nothing. On success it seeds secureWifiEnabled and drops cached
         * stats, so counts come from saved values until fresh stats arrive. If the VPN is already
         * up, it adopts it: refill an empty timer, enable the mode, mark the setting on and
         * subscribe to stats. Otherwise it agrees the EULA, refills, enables the mode and asks for
         * a VPN connection, whose result comes back through onVpnConnected.
         */
        @Override
        public void onConnected(boolean success) {
            Log.d(TAG,"onConnected :" + success);
            if (success) {
                MaxMode mode = mClient.getMode(MaxMode.WIFI_COVERT_TAG);
                secureWifiEnabled = (mode != null ? mode.isEnabled() : false);
                mProtectionStats = null;
                if (isVpnConnected()) {
                    Log.d(TAG,"VPN is already connected");
                    // A remaining time of zero gets exactly one refill before the mode is enabled,
                    // so the mode is never switched on with an empty timer.
                    if (mClient.getTimerRemainingTime(MaxMode.WIFI_COVERT_TAG) == 0) {
                        Log.d(TAG,"Refilling time for the first time");
                        mClient.refillTimer(MaxMode.WIFI_COVERT_TAG);
                    }
                    mClient.setModeEnabled(MaxMode.WIFI_COVERT_TAG, true);
                    // The toast is shown only when the stored setting was off, so reconnecting to
                    // an already running VPN with the setting on stays silent.
                    if (SecureWifiUtils.isSecureWifiEnabled(SecureWifiService.this) == false) {
                        SecureWifiUtils.setSecureWifiState(SecureWifiService.this, SecureWifiUtils.SECURE_WIFI_ON);
                        Toast.makeText(SecureWifiService.this, getResources().getString(R.string.secure_wifi_turned_on), Toast.LENGTH_SHORT).show();
                    }
                    requestProtectionStatsNotification();
                } else {
                    if (!mClient.isEulaAgreed()) {
                        mClient.setEulaAgreed();
                    }
                    if (mClient.getTimerRemainingTime(MaxMode.WIFI_COVERT_TAG) == 0) {
                        Log.d(TAG,"Refilling time for the first time");
                        mClient.refillTimer(MaxMode.WIFI_COVERT_TAG);
                    }
                    mClient.setModeEnabled(MaxMode.WIFI_COVERT_TAG, true);
                    Log.d(TAG,"Going to connect VPN");
                    mClient.connectVpn();
                }
            }
        }
        /**
         * Losing the client connection ends protection: the handler runs cleanAndStopSelf on its
         * own thread rather than on this callback's thread.
         */
        @Override
        public void onDisconnected() {
            Log.d(TAG,"onDisconnected");
            mHandler.obtainMessage(SecureWifiServiceHandler.MSG_DISCONNECT_OPERA_CLIENT).sendToTarget();
        }

        @Override
        public void onModesChanged() {
            Log.d(TAG,"onModesChanged");
        }

        /**
         * Ignores every mode but WIFI_COVERT_TAG. From the mode's current state it picks the first
         * matching case: the mode just went from enabled to disabled (tear down), the timer is off
         * (disable the mode), or the timer level is LEVEL_OFF (treat as expired). For example, a
         * stored true and a reported false give modeValueTurnedOff true, so only the tear-down
         * branch runs.
         */
        @Override
        public void onModeChanged(String id) {
            Log.d(TAG,"onModeChanged :" + id);
            if (id.equals(MaxMode.WIFI_COVERT_TAG)) {
                // The analytics event is sent for every change of this mode, before its state is
                // read.
                SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_SECURE_WIFI_OFF_SETTING_SCREEN, SaLogging.EID_SPROTECT_WIFI_ONOFF_TOGGLE);
                MaxMode mode = mClient.getMode(MaxMode.WIFI_COVERT_TAG);
                if (mode != null) {
                    boolean modeValueTurnedOff = secureWifiEnabled && !mode.isEnabled();
                    // Updated before branching, so the next callback compares against the state
                    // seen now.
                    secureWifiEnabled = mode.isEnabled();
                    if (modeValueTurnedOff) {
                        // With isUDSCompressionEnabled true, the whole service stops through the
                        // handler; otherwise only the VPN is dropped and the service keeps
                        // running.
                        if (Utils.isUDSCompressionEnabled(SecureWifiService.this)) {
                            mHandler.obtainMessage(SecureWifiServiceHandler.MSG_DISCONNECT_OPERA_CLIENT).sendToTarget();
                        } else {
                            mClient.disconnectVpn();
                        }
                    } else if (mode.isTimerOn() == false) {
                        /*
                         * Timer is off, so assume protection was stopped by the user
                         * and disable the mode.
                         */
                        Log.d(TAG, "Stop protection by user");
                        mClient.setModeEnabled(MaxMode.WIFI_COVERT_TAG, false);
                    } else if (mode.getTimerLevel() == MaxMode.LEVEL_OFF) {
                        Log.d(TAG, "Timer is expired");
                        if (mClient.isVpnConnected()) {
                            if (Utils.isUDSCompressionEnabled(SecureWifiService.this)) {
                                mHandler.obtainMessage(SecureWifiServiceHandler.MSG_DISCONNECT_OPERA_CLIENT).sendToTarget();
                            } else {
                                mClient.disconnectVpn();
                            }
                        }

                        NotificationUtils.postSecureWifiDisabledNotification(SecureWifiService.this);
                    }
                }
            }
        }

        /**
         * When active is true, it marks the setting on, shows the toast and subscribes to stats.
         * When false, it ends protection: through the handler's cleanAndStopSelf when
         * isUDSCompressionEnabled is true, otherwise by disconnecting the client from this
         * service.
         */
        @Override
        public void onVpnConnected(boolean active) {
            Log.d(TAG,"onVpnConnected " + active);
            if (active) {
                SecureWifiUtils.setSecureWifiState(SecureWifiService.this, SecureWifiUtils.SECURE_WIFI_ON);
                Toast.makeText(SecureWifiService.this, getResources().getString(R.string.secure_wifi_turned_on), Toast.LENGTH_SHORT).show();
                requestProtectionStatsNotification();
            } else {
                if (Utils.isUDSCompressionEnabled(SecureWifiService.this)) {
                    mHandler.obtainMessage(SecureWifiServiceHandler.MSG_DISCONNECT_OPERA_CLIENT).sendToTarget();
                } else {
                    mClient.disconnect(SecureWifiService.this);
                }
            }
        }

        /**
         * Invoked about 30 minutes before the mode's timer expires;
         * offers the user a dialog to extend the protection time.
         */
        @Override
        public void onModeExpireSoon(String id) {
            Log.d(TAG,"Remaining timer is 30 minutes");
            if (id.equals(MaxMode.WIFI_COVERT_TAG)) {
                MaxMode mode = mClient.getMode(id);
                // The dialog appears only while the mode is enabled, so a disabled mode nearing
                // expiry produces no prompt.
                if (mode != null && mode.isEnabled()) {
                    Log.d(TAG, "going to display Extend timer dialog");
                    displayExtendTimeDialog();
                }
            }
        }

        /**
         * Shared by both dialog buttons. Positive broadcasts ACTION_SHOW_PROTECTION_DETAILS, and
         * negative only logs an analytics event. Dismissing the cancelable dialog any other way
         * does neither.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                sendBroadcast(new Intent(Constants.ACTION_SHOW_PROTECTION_DETAILS));
            }
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_AFTER_TURN_ON_SECURE_WIFI_NOTIFICATION_SCREEN, SaLogging.EID_SPROTECT_SECURE_WIFI_EXTEND_TIME_CANCEL_BUTTON);
            }
        }

        /**
         * A Service has no activity window, so the dialog's window type is set to
         * TYPE_SYSTEM_ALERT before show. The body is formatted with 30, the same number of minutes
         * given to setExpiringModeTime.
         */
        private void displayExtendTimeDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(SecureWifiService.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            builder.setTitle(SecureWifiService.this.getString(R.string.extend_time_dialog_title));
            builder.setMessage(String.format(getResources().getString(R.string.extend_time_dialog_body), 30));
            builder.setPositiveButton(SecureWifiService.this.getString(R.string.action_button_enable), this);
            builder.setNegativeButton(SecureWifiService.this.getString(R.string.action_button_cancel), this);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        }
    }

    /**
     * Period of the notification refresh timer: one tick every 10,000 ms.
     */
    private static final int TEN_SECOND_PERIOD = 10000;
    private static final int THIRTY_SECOND_PERIOD = 30000;
    private static final int ONE_SEC_DELAY = 1000;
    /**
     * 30 * 1000 * 60 = 1,800,000 ms. onStartCommand passes it to setExpiringModeTime for
     * WIFI_COVERT_TAG.
     */
    private static final int THIRTY_MINUTE_PERIOD = 30 * 1000 * 60;

    /**
     * Static guard so repeated start requests do not add listeners, receivers or timer tasks
     * twice. It is set at the end of first-time setup and cleared in onDestroy.
     */
    private static boolean isRunning = false;

    private OperaMaxClient mClient;
    /**
     * Latest snapshot pushed by protectionStatsListener. While it is null, the compute methods
     * fall back to the counts saved through SecureWifiUtils.
     */
    private ProtectionStats mProtectionStats;

    private final OperaMaxListener mOperaMaxListener = new OperaMaxListener();
    private final SettingsObserver mSettingsObserver = new SettingsObserver();
    private final SecureWifiBroadcastReceiver mSecureWifiReceiver = new SecureWifiBroadcastReceiver();
    private final WifiBroadcastReceiver mWifiReceiver = new WifiBroadcastReceiver();
    private final SecureWifiServiceHandler mHandler = new SecureWifiServiceHandler(this);
    private final Timer mTimer = new Timer();
    /**
     * The task only posts a TIMER message, so notification work runs on the handler's thread, not
     * on the Timer's own thread. A TimerTask can be scheduled only once, which the isRunning guard
     * respects.
     */
    private final TimerTask mUpdateNotificationTask = new TimerTask() {
        @Override
        public void run() {
            mHandler.obtainMessage(SecureWifiServiceHandler.MSG_UPDATE_SECURE_WIFI_NOTIFICATION_TIMER).sendToTarget();
        }
    };
    private boolean mIsSecureWifiReceiverRegistered = false;
    /**
     * Locale captured on each start. onConfigurationChanged compares against it to force a
     * notification repaint when the language changes.
     */
    private Locale mLocale;

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"Service onCreate!");
        // Starting Foreground service is required on Android Oreo(8.0) or above
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // All counts and hours/minutes are zero because no client or stats exist yet when the
            // foreground notification is first needed.
            Notification notification = NotificationUtils.postOrUpdateDetailedNotification(this, 0, 0, 0, 0, 0);
            startForeground(NotificationUtils.NOTIFICATION_ID_VIEW_DETAILS, notification);
        }
        NotificationUtils.cancelNotifications(this, NotificationUtils.NOTIFICATION_ID_TIME_EXPIRED, NotificationUtils.NOTIFICATION_ID_VIEW_DETAILS);
    }

    /**
     * Always returns START_STICKY. Later calls only refresh the locale and theme. The first call
     * gets the client and adds the listener before any connect, so onConnected cannot be missed.
     * It then queues the connect, registers the observer and receivers, and starts the timer:
     * first tick after 1,000 ms, then every 10,000 ms.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLocale = Locale.getDefault();
        this.setTheme(R.style.Theme_DeviceDefault_Light);
        if (isRunning) {
            Log.d(TAG, "SecureWifi Service already Running!");
            return START_STICKY;
        } else {
            Log.d(TAG, "SecureWifi  Service onStartCommand");
            mClient = OperaMaxClient.getInstance(SecureWifiService.this);
            mClient.addListener(mOperaMaxListener);
            mClient.setExpiringModeTime(MaxMode.WIFI_COVERT_TAG, THIRTY_MINUTE_PERIOD);
            // Posting instead of connecting inline lets registration below finish first; the
            // connect runs on a later handler turn.
            mHandler.obtainMessage(SecureWifiServiceHandler.MSG_CONNECT_OPERA_CLIENT).sendToTarget();
            mSettingsObserver.register();
            registerSecureWifiReceiver();
            registerWifiReceiver();
            Log.d(TAG,"Timer Start");
            mTimer.scheduleAtFixedRate(mUpdateNotificationTask, ONE_SEC_DELAY, TEN_SECOND_PERIOD);
            isRunning = true;
        }
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the first locale in the list is compared. A change queues a FORCE_UPDATE repaint so
        // the notification is rebuilt with the new locale's strings.
        Locale newLocale = newConfig.getLocales().get(0);
        if (!newLocale.equals(mLocale)) {
            mHandler.obtainMessage(SecureWifiServiceHandler.MSG_UPDATE_SECURE_WIFI_NOTIFICATION_FORCE_UPDATE).sendToTarget();
            mLocale = newLocale;
        }
    }

    /**
     * Reverses onStartCommand's setup. It unsubscribes stats and removes the listener, cancels and
     * purges the timer, unregisters the observer and receivers, and clears isRunning so a later
     * start sets everything up again.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG,"Service Stopped!");
        if (mClient != null) {
            Log.d(TAG, "cancelProtectionStatsNotificationMobile() called");
            mClient.cancelProtectionStatsChangeNotification(protectionStatsListener);
            mClient.removeListener(mOperaMaxListener);
        }
        Log.d(TAG,"Timer Stop");
        // A cancelled Timer cannot schedule again; this is fine because a new service instance
        // creates its own Timer.
        mTimer.cancel();
        mTimer.purge();
        mSettingsObserver.unRegister();
        unregisterReceiver(mWifiReceiver);
        if (mIsSecureWifiReceiverRegistered) {
            unregisterReceiver(mSecureWifiReceiver);
            mIsSecureWifiReceiverRegistered = false;
        }
        isRunning = false;
		// If we are implementing Foreground service for Android 8.0 or above, then we need to stop it here
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    /**
     * Null until the first onStartCommand assigns it.
     */
    OperaMaxClient getOperaClient() {
        return mClient;
    }

    boolean isVpnConnected() {
        return (mClient != null && mClient.isVpnConnected());
    }

    /**
     * Forces the compute methods to use saved counts until the next onProtectionStatsChanged.
     */
    void discardProtectionStats() {
        mProtectionStats = null;
    }

    /**
     * Converts remaining ms to hours and minutes: 5,400,000 ms gives 90 minutes, so hrs 1 and mins
     * 30. Nothing is posted unless the mode exists and is enabled. In that case it computes and
     * saves the three counts and reposts the detailed notification. fromState is the handler
     * message code.
     */
    void updateNotification(int fromState) {
        long mins = 0;
        long hrs = 0;
        MaxMode mode = null;
        if (mClient != null) {
            mins = mClient.getTimerRemainingTime(MaxMode.WIFI_COVERT_TAG) / (60 * 1000);
            hrs = mins / 60;
            mins = mins % 60;
            mode = mClient.getMode(MaxMode.WIFI_COVERT_TAG);
        }

        if (mode != null && mode.isEnabled()) {
            // Computed from live stats when present, otherwise from the values saved on the
            // previous update.
            long totalRiskEventCount = computeTotalProtectionEvents();
            long highRiskEventCount = computeHighRiskProtectionEvents();
            long mediumRiskEventCount = computeMediumRiskProtectionEvents();
            // These saved values are what the compute methods read back whenever mProtectionStats
            // is null, for example right after a connect discards the stats.
            SecureWifiUtils.saveSecureWifiRequest(this, highRiskEventCount, mediumRiskEventCount, totalRiskEventCount);
            Log.d(TAG, "updateNotification totalRiskEventCount " + totalRiskEventCount + " highRiskEventCount "
                    + highRiskEventCount + " mediumRiskEventCount " + mediumRiskEventCount + " hrs " + hrs + " mins " + mins);
            // Update Notification
            NotificationUtils.postOrUpdateDetailedNotification(SecureWifiService.this, totalRiskEventCount, highRiskEventCount,
                                                                    mediumRiskEventCount, hrs, mins);
            // The widget refresh happens only on TIMER ticks and only when MFI_PACKAGE is
            // installed; OPERA and FORCE_UPDATE messages repaint the notification alone.
            if (Utils.isPackageInstalled(this, Constants.MFI_PACKAGE)) {
                // Update Yuva widget
                if (fromState == SecureWifiServiceHandler.MSG_UPDATE_SECURE_WIFI_NOTIFICATION_TIMER) {
                    Utils.updateYuvaWidget(this, totalRiskEventCount, getResources().getString(R.string.ssecure_mfi_value_type_requests_protected), false);
                }
            }
        }
    }

    /**
     * Final teardown, reached through the handler. It tells the user, removes the details
     * notification and stores the off state. The widget goes to zero protected requests, or to the
     * locked-app count when app lock is on. stopSelf then leads to onDestroy.
     */
    void cleanAndStopSelf() {
        Toast.makeText(this, getResources().getString(R.string.secure_wifi_turned_off), Toast.LENGTH_SHORT).show();
        NotificationUtils.cancelNotifications(this, NotificationUtils.NOTIFICATION_ID_VIEW_DETAILS);
        SecureWifiUtils.setSecureWifiState(this, SecureWifiUtils.SECURE_WIFI_OFF);
        if(!Utils.isAppLockEnabled(this)) {
            Utils.updateYuvaWidget(this, 0, getResources().getString(R.string.ssecure_mfi_value_type_requests_protected), false);
        } else {
            Utils.updateYuvaWidget(this, Utils.getAppLockedCount(this), getResources().getString(R.string.ssecure_mfi_value_type_locked_apps), false);
        }
        stopSelf();
    }

    /**
     * Subscribes protectionStatsListener to Wi-Fi stats from the start of today with no upper
     * bound (Long.MAX_VALUE), so the counts cover events since midnight. A null client skips the
     * subscription.
     */
    void requestProtectionStatsNotification() {
        // Register to get Updates in Notification callback
        if (mClient != null) {
            long todayInMs = Utils.getStartOfTodayInMs();
            mClient.requestProtectionStatsChangeNotification(todayInMs, Long.MAX_VALUE, DataCarrier.CARRIER_WIFI, protectionStatsListener);
        }
    }

    /**
     * Observer that traces the on/off state of the Secure WiFi setting.
     */
    private class SettingsObserver extends ContentObserver {

        private final Uri SECURE_WIFI_STATE_URI = SecureWifiUtils.getSecureWifiKeyURI();
        private boolean isRegistered = false;

        /**
         * The Handler binds to the constructing thread's looper, the main thread for a service
         * field, so onChange runs there.
         */
        private SettingsObserver() {
            super(new Handler());
        }

        /**
         * The isRegistered flag makes register and unRegister idempotent, so onDestroy can call
         * unRegister even when setup never ran.
         */
        private void register() {
            if (isRegistered) {
                Log.i(TAG, "Settings Observer is already registered");
                return;
            }
            getContentResolver().registerContentObserver(SECURE_WIFI_STATE_URI, false, this);
            isRegistered = true;
        }

        private void unRegister() {
            if (!isRegistered) {
                Log.i(TAG, "Settings Observer is not registered, no need to unregister");
                return;
            }
            getContentResolver().unregisterContentObserver(this);
            isRegistered = false;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "SecureWifi state changed");
            // Acts only for the Secure Wi-Fi key URI, and only when the stored state is now
            // disabled while the VPN is still connected. The handler then turns the mode off
            // through the client.
            if(uri.equals(SECURE_WIFI_STATE_URI) && SecureWifiUtils.isSecureWifiDisabled(SecureWifiService.this) && isVpnConnected()) {
                Log.d(TAG, "SecureWifi is disabled!");
                mHandler.obtainMessage(SecureWifiServiceHandler.MSG_DISABLE_SECURE_WIFI).sendToTarget();
            }
        }
    }

    /**
     * A binder Stub, so onProtectionStatsChanged can run on a binder thread. It only stores the
     * snapshot and posts OPERA, leaving notification work to the handler.
     */
    private final IProtectionUpdateListener protectionStatsListener = new IProtectionUpdateListener.Stub() {

        @Override
        public void onProtectionStatsChanged(ProtectionStats protectionStats) throws RemoteException {
            Log.d(TAG, "IProtectionUpdateListener - onProtectionStatsChanged()");
            mProtectionStats = protectionStats;
            mHandler.obtainMessage(SecureWifiServiceHandler.MSG_UPDATE_SECURE_WIFI_NOTIFICATION_OPERA).sendToTarget();
        }
    };

    /**
     * Sums five event types from live stats: DNS, HTTP and TLS protected, plus ad-tracker and URL
     * blocked. Without stats it uses the saved total. For example 3 DNS + 2 HTTP + 4 ad + 1 URL +
     * 0 TLS gives 10. A negative result is clamped to 0.
     */
    private long computeTotalProtectionEvents() {
        long eventCount = 0;
        if (mProtectionStats != null) {
            eventCount = mProtectionStats.getEventCount(ProtectionStats.DNS_PROTECTED) + mProtectionStats.getEventCount(ProtectionStats.HTTP_PROTECTED) +
                    mProtectionStats.getEventCount(ProtectionStats.AD_TRACKER_BLOCKED)
                    + mProtectionStats.getEventCount(ProtectionStats.URL_BLOCKED) + mProtectionStats.getEventCount(ProtectionStats.TLS_PROTECTED);
        }else {
            eventCount = SecureWifiUtils.getTotalRiskCount(this);
        }
        if(eventCount < 0) {
            eventCount = 0;
        }
        return eventCount;
    }

    /**
     * High risk counts URL and ad-tracker blocks, e.g. 1 + 4 = 5. Without stats it reads the saved
     * value, and negatives clamp to 0.
     */
    private long computeHighRiskProtectionEvents() {
        long eventCount = 0;
        if (mProtectionStats != null) {
            eventCount = mProtectionStats.getEventCount(ProtectionStats.URL_BLOCKED) +
                    mProtectionStats.getEventCount(ProtectionStats.AD_TRACKER_BLOCKED);
        }else {
            eventCount = SecureWifiUtils.getHighRiskCount(this);
        }
        if(eventCount < 0) {
            eventCount = 0;
        }
        return eventCount;
    }

    /**
     * Medium risk counts HTTP and DNS protections, e.g. 2 + 3 = 5. TLS events therefore appear
     * only in the total: 10 = 5 + 5 + 0.
     */
    private long computeMediumRiskProtectionEvents() {
        long eventCount = 0;
        if (mProtectionStats != null) {
            eventCount = mProtectionStats.getEventCount(ProtectionStats.HTTP_PROTECTED) + mProtectionStats.getEventCount(ProtectionStats.DNS_PROTECTED);
        }else {
            eventCount = SecureWifiUtils.getMediumRiskCount(this);
        }
        if(eventCount < 0) {
            eventCount = 0;
        }
        return eventCount;
    }

    private void registerSecureWifiReceiver() {
        IntentFilter secureWifiIntentFilter = new IntentFilter();
        secureWifiIntentFilter.addAction(Constants.ACTION_ADD_TIME);
        registerReceiver(mSecureWifiReceiver, secureWifiIntentFilter);
        // Read by onDestroy so this receiver is unregistered only while registered, and only once.
        mIsSecureWifiReceiverRegistered = true;
    }

    private void registerWifiReceiver() {
        IntentFilter secureWifiIntentFilter = new IntentFilter();
        secureWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // WIFI_STATE_CHANGED_ACTION is sticky, so registering delivers the last state immediately;
        // onReceive skips that replay.
        registerReceiver(mWifiReceiver, secureWifiIntentFilter);
    }

    /**
     * Receiver to receive the WiFi state change broadcast.
     * When Wi-Fi is disabled it sets the Secure Wi-Fi state to OFF, cancels the shade notifications
     * and asks to disable Secure Wi-Fi.
     */
    private class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The replay reflects Wi-Fi state from before this registration, so it is logged
                // but never turns protection off.
                if (isInitialStickyBroadcast()) {
                    Log.d(TAG, "WifiBroadcastReceiver: isInitialStickyBroadcast");
                } else if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_DISABLED) {
                    Log.d(TAG," -- Wifi disabled --- ");
                    // The off state is written only when not already stored as disabled.
                    if(!SecureWifiUtils.isSecureWifiDisabled(SecureWifiService.this)) {
                        SecureWifiUtils.setSecureWifiState(SecureWifiService.this, SecureWifiUtils.SECURE_WIFI_OFF);
                    }
                    NotificationUtils.cancelNotifications(SecureWifiService.this, NotificationUtils.NOTIFICATION_ID, NotificationUtils.NOTIFICATION_ID_VIEW_DETAILS);
                    // ACTION_DISABLE_SECURE_WIFI is broadcast only while a service instance is
                    // marked running.
                    if (SecureWifiService.isRunning()) {
                        sendBroadcast(new Intent(Constants.ACTION_DISABLE_SECURE_WIFI));
                    }
                }
            }
        }
    }
}
