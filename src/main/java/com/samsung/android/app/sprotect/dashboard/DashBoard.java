/*
 * Activity that shows two feature rows, app lock and secure Wi-Fi browsing, and turns the user's
 * taps into calls to other apps and broadcasts. onCreate sets up analytics, registers a content
 * observer on the secure Wi-Fi setting key and looks up the views. onResume then syncs both
 * switches and icons with the stored state and attaches the checked-change listener, which onPause
 * detaches again. Changing app lock goes through verifyLockPattern, which starts a credential
 * check for a result; onActivityResult stores the new state, logs it and broadcasts it to the app
 * lock package and the launcher. Secure Wi-Fi changes either open SecureWifiPopupActivity or send
 * a disable broadcast to SecureWifiReceiver.
 */
package com.samsung.android.app.sprotect.dashboard;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.AnalyticTracker;
import com.samsung.android.app.sprotect.Utils.Constants;
import com.samsung.android.app.sprotect.Utils.SaLogging;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;
import com.samsung.android.app.sprotect.Utils.Utils;
import com.samsung.android.app.sprotect.securewifi.SecureWifiPopupActivity;
import com.samsung.android.app.sprotect.securewifi.SecureWifiReceiver;
import com.samsung.context.sdk.samsunganalytics.Configuration;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.Calendar;
import java.util.Locale;

