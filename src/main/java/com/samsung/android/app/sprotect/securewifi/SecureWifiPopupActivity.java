/*
 * Shows a dialog asking the user to enable Secure Wi-Fi, or, if the EULA is not agreed, sends the
 * user to EulaActivity and closes without showing it. The positive button checks for the required
 * package and the current state, broadcasts an enable request to SecureWifiReceiver when the
 * feature is disabled, then closes, and dismissing the dialog also closes the activity. While the
 * dialog is up, a ContentObserver on the state URI closes it once the state leaves disabled or the
 * package is gone.
 */
package com.samsung.android.app.sprotect.securewifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.Constants;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;
import com.samsung.android.app.sprotect.Utils.Utils;

/**
 * To show Secure WiFi popup.
 *
 * <p>Used to show the Secure Wi-Fi
 * toggle on popup message.</p>
 */
public class SecureWifiPopupActivity extends Activity
        implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private static final String TAG = "SecureWifiPopupActivity";

    /**
     * Stays null when the EULA branch of onCreate runs, which is why onDestroy checks it.
     */
    private SettingsObserver mSettingsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!SecureWifiUtils.isWifiEulaAgreed(this)) {
            Log.d(TAG, "Eula is not agreed, launch Eula Activity");
            Intent eulaLaunchIntent = new Intent(this, EulaActivity.class);
            eulaLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(eulaLaunchIntent);
            // Nothing is shown here, and the activity closes right after starting EulaActivity.
            this.finish();
        } else {
            setContentView(R.layout.enable_securewifi_popup);
            mSettingsObserver = new SettingsObserver();
            mSettingsObserver.register();
            showWifiPopupDialog();
        }
    }

    @Override
    protected void onDestroy() {
        if (mSettingsObserver != null) {
            mSettingsObserver.unRegister();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button has no listener of its own, so cancel only dismisses the dialog, and
        // onDismiss then closes the activity.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (!Utils.isPackageInstalled(this, Constants.OPERA_MAX_PACKAGE)) {
                Log.d(TAG, "OperaMax is not installed");
                Utils.jumpToSamsungApps(this, Constants.OPERA_MAX_PACKAGE);
                this.finish();
            } else if (SecureWifiUtils.isSecureWifiInitializing(this)) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            } else if (SecureWifiUtils.isSecureWifiDisabled(this)) {
                sendBroadcast(new Intent(this, SecureWifiReceiver.class)
                        .setAction(Constants.ACTION_ENABLE_SECURE_WIFI));
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            }
            // Closes on every positive tap, including while the state is in transition, when no
            // broadcast is sent.
            finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Ties the activity's life to the dialog, so back, an outside tap or either button ends
        // here.
        finish();
    }

    private class SettingsObserver extends ContentObserver {
        private final Uri SECURE_WIFI_STATE_URI = SecureWifiUtils.getSecureWifiKeyURI();
        private boolean isRegistered = false;

        private SettingsObserver() {
            super(new Handler());
        }

        private void register() {
            if (isRegistered) {
                Log.d(TAG, "Settings Observer is already registered");
            } else {
                getContentResolver().registerContentObserver(SECURE_WIFI_STATE_URI, false, this);
                isRegistered = true;
            }
        }

        private void unRegister() {
            if (!isRegistered) {
                Log.d(TAG, "Settings Observer is not registered, no need to unregister");
            } else {
                getContentResolver().unregisterContentObserver(this);
                isRegistered = false;
            }
        }

        /**
         * Runs on the main thread through the Handler created in onCreate, and any state other
         * than disabled, such as initializing or on, means enabling is under way or done, so the
         * popup closes.
         */
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "SecureWifi state changed");
            if (uri.equals(SECURE_WIFI_STATE_URI)) {
                if (!Utils.isPackageInstalled(SecureWifiPopupActivity.this,
                        Constants.OPERA_MAX_PACKAGE)) {
                    Log.d(TAG, "OperaMax is not installed");
                    Utils.jumpToSamsungApps(SecureWifiPopupActivity.this,
                            Constants.OPERA_MAX_PACKAGE);
                    finish();
                } else if (!SecureWifiUtils.isSecureWifiDisabled(SecureWifiPopupActivity.this)) {
                    finish();
                }
            }
        }
    }


    private void showWifiPopupDialog() {
        AlertDialog.Builder wifiPopupDialogBuilder =
                new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        wifiPopupDialogBuilder.setTitle(R.string.title_activity_secure_wifi_description);
        wifiPopupDialogBuilder.setView(getDialogView());
        wifiPopupDialogBuilder.setPositiveButton(
                getResources().getString(R.string.ssecure_enable), this);
        wifiPopupDialogBuilder.setNegativeButton(
                getResources().getString(R.string.action_button_cancel), null);
        wifiPopupDialogBuilder.setOnDismissListener(this);

        wifiPopupDialogBuilder.create().show();
    }


    private View getDialogView() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the dialog supplies the layout parameters.
        View dialogView = inflater.inflate(R.layout.enable_securewifi_popup_dialog, null);
        // Adds the risk-level drawables to the second and third points, as on the description
        // screen.
        Utils.setDrawableInDescription(this, dialogView.findViewById(R.id.textPoint2),
                R.drawable.secure_wifi_high_risk);
        Utils.setDrawableInDescription(this, dialogView.findViewById(R.id.textPoint3),
                R.drawable.secure_wifi_medium_risk);

        return dialogView;
    }


}
