/*
 * Robolectric tests for the Secure Wi-Fi broadcast receiver, driven through Device helpers that
 * broadcast, switch Wi-Fi, change locale and advance time. Wi-Fi turning on while the feature is
 * off posts an enable notification. Wi-Fi turning off, or an emergency state change with reason 3,
 * switches the feature off and stops its service. Boot restarts the service only when the stored
 * state is on. Locale changes repost or redraw the notifications and send a widget update, and two
 * actions open the protect timeline or the popup.
 */
package com.samsung.android.app.sprotect.securewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.opera.max.global.sdk.OperaMaxUI;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;

import host.Device;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureWifiReceiverTest {
    /**
     * Ids under which device.notification looks up the enable and ongoing notifications; a lookup
     * returns null when that notification is not showing.
     */
    private static final int ENABLE_NOTIFICATION = 39184;
    private static final int ONGOING = 39186;
    private final Device device = new Device(true);
    /**
     * The default locale is captured when the test instance is built and restored after each test,
     * because changeLocale switches it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * setPackage limits the broadcast to this app. The assertion makes sure the feature is on
     * before the next step relies on it.
     */
    private void enable() {
        device.broadcast(new Intent("com.samsung.android.app.sprotect.ENABLE_SECURE_WIFI").setPackage(device.app.getPackageName()));
        assertTrue(SecureWifiUtils.isSecureWifiEnabled(device.app));
    }

    @Test
    public void wifiEnabledWhileOffPostsTheEnableNotificationWhoseActionOpensTheEulaOrEnables() {
        device.switchWifi(true);
        Notification notification = device.notification(ENABLE_NOTIFICATION);
        // describe joins title, text and action labels with newlines, the action in parentheses,
        // as this expected string shows.
        assertEquals("Enable Secure Wi-Fi\nProtect your data on public Wi-Fi networks.\n(Enable)", device.describe(notification));

        // Before any agreement, the enable action must open the EULA instead of enabling.
        device.tap(notification.actions[0].actionIntent);
        assertEquals(EulaActivity.class, device.top().getClass());

        SecureWifiUtils.setWifiEulaAgreed(device.app);
        // Wi-Fi is switched on again so an enable notification is posted for the second tap. Once
        // the feature is enabled, that notification must be gone.
        device.switchWifi(true);
        device.tap(device.notification(ENABLE_NOTIFICATION).actions[0].actionIntent);
        assertTrue(SecureWifiUtils.isSecureWifiEnabled(device.app));
        assertNull(device.notification(ENABLE_NOTIFICATION));
    }

    @Test
    public void wifiDisabledOrEmergencyModeTurnsTheFeatureOff() {
        enable();
        device.switchWifi(false);
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(device.app));
        assertNull(device.service(SecureWifiService.class));

        device.switchWifi(true);
        enable();
        // Reason 1 leaves the feature on. Only reason 3 turns it off and removes both the service
        // and the ongoing notification.
        device.broadcast(new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED").putExtra("reason", 1));
        assertTrue(SecureWifiUtils.isSecureWifiEnabled(device.app));
        device.broadcast(new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED").putExtra("reason", 3));
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(device.app));
        assertNull(device.service(SecureWifiService.class));
        assertNull(device.notification(ONGOING));
    }

    @Test
    public void bootCompletedRestartsTheServiceWhenOn() {
        // With no agreement or stored state, boot must not start the service.
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(device.service(SecureWifiService.class));

        SecureWifiUtils.setWifiEulaAgreed(device.app);
        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_ON);
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(device.service(SecureWifiService.class));
        // The ongoing notification is expected to start with a full hour remaining.
        assertTrue(device.describe(device.notification(ONGOING)).startsWith("Secure Wi-Fi on\n1 h 0 min remaining"));
    }

    @Test
    public void localeChangeRepostsTheEnableNotificationUpdatesTheWidgetAndRedrawsTheOngoingOne() {
        PackageInfo widget = new PackageInfo();
        widget.packageName = "com.samsung.android.mfi";
        shadowOf(device.app.getPackageManager()).installPackage(widget);
        device.switchWifi(true);
        Notification enableNotification = device.notification(ENABLE_NOTIFICATION);

        device.changeLocale(Locale.UK);
        assertNotSame(enableNotification, device.notification(ENABLE_NOTIFICATION));
        // The stream is reduced to its last element to pick the most recent widget update, which
        // is the one sent for the locale change.
        Intent update = shadowOf(device.app).getBroadcastIntents().stream()
                .filter(intent -> "com.samsung.android.yuva_feature.update_data".equals(intent.getAction()))
                .reduce((first, last) -> last).get();
        assertTrue(update.getBooleanExtra("extra_locale_changed", false));

        enable();
        // After 10 simulated minutes, the redrawn ongoing notification shows 60 - 10 = 50 minutes
        // left, written as 0 h 50 min.
        device.advance(Duration.ofMinutes(10));
        device.changeLocale(Locale.US);
        assertTrue(device.describe(device.notification(ONGOING)).startsWith("Secure Wi-Fi on\n0 h 50 min remaining"));
    }

    @Test
    public void showProtectionDetailsOpensTheProtectTimelineAndThePopupActionOpensThePopup() {
        // The first opened intent must carry the protect destination extra for the modes app's
        // timeline.
        device.broadcast(new Intent("com.samsung.android.app.sprotect.SHOW_PROTECTION_DETAILS"));
        assertEquals(OperaMaxUI.OPERA_MAX_EXTRA_VALUE_DESTINATION_PROTECT,
                device.opened.get(0).getStringExtra(OperaMaxUI.OPERA_MAX_EXTRA_NAME_DESTINATION));

        SecureWifiUtils.setWifiEulaAgreed(device.app);
        // With the EULA agreed, the popup action is expected to put SecureWifiPopupActivity on
        // top.
        device.broadcast(new Intent("com.samsung.android.app.sprotect.ENABLE_SECURE_WIFI_POPUP"));
        assertEquals(SecureWifiPopupActivity.class, device.top().getClass());
    }
}
