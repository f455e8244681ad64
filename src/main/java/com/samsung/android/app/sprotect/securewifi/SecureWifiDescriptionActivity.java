/*
 * Shows the Secure Wi-Fi description screen, whose master switch asks SecureWifiReceiver by
 * broadcast to enable or disable the feature, and keeps that switch in step with the stored Secure
 * Wi-Fi state. onCreate registers a ContentObserver on the state URI, wires the views, then calls
 * updateSwitch, and each later change to that URI calls updateSwitch again. A user toggle runs
 * mSwitchChangeListener, which checks Wi-Fi, the required package, Wi-Fi Direct, EULA agreement
 * and the current state in turn before broadcasting, and forces the switch back off when a check
 * fails. onSwitchChanged holds a second version of the same checks for the SwitchBar callback.
 */
package com.samsung.android.app.sprotect.securewifi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.Constants;
import com.samsung.android.app.sprotect.Utils.SaLogging;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;
import com.samsung.android.app.sprotect.Utils.Utils;
import com.samsung.android.app.sprotect.uihelper.SwitchBar;

/**
 * Description Activity of Secure WiFi.
 */
public class SecureWifiDescriptionActivity extends Activity implements
        SwitchBar.OnSwitchChangeListener, View.OnClickListener {

    private final String TAG = "SecureWifiDesc";
    private SettingsObserver mSettingsObserver;
    private Switch mMasterSwitch;
    private TextView mMasterText;
    private LinearLayout mSwitchBar;
    /**
     * Set to true only in initViews, when the package's enabled setting locks the switch, and
     * never cleared, so updateSwitch keeps the switch disabled for the rest of this activity's
     * life.
     */
    private boolean mOperaAppLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_wifi_description);
        // getActionBar returns null when the theme provides no action bar, so the up arrow is only
        // shown when one exists.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The observer is registered before the views exist, but its callbacks are posted through
        // a Handler created here on the main thread, so none can run until onCreate returns and
        // initViews has set the fields that updateSwitch uses.
        mSettingsObserver = new SettingsObserver();
        mSettingsObserver.register();
        initViews();
        // Must follow initViews, because updateSwitch reads mMasterSwitch and mOperaAppLocked,
        // which are both set there.
        updateSwitch();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // mSettingsObserver is always created in onCreate, so it is never null here, and
        // unRegister only logs if it is already unregistered.
        mSettingsObserver.unRegister();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen, and the call still falls through to
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registered in initViews on the view-details item, and the request is handled by
     * SecureWifiReceiver.
     */
    @Override
    public void onClick(View v) {
        // Show Protection details.
        sendBroadcast(new Intent(this, SecureWifiReceiver.class)
                .setAction(Constants.ACTION_SHOW_PROTECTION_DETAILS));
    }

    /**
     * SwitchBar callback with the same enable and disable rules as mSwitchChangeListener, but it
     * checks the package before Wi-Fi, starts the EULA screen with a new-task flag, and leaves the
     * label text to updateSwitch.
     */
    @Override
    public void onSwitchChanged(Switch switchView, boolean isChecked) {
        SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_SECURE_WIFI_ON_SETTING_SCREEN, SaLogging.EID_SPROTECT_SECURE_WIFI_TOGGLE_BUTTON);
        if (isChecked) {
            // Without the package nothing can be enabled, so the user is sent to its store page
            // and this screen closes.
            if (!Utils.isPackageInstalled(this, Constants.OPERA_MAX_PACKAGE)) {
                Log.d(TAG, "OperaMax is not installed");
                Utils.jumpToSamsungApps(this, Constants.OPERA_MAX_PACKAGE);
                this.finish();
            } else if (SecureWifiUtils.isWifiEnabled(this)) {
                // An active Wi-Fi Direct connection blocks enabling, so the stored state is set
                // off and the switch is unchecked again.
                if (SecureWifiUtils.isWifiP2pEnabled(this)
                        && SecureWifiUtils.isWifiP2pConnected(this)) {
                    SecureWifiUtils.setSecureWifiState(this, SecureWifiUtils.SECURE_WIFI_OFF);
                    mMasterSwitch.setChecked(false);
                    Toast.makeText(this, getResources().getString(
                            R.string.wifi_direct_on_error_message), Toast.LENGTH_SHORT).show();
                } else if (!SecureWifiUtils.isWifiEulaAgreed(this)) {
                    Log.d(TAG, "Eula is not agreed, launch Eula Activity");
                    Intent eulaLaunchIntent = new Intent(this, EulaActivity.class);
                    eulaLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(eulaLaunchIntent);
                    // The switch is unchecked because enabling waits until the user has agreed in
                    // EulaActivity.
                    mMasterSwitch.setChecked(false);
                } else if (SecureWifiUtils.isSecureWifiInitializing(this)) {
                    Toast.makeText(this, getResources().getString(R.string.please_wait),
                            Toast.LENGTH_SHORT).show();
                } else if (SecureWifiUtils.isSecureWifiDisabled(this)) {
                    sendBroadcast(new Intent(this, SecureWifiReceiver.class)
                            .setAction(Constants.ACTION_ENABLE_SECURE_WIFI));
                    Toast.makeText(this, getResources().getString(R.string.please_wait),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.d(TAG, "network check failed");
                SecureWifiUtils.setSecureWifiState(this, SecureWifiUtils.SECURE_WIFI_OFF);
                mMasterSwitch.setChecked(false);
                Toast.makeText(this, getResources().getString(
                        R.string.secure_wifi_not_connected_toast), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Unchecking only broadcasts a disable request when the feature is currently enabled,
            // so moving the switch to off while the feature is already off does nothing.
            if (SecureWifiUtils.isSecureWifiEnabled(this)) {
                sendBroadcast(new Intent(this, SecureWifiReceiver.class)
                        .setAction(Constants.ACTION_DISABLE_SECURE_WIFI));
            }
        }
    }

    /**
     * setChecked notifies mSwitchChangeListener only when the checked value actually changes, so
     * passing the current value does nothing, and a null argument would throw on unboxing.
     * Example: tapping the bar while the switch is checked and enabled passes false, which runs
     * the listener's off path and broadcasts a disable request if the feature is on.
     */
    public void setMasterSwitchView(Boolean isMasterOn) {
        if (isMasterOn) {
            mMasterSwitch.setChecked(true);
        } else {
            mMasterSwitch.setChecked(false);
        }
    }

    /**
     * Tapping anywhere on the bar flips the switch while it is enabled, which runs the same
     * checked-change logic as tapping the switch itself.
     */
    View.OnClickListener mSwitchBarClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mMasterSwitch.isEnabled()) {
                setMasterSwitchView(!mMasterSwitch.isChecked());
            }
        }
    };

    /**
     * Runs for user taps and for every programmatic setChecked here, but not in updateSwitch.
     * Nested setChecked(false) calls re-enter this listener with isChecked false.
     */
    public CompoundButton.OnCheckedChangeListener mSwitchChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    Log.i(TAG, "onCheckedChanged : isChecked = " + isChecked);
                    SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_SECURE_WIFI_ON_SETTING_SCREEN, SaLogging.EID_SPROTECT_SECURE_WIFI_TOGGLE_BUTTON);
                    if (isChecked) {
                        // Here Wi-Fi is checked before the package, the reverse of
                        // onSwitchChanged, so with Wi-Fi off the user gets the not-connected toast
                        // even if the package is missing.
                        if (SecureWifiUtils.isWifiEnabled(getApplicationContext())) {
                            if (!Utils.isPackageInstalled(SecureWifiDescriptionActivity.this,
                                    Constants.OPERA_MAX_PACKAGE)) {
                                Log.d(TAG, "OperaMax is not installed");
                                Utils.jumpToSamsungApps(SecureWifiDescriptionActivity.this,
                                        Constants.OPERA_MAX_PACKAGE);
                                // Closes this activity after sending the user to the store page.
                                finish();
                            } else if (SecureWifiUtils
                                    .isWifiP2pEnabled(getApplicationContext())
                                    && SecureWifiUtils
                                    .isWifiP2pConnected(getApplicationContext())) {
                                // Both the stored state and the switch are forced off, and the
                                // nested listener call for false then takes the off path.
                                SecureWifiUtils.setSecureWifiState(getApplicationContext(), SecureWifiUtils.SECURE_WIFI_OFF);
                                mMasterSwitch.setChecked(false);
                                // The nested call for false only updates the colour, so the label
                                // has to be set here.
                                mMasterText.setText(R.string.secure_wifi_off);
                                Toast.makeText(getApplicationContext(), getResources().getString(
                                        R.string.wifi_direct_on_error_message), Toast.LENGTH_SHORT)
                                        .show();
                            } else if (!SecureWifiUtils.isWifiEulaAgreed(getApplicationContext())) {
                                Log.d(TAG, "Eula is not agreed, launch Eula Activity");
                                Intent eulaLaunchIntent = new Intent(
                                        SecureWifiDescriptionActivity.this, EulaActivity.class);
                                // Started from this activity, so no new-task flag is needed, and
                                // CLEAR_TOP brings an existing EulaActivity in this task forward
                                // with the activities above it cleared.
                                eulaLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(eulaLaunchIntent);
                                mMasterSwitch.setChecked(false);
                                mMasterText.setText(R.string.secure_wifi_off);
                            } else if (SecureWifiUtils
                                    .isSecureWifiInitializing(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.please_wait),
                                        Toast.LENGTH_SHORT).show();
                            } else if (SecureWifiUtils
                                    .isSecureWifiDisabled(getApplicationContext())) {
                                sendBroadcast(new Intent(getApplicationContext(),
                                        SecureWifiReceiver.class)
                                        .setAction(Constants.ACTION_ENABLE_SECURE_WIFI));
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.please_wait),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Secure Wi-Fi needs Wi-Fi on, so otherwise the state and the switch
                            // are forced off and a toast explains why.
                            Log.d(TAG, "network check failed");
                            SecureWifiUtils.setSecureWifiState(getApplicationContext(), SecureWifiUtils.SECURE_WIFI_OFF);
                            mMasterSwitch.setChecked(false);
                            mMasterText.setText(R.string.secure_wifi_off);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.secure_wifi_not_connected_toast),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (SecureWifiUtils
                                .isSecureWifiEnabled(getApplicationContext())) {
                            sendBroadcast(new Intent(getApplicationContext(),
                                    SecureWifiReceiver.class)
                                    .setAction(Constants.ACTION_DISABLE_SECURE_WIFI));
                        }
                    }
                    // Runs after every branch, including the nested call from a setChecked(false)
                    // above, so the colour matches the final checked value: enabled_icon_color
                    // only when the switch ends up checked.
                    mMasterText.setTextColor(getColor(mMasterSwitch.isChecked() ?
                            R.color.enabled_icon_color : R.color.switchbar_text_off_color));
                }
            };

    /**
     * Text colour comes from the layout's initial checked value. updateSwitch corrects it later.
     */
    private void initViews() {
        // Taps on the view-details item go to onClick, which sends the protection-details
        // broadcast.
        findViewById(R.id.secure_wifi_viewdetails).setOnClickListener(this);
        mSwitchBar = findViewById(R.id.ssecure_switch_bar);
        mMasterSwitch = findViewById(R.id.ssecure_master_switch);
        mMasterText = findViewById(R.id.ssecure_master_text);
        mMasterText.setTextColor(getColor(mMasterSwitch.isChecked() ?
                R.color.enabled_icon_color : R.color.switchbar_text_off_color));
        // The listener is attached only after the colour is set, and updateSwitch later detaches
        // and reattaches it around its own changes.
        mMasterSwitch.setOnCheckedChangeListener(mSwitchChangeListener);
        // The whole bar forwards its taps through mSwitchBarClickListener.
        mSwitchBar.setOnClickListener(mSwitchBarClickListener);
        // Adds the risk-level drawables to the second and third description points.
        Utils.setDrawableInDescription(this, findViewById(R.id.textPoint2),
                R.drawable.secure_wifi_high_risk);
        Utils.setDrawableInDescription(this, findViewById(R.id.textPoint3),
                R.drawable.secure_wifi_medium_risk);
        // When the package is missing, the switch keeps the enabled value from the layout, and
        // checking it leads to the store redirect.
        if (!Utils.isPackageInstalled(this, Constants.OPERA_MAX_PACKAGE)) {
            Log.d(TAG, "OperaMax is not installed");
        } else {
            // getApplicationEnabledSetting throws IllegalArgumentException for an unknown package,
            // so it is called only after the install check.
            int operaAppState = getPackageManager().
                    getApplicationEnabledSetting(Constants.OPERA_MAX_PACKAGE);
            // Any setting other than default or enabled, such as disabled by the user, locks the
            // switch. updateSwitch runs after this in onCreate and keeps it locked for states 0
            // and 1.
            if (operaAppState != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
            && operaAppState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                mMasterSwitch.setEnabled(false);
                mOperaAppLocked = true;
            } else {
                mMasterSwitch.setEnabled(true);
            }
        }
    }

    /**
     * Watches the single Secure Wi-Fi state URI and refreshes the switch whenever it changes, and
     * the isRegistered flag makes a repeated register or unRegister call only log.
     */
    private class SettingsObserver extends ContentObserver {

        private final Uri SECURE_WIFI_STATE_URI = SecureWifiUtils.getSecureWifiKeyURI();
        private boolean isRegistered = false;

        SettingsObserver() {
            // new Handler() binds to the looper of the creating thread, here the main thread in
            // onCreate, so onChange runs on the UI thread where the views may be touched.
            super(new Handler());
        }

        void register() {
            if (isRegistered) {
                Log.i(TAG, "Settings Observer is already registered");
            } else {
                // notifyForDescendants is false, so only changes to this exact URI are reported.
                getContentResolver().registerContentObserver(SECURE_WIFI_STATE_URI, false, this);
                isRegistered = true;
            }
        }

        void unRegister() {
            if (!isRegistered) {
                Log.i(TAG, "Settings Observer is not registered, no need to unregister");
            } else {
                getContentResolver().unregisterContentObserver(this);
                isRegistered = false;
            }
        }

        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "SecureWifi state changed");
            if (uri.equals(SECURE_WIFI_STATE_URI)) {
                updateSwitch();
            }
        }
    }

    /**
     * State values: 1 is on, 0 is off, 2 is in transition. Any other value leaves the switch
     * unchanged. A switch locked by initViews stays disabled.
     */
    private void updateSwitch() {
        // Detached while the switch follows the state, so only the user's taps act on it.
        mMasterSwitch.setOnCheckedChangeListener(null);
        // For example, a SECURE_WIFI_ON state while the package is locked shows the switch checked
        // but disabled.
        switch (SecureWifiUtils.getSecureWifiState(getApplicationContext())) {
            case SecureWifiUtils.SECURE_WIFI_ON:
                // Enabled
                mMasterSwitch.setEnabled(!mOperaAppLocked);
                mMasterSwitch.setChecked(true);
                mMasterText.setText(R.string.secure_wifi_on);
                break;
            case SecureWifiUtils.SECURE_WIFI_OFF:
                // Disabled
                mMasterSwitch.setEnabled(!mOperaAppLocked);
                mMasterSwitch.setChecked(false);
                mMasterText.setText(R.string.secure_wifi_off);
                break;
            // The checked value is left as it was while the state is in transition.
            case SecureWifiUtils.SECURE_WIFI_INITIALIZING:
                // Switch locked while the state is in transition
                mMasterSwitch.setEnabled(false);
                mMasterText.setText(R.string.secure_wifi_off);
                break;
        }
        // Reattached before the colour update, and the colour is set here because setChecked ran
        // with no listener to do it.
        mMasterSwitch.setOnCheckedChangeListener(mSwitchChangeListener);
        mMasterText.setTextColor(getColor(mMasterSwitch.isChecked() ?
                R.color.enabled_icon_color : R.color.switchbar_text_off_color));
    }
}
