/*
 * Robolectric tests that drive Secure Wi-Fi end to end through host.Device, which settles the main
 * looper, starts the services the app asks for and records toasts and opened activities. Each test
 * builds a fresh Device, switches the feature on with the enable broadcast, then moves time, taps
 * notification actions and clicks dialog buttons. Results are read from the modes binder,
 * SecureWifiUtils, the posted notifications, the toasts and the opened list. Wi-Fi Direct state is
 * set through system properties, which are cleared after every test.
 */
package com.samsung.android.app.sprotect.securewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.opera.max.global.sdk.OperaMaxUI;
import com.opera.max.global.sdk.modes.IModesService;
import com.opera.max.global.sdk.modes.MaxMode;
import com.opera.max.global.sdk.modes.ProtectionStats;
import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;

import host.Device;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test creates its own Device, and its constructor cancels the timers and handler messages of
 * the previous test's services, so no tick from an earlier test lands here.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureWifiServiceTest {
    /**
     * Notification id read while the feature is on; the helper action(...) looks for buttons only
     * in this notification.
     */
    private static final int ONGOING = 39186;
    /**
     * Notification id expected once the timer has run out.
     */
    private static final int EXPIRED = 39187;
    private static final String ENABLE = "com.samsung.android.app.sprotect.ENABLE_SECURE_WIFI";

    /**
     * System properties belong to the JVM, not to Robolectric's per-test sandbox, so a Wi-Fi
     * Direct state set by one test would leak into the next without this.
     */
    @After
    public void clearWifiDirect() {
        System.clearProperty("wifi.p2p.enabled");
        System.clearProperty("wifi.p2p.connected");
    }

    /**
     * Limits the enable broadcast to the app's own package.
     */
    private static Intent enable(Device device) {
        return new Intent(ENABLE).setPackage(device.app.getPackageName());
    }

    private static IModesService modes(Device device) {
        return IModesService.Stub.asInterface(device.modes.onBind(new Intent()));
    }

    /**
     * Device.broadcast settles afterwards, so the returned device already has the service running
     * and the ongoing notification posted.
     */
    private static Device enabled() {
        Device device = new Device(true);
        device.broadcast(enable(device));
        return device;
    }

    /**
     * Matches buttons by their visible title against the string resource; the ongoing notification
     * must already be posted.
     */
    private static Notification.Action action(Device device, int title) {
        for (Notification.Action action : device.notification(ONGOING).actions) {
            if (action.title.toString().equals(device.app.getString(title))) {
                return action;
            }
        }
        throw new AssertionError("no action " + device.app.getString(title));
    }

    @Test
    public void enableStartsTheServiceWhichTurnsTheModeAndVpnOn() throws Exception {
        Device device = new Device(true);
        // Sends and only idles the looper instead of using device.broadcast, because settle would
        // also start the service; this way the initializing state can be checked before the
        // service runs.
        device.app.sendBroadcast(enable(device));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SecureWifiUtils.isSecureWifiInitializing(device.app));

        device.settle();

        IModesService modes = modes(device);
        assertTrue(SecureWifiUtils.isSecureWifiEnabled(device.app));
        assertTrue(modes.isEulaAgreed());
        assertTrue(modes.getMode(MaxMode.WIFI_COVERT_TAG).isEnabled());
        assertTrue(modes.isVpnConnected());
        assertEquals(List.of(device.app.getString(R.string.secure_wifi_turned_on)), device.toasts);
        assertNotNull(device.service(SecureWifiService.class));
        // After the 60 minutes below, Device.describe trims the spaces it puts after each text
        // view before a line break and lists the actions in brackets.
        assertEquals("Secure Wi-Fi on\n1 h 0 min remaining\n(Disable) (Extend time) (View details)",
                device.describe(device.notification(ONGOING)));
    }

    @Test
    public void enableIsRefusedWithWifiDirectConnectedOrWithoutTheModesApp() {
        Device device = new Device(true);
        System.setProperty("wifi.p2p.enabled", "true");
        System.setProperty("wifi.p2p.connected", "true");
        // The expected toasts come in this order: please-wait first, then the Wi-Fi Direct error.
        // No service is started.
        device.broadcast(enable(device).putExtra("from_notification", true));
        assertEquals(List.of(device.app.getString(R.string.please_wait),
                device.app.getString(R.string.wifi_direct_on_error_message)), device.toasts);
        assertNull(device.service(SecureWifiService.class));

        // Without the modes app, Device marks every modes service component as unbindable, so the
        // bind fails and the state must end disabled.
        Device withoutModesApp = new Device(false);
        withoutModesApp.broadcast(enable(withoutModesApp));
        assertNull(withoutModesApp.service(SecureWifiService.class));
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(withoutModesApp.app));
    }

    @Test
    public void protectionEventsShowAsCountsAndAreSaved() {
        Device device = enabled();

        device.modes.recordProtectionEvent(ProtectionStats.URL_BLOCKED);
        device.modes.recordProtectionEvent(ProtectionStats.URL_BLOCKED);
        device.modes.recordProtectionEvent(ProtectionStats.HTTP_PROTECTED);
        device.settle();

        // Two URL_BLOCKED events and one HTTP_PROTECTED event give 3 in total, shown as "2" and
        // "1". The two spaces between them come from describe appending two spaces after each
        // plain text view.
        assertEquals("Secure Wi-Fi on\n1 h 0 min remaining\n3 requests protected\n2  1\n"
                        + "(Disable) (Extend time) (View details)",
                device.describe(device.notification(ONGOING)));
        assertEquals(3L, (long) SecureWifiUtils.getTotalRiskCount(device.app));
        assertEquals(2L, (long) SecureWifiUtils.getHighRiskCount(device.app));
        assertEquals(1L, (long) SecureWifiUtils.getMediumRiskCount(device.app));
    }

    @Test
    public void extendRefillsTheTimerAndTheDialogComesThirtyMinutesBeforeExpiry() throws Exception {
        Device device = enabled();
        IModesService modes = modes(device);

        device.advance(Duration.ofMinutes(20));
        assertEquals(Duration.ofMinutes(40).toMillis(), modes.getTimerRemainingTime(MaxMode.WIFI_COVERT_TAG));
        device.tap(action(device, R.string.option_extend_time).actionIntent);
        assertEquals(Duration.ofMinutes(60).toMillis(), modes.getTimerRemainingTime(MaxMode.WIFI_COVERT_TAG));

        // After the refill 60 minutes are left. After 29 more minutes 31 remain and no dialog is
        // shown; one more minute leaves exactly 30, when the dialog must appear.
        device.advance(Duration.ofMinutes(29));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        device.advance(Duration.ofMinutes(1));
        AlertDialog extend = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(extend.isShowing());

        extend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        // opened is never cleared, so index 0 is the first activity that belongs to another app.
        assertEquals(OperaMaxUI.OPERA_MAX_EXTRA_VALUE_DESTINATION_PROTECT,
                device.opened.get(0).getStringExtra(OperaMaxUI.OPERA_MAX_EXTRA_NAME_DESTINATION));

        device.tap(action(device, R.string.option_extend_time).actionIntent);
        // This refill again leaves 60 minutes, so after 30 minutes the dialog is due a second
        // time.
        device.advance(Duration.ofMinutes(30));
        extend = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(extend.isShowing());
        // Cleared so the analytics check only sees logs written after the negative button is
        // clicked.
        ShadowLog.clear();
        extend.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.settle();
        assertTrue(ShadowLog.getLogsForTag("SamsungAnalytics").stream()
                .anyMatch(log -> log.msg.endsWith("{type=event, screen=010, event=1035}")));
    }

    @Test
    public void expiryDropsTheVpnPostsTheOffNotificationAndEndsTheService() throws Exception {
        Device device = enabled();

        device.advance(Duration.ofMinutes(60));

        assertFalse(modes(device).isVpnConnected());
        assertEquals("Secure Wi-Fi off\nProtect your data on public Wi-Fi networks.\n(View details) (Enable)",
                device.describe(device.notification(EXPIRED)));
        assertNull(device.notification(ONGOING));
        // Null because Device.settle destroys and forgets any service that stopped itself.
        assertNull(device.service(SecureWifiService.class));
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(device.app));
    }

    @Test
    public void disableFromTheNotificationStopsEverythingAndOpensTheProtectReport() throws Exception {
        Device device = enabled();
        // Removes the turned-on toast from enabling, so only the turned-off toast is compared
        // below.
        device.toasts.clear();

        // tap sends the action's PendingIntent and then settles, so the stop, the toast and the
        // activity launch have all happened before the checks.
        device.tap(action(device, R.string.option_disable).actionIntent);

        IModesService modes = modes(device);
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(device.app));
        assertFalse(modes.getMode(MaxMode.WIFI_COVERT_TAG).isEnabled());
        assertFalse(modes.isVpnConnected());
        assertNull(device.service(SecureWifiService.class));
        assertEquals(List.of(device.app.getString(R.string.secure_wifi_turned_off)), device.toasts);
        assertNull(device.notification(ONGOING));
        assertEquals(OperaMaxUI.OPERA_MAX_EXTRA_VALUE_DESTINATION_PROTECT_REPORT,
                device.opened.get(0).getStringExtra(OperaMaxUI.OPERA_MAX_EXTRA_NAME_DESTINATION));
    }
}
