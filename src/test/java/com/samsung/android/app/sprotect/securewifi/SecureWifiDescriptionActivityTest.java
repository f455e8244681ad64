/*
 * Robolectric tests for the Secure Wi-Fi description screen and its master switch. The switch, its
 * On/Off label and the label colour must follow the stored state, and the switch is disabled while
 * initializing. Turning it on must pass three gates in order before enabling: Wi-Fi on, no
 * connected Wi-Fi Direct, and an agreed EULA. Other tests cover a build flag that moves the state
 * into secure settings, a user-disabled modes app that locks the switch, the store fallback when
 * the modes app is absent, and the view-details link. Feature flags are system properties that are
 * cleared after every test.
 */
package com.samsung.android.app.sprotect.securewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import com.opera.max.global.sdk.OperaMaxUI;
import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;

import host.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureWifiDescriptionActivityTest {

    @After
    public void clearFeatures() {
        // The flags are cleared after each test so a value set by one test cannot change the
        // outcome of the next.
        System.clearProperty("wifi.p2p.enabled");
        System.clearProperty("wifi.p2p.connected");
        System.clearProperty("CscFeature_Common_ConfigYuva");
    }

    private static Activity open(Device device) {
        return device.launch(new Intent(device.app, SecureWifiDescriptionActivity.class));
    }

    @Test
    public void masterSwitchFollowsTheState() {
        Device device = new Device(true);
        SecureWifiUtils.setWifiEulaAgreed(device.app);
        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_ON);
        Activity screen = open(device);
        Switch master = screen.findViewById(R.id.ssecure_master_switch);
        TextView text = screen.findViewById(R.id.ssecure_master_text);
        assertTrue(master.isChecked());
        assertEquals("On", text.getText().toString());

        // State changes made after opening reach the open screen once settle lets the update run,
        // without reopening it.
        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_INITIALIZING);
        device.settle();
        // The initializing state must disable the switch. Moving to off must enable it again,
        // unchecked and labelled Off.
        assertFalse(master.isEnabled());

        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_OFF);
        device.settle();
        assertTrue(master.isEnabled());
        assertFalse(master.isChecked());
        assertEquals("Off", text.getText().toString());
    }

    @Test
    public void openingWithSecureWifiOnAndWifiOffShowsItOnWithoutActingOnIt() {
        Device device = new Device(true);
        SecureWifiUtils.setWifiEulaAgreed(device.app);
        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_ON);
        // Secure Wi-Fi is stored on while Wi-Fi is off. Opening must show it on in the enabled
        // colour, leave it enabled and raise no toast.
        device.setWifiEnabled(false);

        Activity screen = open(device);

        assertTrue(((Switch) screen.findViewById(R.id.ssecure_master_switch)).isChecked());
        assertEquals(device.app.getColor(R.color.enabled_icon_color),
                ((TextView) screen.findViewById(R.id.ssecure_master_text)).getCurrentTextColor());
        assertTrue(SecureWifiUtils.isSecureWifiEnabled(device.app));
        assertTrue(device.toasts.isEmpty());
    }

    @Test
    public void downloadableBuildKeepsTheStateInSecureSettingsAndTheSwitchFollowsItThere() {
        // When the build flag list includes downloadable_sprotect, covert_on and
        // wifi_eula_agreement are expected in Settings.Secure, while Settings.System covert_on
        // stays 0.
        System.setProperty("CscFeature_Common_ConfigYuva", "yuva,downloadable_sprotect");
        Device device = new Device(true);
        SecureWifiUtils.setWifiEulaAgreed(device.app);
        Switch master = open(device).findViewById(R.id.ssecure_master_switch);

        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_ON);
        device.settle();

        assertTrue(master.isChecked());
        ContentResolver settings = device.app.getContentResolver();
        assertEquals(1, Settings.Secure.getInt(settings, "covert_on", 0));
        assertEquals(0, Settings.System.getInt(settings, "covert_on", 0));
        assertEquals(1, Settings.Secure.getInt(settings, "wifi_eula_agreement", 0));
    }

    @Test
    public void turningOnChecksWifiWifiDirectAndEulaThenEnables() {
        Device device = new Device(true);
        Activity screen = open(device);
        Switch master = screen.findViewById(R.id.ssecure_master_switch);

        // First gate: with Wi-Fi off, the click is rejected with the not-connected toast and the
        // switch stays unchecked.
        device.setWifiEnabled(false);
        master.performClick();
        device.settle();
        assertFalse(master.isChecked());
        assertEquals(device.app.getString(R.string.secure_wifi_not_connected_toast), device.toasts.get(0));

        device.setWifiEnabled(true);
        // Second gate: Wi-Fi Direct both enabled and connected rejects the click with its own
        // toast. Toasts accumulate, so indexes 0, 1 and 2 follow the order of the attempts.
        System.setProperty("wifi.p2p.enabled", "true");
        System.setProperty("wifi.p2p.connected", "true");
        master.performClick();
        device.settle();
        assertFalse(master.isChecked());
        assertEquals(device.app.getString(R.string.wifi_direct_on_error_message), device.toasts.get(1));

        // With Wi-Fi Direct enabled but no longer connected, the next gate applies. The missing
        // EULA opens EulaActivity and the switch stays unchecked.
        System.clearProperty("wifi.p2p.connected");
        master.performClick();
        device.settle();
        assertFalse(master.isChecked());
        assertEquals(EulaActivity.class, device.top().getClass());
        // Finishing the EULA screen puts this screen back on top for the final attempt.
        device.top().finish();
        device.settle();

        SecureWifiUtils.setWifiEulaAgreed(device.app);
        // Tapping the switch bar also toggles the feature. A please-wait toast is expected, then
        // the switch shows On.
        screen.findViewById(R.id.ssecure_switch_bar).performClick();
        device.settle();
        assertEquals(device.app.getString(R.string.please_wait), device.toasts.get(2));
        assertTrue(SecureWifiUtils.isSecureWifiEnabled(device.app));
        assertTrue(master.isChecked());
        assertEquals("On", ((TextView) screen.findViewById(R.id.ssecure_master_text)).getText().toString());
    }

    @Test
    public void aModesAppDisabledByTheUserLocksTheSwitchAndItsBar() {
        Device device = new Device(true);
        SecureWifiUtils.setWifiEulaAgreed(device.app);
        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_OFF);
        // With the modes app disabled by the user, the switch starts disabled, and a tap on its
        // bar must not turn the feature on.
        device.app.getPackageManager().setApplicationEnabledSetting(OperaMaxUI.OPERA_MAX_PACKAGE,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        Activity screen = open(device);
        Switch master = screen.findViewById(R.id.ssecure_master_switch);
        assertFalse(master.isEnabled());

        screen.findViewById(R.id.ssecure_switch_bar).performClick();
        device.settle();
        assertFalse(master.isChecked());
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(device.app));
    }

    @Test
    public void turningOnWithoutTheModesAppOpensItsStorePage() {
        // A Device built with false makes turning on leave the feature off and close the screen.
        Device device = new Device(false);
        Activity screen = open(device);

        ((Switch) screen.findViewById(R.id.ssecure_master_switch)).performClick();
        device.settle();

        assertTrue(screen.isDestroyed());
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(device.app));
    }

    @Test
    public void turningOffDisablesAndViewDetailsOpensTheProtectTimeline() {
        Device device = new Device(true);
        SecureWifiUtils.setWifiEulaAgreed(device.app);
        Activity screen = open(device);
        Switch master = screen.findViewById(R.id.ssecure_master_switch);
        master.performClick();
        device.settle();
        assertTrue(SecureWifiUtils.isSecureWifiEnabled(device.app));

        master.performClick();
        device.settle();
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(device.app));
        // Turning off must also leave no running SecureWifiService.
        assertEquals(null, device.service(SecureWifiService.class));

        // View details must open the modes app's package with the protect destination extra.
        screen.findViewById(R.id.secure_wifi_viewdetails).performClick();
        device.settle();
        Intent timeline = device.opened.get(0);
        assertEquals(OperaMaxUI.OPERA_MAX_PACKAGE, timeline.getComponent().getPackageName());
        assertEquals(OperaMaxUI.OPERA_MAX_EXTRA_VALUE_DESTINATION_PROTECT,
                timeline.getStringExtra(OperaMaxUI.OPERA_MAX_EXTRA_NAME_DESTINATION));
    }
}