public class DashBoard extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "SProtectDashboard";

    /**
     * Passed to verifyLockPattern and returned in onActivityResult, where they decide whether a
     * successful check enables or disables app lock. The two values must stay distinct.
     */
    private static final int REQUEST_CODE_VERIFY_LOCK = 10003;
    private static final int REQUEST_CODE_VERIFY_UNLOCK = 10004;
    /**
     * Mirror of the stored app lock state, written in onResume and after a successful check in
     * onActivityResult.
     */
    private boolean isAppLockEnabled = false;
    private LinearLayout mAppLockLayout;
    private View mSecureWifiView;
    private LinearLayout mSecuredBrowsingLayout;
    private Switch mAppLockSwitch;
    private ImageView mLockAndMaskImageView;
    private ImageView mSecureWifiImageView;
    private Switch mSecuredBrowsingSwitch;
    /**
     * Set true when the app lock row opens its settings or the app lock switch is handled, and
     * reset to false on every onResume.
     */
    private boolean isAppLockSettingClicked = false;
    private SettingsObserver mSettingsObserver;

    /**
     * Wraps a ContentObserver on the secure Wi-Fi key URI. The isRegistered flag makes register
     * and unRegister safe to call twice, since each only acts when the state actually changes.
     */
    private class SettingsObserver extends ContentObserver {

        /**
         * Resolved once per observer instance, so register and unRegister always refer to the same
         * URI.
         */
        private final Uri SECURE_WIFI_STATE_URI = SecureWifiUtils.getSecureWifiKeyURI();
        private boolean isRegistered = false;

        private SettingsObserver() {
            // new Handler() binds to the looper of the constructing thread; the observer is
            // created in onCreate, so its callbacks arrive on the main thread.
            super(new Handler());
        }

        private void register() {
            if (isRegistered) {
                Log.i(TAG, "Settings Observer is already registered");
            } else {
                // notifyForDescendants is false, so only changes to this exact URI are delivered,
                // not changes to paths below it.
                getContentResolver().registerContentObserver(SECURE_WIFI_STATE_URI, false,
                    this);
                isRegistered = true;
            }
        }

        private void unRegister() {
            if (!isRegistered) {
                Log.i(TAG, "Settings Observer is not registered, no need to unregister");
            } else {
                // Paired with the register call in onCreate through onDestroy.
                getContentResolver().unregisterContentObserver(this);
                isRegistered = false;
            }
        }

    }

    /**
     * Public and static, taking the Application, so it can run before any view exists; it sets the
     * tracking ID, the log version and automatic device IDs in one configuration.
     */
    public static void initializeSamsungAnalytics(Application application) {
        Log.d(TAG, "SProtect - initializeSamsungAnalytics()");
        SamsungAnalytics.setConfiguration(application,
            new Configuration().setTrackingId(SaLogging.TRACKING_ID)
                .setVersion(SaLogging.LOGS_VERSION).enableAutoDeviceId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics is configured first on every creation, before any event can be sent from
        // onActivityResult.
        initializeSamsungAnalytics(getApplication());
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.dashboard);
        mSettingsObserver = new SettingsObserver();
        // Registered once per activity instance and released in onDestroy.
        mSettingsObserver.register();
        if (Utils.shouldHideStatusBar(this)) {
            Utils.hideStatusBar(this);
        }
        // initViews must run here, because onResume and onPause dereference the switches and image
        // views it looks up.
        initViews();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // The app lock switch only displays the stored state; the user reaches app lock through
        // the row click handled in onClick.
        mAppLockSwitch.setClickable(false);
        // Because onActivityResult runs before onResume, a cancelled check that leaves the stored
        // state unchanged is undone here. For example, if the switch was left unchecked and the
        // store still says enabled, it is checked again.
        if (Utils.isAppLockEnabled(this)) {
            isAppLockEnabled = true;
            mAppLockSwitch.setChecked(true);
            mLockAndMaskImageView.setColorFilter(getResources().getColor(
                R.color.enabled_icon_color));
        } else {
            isAppLockEnabled = false;
            mAppLockSwitch.setChecked(false);
            mLockAndMaskImageView.setColorFilter(getResources().getColor(
                R.color.dashboard_feature_icon_color));
        }
        // This only hides the secured browsing section; nothing in this method makes it visible
        // again.
        if (Utils.isUltraPowerSavingEnabled(this)) {
            mSecureWifiView.setVisibility(View.GONE);
        }
        // The switch and its icon follow the stored secure Wi-Fi state, so returning from the
        // popup or from Wi-Fi settings shows the real result.
        if (SecureWifiUtils.isSecureWifiDisabled(this)) {
            mSecureWifiImageView.setColorFilter(getResources().getColor(
                R.color.dashboard_feature_icon_color));
            mSecuredBrowsingSwitch.setChecked(false);
        } else {
            mSecureWifiImageView.setColorFilter(getResources().getColor(
                R.color.enabled_icon_color));
            mSecuredBrowsingSwitch.setChecked(true);
        }
        // Attached here, after the switch follows the stored state, and detached in onPause, so
        // the secure browsing switch only reacts to the user while the activity is in the
        // foreground.
        mSecuredBrowsingSwitch.setOnCheckedChangeListener(this);
        // Cleared on each return to the foreground, so it only reflects clicks made during the
        // current visit.
        isAppLockSettingClicked=false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // The observer's own guard makes this harmless even if it was never registered.
        mSettingsObserver.unRegister();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching both listeners means the setChecked calls made while syncing in onResume
        // cannot fire onCheckedChanged and start popups, checks or broadcasts.
        mSecuredBrowsingSwitch.setOnCheckedChangeListener(null);
        mAppLockSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: requestCode:" + requestCode + ", received - resultCode:"
            + resultCode);
        // Only RESULT_OK changes anything; a cancelled or failed check leaves the stored state as
        // it was, and onResume then resyncs the switch.
        if (requestCode == REQUEST_CODE_VERIFY_LOCK) {
            if (resultCode == RESULT_OK) {
                Utils.enableAppLock(this, true);
                isAppLockEnabled = true;
                SecureWifiUtils.insertAppLog(Constants.APP_FEATURE_LOCK_HIDE_APPS, Constants.APP_FEATURE_VALUE_ON, null, this);
                // The month event is sent only while analytics is not yet enabled and is followed
                // by enableAnalytics, so it fires on the first successful enable only. With an
                // English locale in March, it logs CATEGORY_LOCK_HIDE-March-0.
                if (!AnalyticTracker.isAnalyticsEnabled(this)) {
                    Calendar calendar = Calendar.getInstance();
                    String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,
                        Locale.getDefault());
                    Log.d(TAG, "Sending event " + AnalyticTracker.CATEGORY_LOCK_HIDE + "-" + month
                        + "-0");
                    AnalyticTracker.sendTrackerEvent(this, AnalyticTracker.CATEGORY_LOCK_HIDE, month);
                    AnalyticTracker.enableAnalytics(this);
                }
                // BLOCK_NOTIFICATION and UNBLOCK_NOTIFICATION are the only event types
                // sendMsgToAppLock acts on. BLOCK means on and UNBLOCK means off.
                sendMsgToAppLock(Constants.BLOCK_NOTIFICATION);
                // Runs after the app lock broadcast, so both the app lock package and the launcher
                // hear about the same new state.
                sendMsgToLauncher(true);
            }
        } else if (requestCode == REQUEST_CODE_VERIFY_UNLOCK) {
            if (resultCode == RESULT_OK) {
                Utils.enableAppLock(this, false);
                isAppLockEnabled = false;
                SecureWifiUtils.insertAppLog(Constants.APP_FEATURE_LOCK_HIDE_APPS, Constants.APP_FEATURE_VALUE_OFF, null, this);
                // Mirrors the enable branch with the off values: store disabled, log off, notify
                // app lock, then notify the launcher.
                sendMsgToAppLock(Constants.UNBLOCK_NOTIFICATION);
                sendMsgToLauncher(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        // Set for option menu change color
        MenuItem settingsMenu = menu.findItem(R.id.menu_settings);
        // A span across the whole title, from 0 to its length, recolors the settings item without
        // changing its text.
        SpannableString spanString = new SpannableString(settingsMenu.getTitle().toString());
        spanString.setSpan(
            new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),
                R.color.dashboard_info_text_color)), 0, spanString.length(), 0);
        settingsMenu.setTitle(spanString);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        switch (item.getItemId()) {
        // Only the settings item is handled here; every other item is passed to the superclass,
        // and that result is returned.
        case R.id.menu_settings:
            startActivity(new Intent(this, SProtectSettingsActivity.class));
            break;
        default:
            bRet = super.onOptionsItemSelected(item);
            break;
        }
        return bRet;

    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
        // Starts the app lock package's settings activity explicitly, with the extra that marks
        // the call as coming from here. If that package is missing, the exception is logged and
        // the flag stays unset.
        case R.id.app_lock_layout:
            intent = new Intent();
            intent.setComponent(new ComponentName(Constants.APP_LOCK_PACKAGE_NAME,
                Constants.APP_LOCK_SETTINGS_ACTIVITY));
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SSECURE, true);
            try {
                startActivity(intent);
                isAppLockSettingClicked = true;
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "REQUEST_CODE_VERIFY_LOCK Activity not found!");
                e.printStackTrace();
            }
            break;
        // Opens the system Wi-Fi settings. This row only gets a click listener on releases below R
        // (see initViews).
        case R.id.secured_browsing_layout:
            Intent secureBrowserSettingsIntent = new Intent(Intent.ACTION_MAIN);
            secureBrowserSettingsIntent.setComponent(new ComponentName(Constants.SETTINGS_PACKAGE_NAME,
                Constants.SETTINGS_WIFI_ACTIVITY));
            startActivity(secureBrowserSettingsIntent);
            break;
        default:
            break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        Intent intent = null;
        switch (id) {
        case R.id.app_lock_switch:
            // Turning on while the stored state is off. When getLockType returns 0, no credential
            // check is started; the icon is tinted and the app lock settings open instead. Any
            // other type resets the switch to unchecked until the check succeeds.
            if (!Utils.isAppLockEnabled(this) && isChecked) {
                int lockType = Utils.getLockType(this);
                if (lockType == 0) {
                    mLockAndMaskImageView.setColorFilter(getResources().getColor(
                        R.color.enabled_icon_color));
                    intent = new Intent();
                    intent.setComponent(new ComponentName(Constants.APP_LOCK_PACKAGE_NAME,
                        Constants.APP_LOCK_SETTINGS_ACTIVITY));
                    intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SSECURE, true);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, "REQUEST_CODE_VERIFY_LOCK Activity not found!");
                        e.printStackTrace();
                    }
                } else {
                    mAppLockSwitch.setChecked(false);
                    verifyLockPattern(REQUEST_CODE_VERIFY_LOCK);
                }
            } else if (!isChecked) {
                mAppLockSwitch.setChecked(false);
                mLockAndMaskImageView.setColorFilter(getResources().getColor(R.color.dashboard_feature_icon_color));
                verifyLockPattern(REQUEST_CODE_VERIFY_UNLOCK);
            }
            // Set whichever branch ran, including a checked event while app lock is already
            // enabled, which does nothing else.
            isAppLockSettingClicked=true;
            break;
        case R.id.secured_browsing_switch:
            // Nothing is changed while Wi-Fi is off; the switch is forced back off and a toast
            // explains why.
            if (SecureWifiUtils.isWifiEnabled(this)) {
                if (SecureWifiUtils.isSecureWifiDisabled(this) && isChecked) {
                    // The popup starts as a new task that clears activities above it and stays out
                    // of recents. The icon is tinted enabled at once, and onResume corrects it
                    // from the stored state afterwards.
                    final Intent dialogIntent = new Intent(this, SecureWifiPopupActivity.class);
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(dialogIntent);
                    mSecureWifiImageView.setColorFilter(getResources().getColor(
                        R.color.enabled_icon_color));
                } else {
                    if (!isChecked) {
                        // Explicit broadcast to SecureWifiReceiver, so only that receiver in this
                        // app handles the disable action.
                        sendBroadcast(new Intent(this, SecureWifiReceiver.class).setAction(
                            Constants.ACTION_DISABLE_SECURE_WIFI));
                        mSecureWifiImageView.setColorFilter(getResources().getColor(
                            R.color.dashboard_feature_icon_color));
                    }
                }
            } else {
                mSecuredBrowsingSwitch.setChecked(false);
                Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.secure_wifi_not_connected_toast),
                    Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }

    }

    /**
     * Caches every view the lifecycle methods use. The app lock row always gets this activity as
     * its click listener; the secured browsing row gets it only before R.
     */
    private void initViews() {
        mAppLockLayout = findViewById(R.id.app_lock_layout);
        mLockAndMaskImageView = findViewById(R.id.tv_app_lock_icon);
        mSecureWifiImageView = findViewById(R.id.tv_secured_browsing_icon);
        mSecuredBrowsingLayout = findViewById(R.id.secured_browsing_layout);
        mAppLockLayout.setOnClickListener(this);
        mSecureWifiView = findViewById(R.id.layout_secured_browsing);
        mAppLockSwitch = findViewById(R.id.app_lock_switch);
        mSecuredBrowsingSwitch = findViewById(R.id.secured_browsing_switch);
        if (!Utils.isROsOrAbove()) {
            mSecuredBrowsingLayout.setOnClickListener(this);
        }
    }

    /**
     * Maps the current lock type to the matching check action and starts it for a result with the
     * given request code, so onActivityResult knows whether to lock or unlock. Every case adds the
     * same extra marking the request as coming from settings.
     */
    private void verifyLockPattern(int code) {
        Intent intent;
        switch (Utils.getLockType(this)) {
        case Constants.LOCK_TYPE_PATTERN:
            intent = new Intent(Constants.ACTION_CHECK_APP_LOCK_PATTERN);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_PIN:
            intent = new Intent(Constants.ACTION_CHECK_APP_LOCK_PIN);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_PASSWORD:
            intent = new Intent(Constants.ACTION_CHECK_APP_LOCK_PASSWORD);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FINGERPRINT:
            intent = new Intent(Constants.ACTION_CHECK_APP_LOCK_FINGERPRINT);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FINGERPRINT_PATTERN:
            intent = new Intent(
                Constants.ACTION_CHECK_APPLOCK_FINGERPRINT_PATTERN);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FINGERPRINT_PIN:
            intent = new Intent(
                Constants.ACTION_CHECK_APPLOCK_FINGERPRINT_PINCODE);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FINGERPRINT_PASSWORD:
            intent = new Intent(
                Constants.ACTION_CHECK_APPLOCK_FINGERPRINT_PASSWORD);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_IRIS:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_IRISES);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_IRIS_PATTERN:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_IRISES_PATTERN);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;

        case Constants.LOCK_TYPE_IRIS_PIN:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_IRISES_PINCODE);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_IRIS_PASSWORD:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_IRISES_PASSWORD);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_BIOMETRICS:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_BIOMETRICS);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_BIOMETRICS_PIN:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_BIOMETRICS_PINCODE);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_BIOMETRICS_PATTERN:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_BIOMETRICS_PATTERN);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_BIOMETRICS_PASSWORD:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_BIOMETRICS_PASSWORD);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FACE:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_FACE);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FACE_PATTERN:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_FACE_PATTERN);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FACE_PIN:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_FACE_PINCODE);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FACE_PASSWORD:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_FACE_PASSWORD);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FACE_SPASS:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_FACE_SPASS);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FACE_SPASS_PATTERN:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_FACE_SPASS_PATTERN);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FACE_SPASS_PIN:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_FACE_SPASS_PINCODE);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        case Constants.LOCK_TYPE_FACE_SPASS_PASSWORD:
            intent = new Intent(Constants.ACTION_CHECK_APPLOCK_FACE_SPASS_PASSWORD);
            intent.putExtra(Constants.EXTRA_CHECK_APP_LOCK_FROM_SETTINGS, true);
            startActivityForResult(intent, code);
            break;
        // An unlisted lock type starts nothing, so no result arrives and the stored app lock state
        // stays unchanged.
        default:
            break;
        }
    }

    /**
     * Broadcasts the new app lock state as a boolean under EXTRA_SUBJECT, delivered only to
     * receivers that hold the app lock status permission.
     */
    private void sendMsgToLauncher(boolean enable) {
        Intent intent = new Intent(Constants.ACTION_APP_LOCK_ENABLE);
        Bundle bundle = new Bundle();
        bundle.putBoolean(Intent.EXTRA_SUBJECT, enable);
        intent.putExtras(bundle);
        sendBroadcast(intent, Constants.PERMISSION_APP_LOCK_STATUS_CHANGED);
    }

    /**
     * Event codes other than BLOCK_NOTIFICATION and UNBLOCK_NOTIFICATION are ignored.
     */
    private void sendMsgToAppLock(int eventType) {
        switch (eventType) {
        case Constants.BLOCK_NOTIFICATION:// app lock turned on
            sendNotificationBroadcast(true);
            break;
        case Constants.UNBLOCK_NOTIFICATION:// app lock turned off
            sendNotificationBroadcast(false);
            break;
        default:
            break;
        }
    }

    /**
     * Sends the hide state to the app lock package only, through setPackage. The broadcast is sent
     * in every case; the MFI branch only adds an extra and may update the widget first.
     */
    private void sendNotificationBroadcast(boolean isLocked) {
        Log.i(TAG, "sendNotificationBroadcast: " + isLocked);
        Intent intent = new Intent(Constants.ACTION_HIDE_NOTIFICATION_CHANGED);
        intent.setPackage(Constants.APP_LOCK_PACKAGE_NAME);
        intent.putExtra(Constants.EXTRA_HIDE_STATE, isLocked);
        // When the MFI package is installed, the intent is marked as not coming from here. If
        // secure Wi-Fi is also off, the widget shows the locked app count with the locked-apps
        // label when locking, or 0 with the requests-protected label when unlocking.
        if (Utils.isPackageInstalled(this, Constants.MFI_PACKAGE)) {
            intent.putExtra(Constants.EXTRA_FROM_SSecure, false);
            if (!SecureWifiUtils.isSecureWifiEnabled(this)) {
                if (isLocked) {
                    Utils.updateYuvaWidget(this, Utils.getAppLockedCount(this),
                        getResources().getString(R.string.ssecure_mfi_value_type_locked_apps),
                        false);
                } else {
                    Utils.updateYuvaWidget(
                        this,
                        0,
                        getResources().getString(
                            R.string.ssecure_mfi_value_type_requests_protected), false);
                }
            }
        }
        sendBroadcast(intent);
    }

}
