/*
 * Runs service work on its looper's thread, here the service's main thread, mapping each message
 * code from SecureWifiService to one action. The three notification codes each call
 * updateNotification with their own code. CONNECT drives the client connection and mode setup,
 * DISCONNECT calls cleanAndStopSelf, and DISABLE turns the mode off. The service is held through a
 * WeakReference, so queued messages do not keep it reachable.
 */
package com.samsung.android.app.sprotect.securewifi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.opera.max.global.sdk.OperaMaxClient;
import com.opera.max.global.sdk.modes.MaxMode;
import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;

import java.lang.ref.WeakReference;

final class SecureWifiServiceHandler extends Handler {

    private static final String TAG = "SecureWifiHandler";
    private final WeakReference<SecureWifiService> mService;

    /**
     * Codes 1 to 3 all repaint the notification. updateNotification uses the code only to decide
     * whether the widget is refreshed, which only TIMER triggers.
     */
    static final int MSG_UPDATE_SECURE_WIFI_NOTIFICATION_OPERA = 1;
    static final int MSG_UPDATE_SECURE_WIFI_NOTIFICATION_TIMER = 2;
    static final int MSG_UPDATE_SECURE_WIFI_NOTIFICATION_FORCE_UPDATE = 3;
    static final int MSG_CONNECT_OPERA_CLIENT   = 4;
    static final int MSG_DISCONNECT_OPERA_CLIENT= 5;
    static final int MSG_DISABLE_SECURE_WIFI = 6;

    SecureWifiServiceHandler(SecureWifiService secureWifiService) {
        this.mService = new WeakReference<SecureWifiService>(secureWifiService);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_SECURE_WIFI_NOTIFICATION_OPERA:
                Log.d(TAG, "MSG_UPDATE_SECURE_WIFI_NOTIFICATION OPERA");
                mService.get().updateNotification(MSG_UPDATE_SECURE_WIFI_NOTIFICATION_OPERA);
                break;

            case MSG_UPDATE_SECURE_WIFI_NOTIFICATION_TIMER:
                Log.d(TAG, "MSG_UPDATE_SECURE_WIFI_NOTIFICATION TIMER");
                mService.get().updateNotification(MSG_UPDATE_SECURE_WIFI_NOTIFICATION_TIMER);
                break;

            case MSG_UPDATE_SECURE_WIFI_NOTIFICATION_FORCE_UPDATE:
                Log.d(TAG, "MSG_UPDATE_SECURE_WIFI_NOTIFICATION FORCE_UPDATE");
                mService.get().updateNotification(MSG_UPDATE_SECURE_WIFI_NOTIFICATION_FORCE_UPDATE);
                break;

            case MSG_CONNECT_OPERA_CLIENT:
                Log.d(TAG, "MSG_CONNECT_OPERA_CLIENT : ");
                handleConnectOperaClientWithVPNIfRequired();
                break;

            case MSG_DISCONNECT_OPERA_CLIENT:
                Log.d(TAG, "MSG_DISCONNECT_OPERA_CLIENT : ");
                mService.get().cleanAndStopSelf();
                break;

            case MSG_DISABLE_SECURE_WIFI:
                Log.d(TAG, "MSG_DISABLE_SECURE_WIFI : ");
                handleDisableSecureWifi();
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * With the client neither connected nor connecting, it starts a connect and agrees the EULA;
     * the listener's onConnected carries setup on from there. Otherwise it repeats that setup
     * directly. It discards stats, then either adopts a running VPN (refill an empty timer, enable
     * the mode, mark on, toast, subscribe stats) or refills, enables the mode and requests a VPN
     * connection.
     */
    private void handleConnectOperaClientWithVPNIfRequired() {
        OperaMaxClient operaClient = mService.get().getOperaClient();
        if (!operaClient.isConnectedOrConnecting()) {
            boolean isSuccess = operaClient.connect(mService.get());
            if (!operaClient.isEulaAgreed()) {
                operaClient.setEulaAgreed();
            }
            Log.d(TAG, "proceeding with client connection : " + isSuccess);
        } else {
            if (!operaClient.isEulaAgreed()) {
                operaClient.setEulaAgreed();
            }
            mService.get().discardProtectionStats();
            if (mService.get().isVpnConnected()) {
                Log.d(TAG, "VPN is already connected");
                if (operaClient.getTimerRemainingTime(MaxMode.WIFI_COVERT_TAG) == 0) {
                    Log.d(TAG, "Refilling time for the first time");
                    operaClient.refillTimer(MaxMode.WIFI_COVERT_TAG);
                }
                operaClient.setModeEnabled(MaxMode.WIFI_COVERT_TAG, true);

                // Unlike onConnected, this path marks the setting on and shows the toast whatever
                // the stored setting was.
                SecureWifiUtils.setSecureWifiState(mService.get(), SecureWifiUtils.SECURE_WIFI_ON);
                Toast.makeText(mService.get(), mService.get().getResources().getString(R.string.secure_wifi_turned_on), Toast.LENGTH_SHORT).show();

                mService.get().requestProtectionStatsNotification();
            } else {
                if (operaClient.getTimerRemainingTime(MaxMode.WIFI_COVERT_TAG) == 0) {
                    Log.d(TAG, "Refilling time for the first time");
                    operaClient.refillTimer(MaxMode.WIFI_COVERT_TAG);
                }
                operaClient.setModeEnabled(MaxMode.WIFI_COVERT_TAG, true);
                Log.d(TAG, "Going to connect VPN");
                operaClient.connectVpn();
            }
        }
    }

    /**
     * Only a connected or connecting client is told to disable the mode; otherwise the message has
     * no effect.
     */
    private void handleDisableSecureWifi() {
        OperaMaxClient operaClient = mService.get().getOperaClient();
        if (operaClient.isConnectedOrConnecting()) {
            operaClient.setModeEnabled(MaxMode.WIFI_COVERT_TAG, false);
        }
    }
}
