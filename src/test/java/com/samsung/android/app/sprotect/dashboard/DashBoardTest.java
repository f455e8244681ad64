/*
 * Robolectric tests for the main dashboard with its app lock and Secure Wi-Fi rows. The switches
 * and icon tints must mirror stored state: the secure setting app_lock_enabled for app lock, and
 * SecureWifiUtils for Secure Wi-Fi. A click on the Secure Wi-Fi switch must lead to a toast, the
 * popup activity or a disable, depending on Wi-Fi and the current state. Activity results for
 * request codes 10003 and 10004 must switch app lock on or off and send a fixed, ordered set of
 * broadcasts. The survey-mode system property is set in one test and cleared after every test.
 */
package com.samsung.android.app.sprotect.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;
import com.samsung.android.app.sprotect.securewifi.SecureWifiPopupActivity;

import host.Device;
import com.samsung.android.app.sprotect.GoogleAnalyticsHits;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {
    /**
     * This property is set to true only in verificationResultTurnsAppLockOnThenOff, where the
     * survey broadcast is expected to come first among the app-lock broadcasts.
     */
    private static final String SURVEY_MODE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";
    private final Device device = new Device(true);

    @After
    public void clearFeatures() {
        System.clearProperty(SURVEY_MODE);
    }

    /**
     * Builds the filter the dashboard is expected to put on row icons. assertEquals can compare it
     * with the icon's filter because PorterDuffColorFilter equality checks colour and mode.
     */
    private PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(device.app.getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void opensWithBothRowsFollowingTheStoredStates() {
        // A value of 1 in the app_lock_enabled secure setting is what the app lock switch and icon
        // tint are expected to show as on.
        Settings.Secure.putInt(device.app.getContentResolver(), "app_lock_enabled", 1);
        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_ON);

        Activity dashBoard = device.launch();

        assertTrue(((Switch) dashBoard.findViewById(R.id.app_lock_switch)).isChecked());
        assertTrue(((Switch) dashBoard.findViewById(R.id.secured_browsing_switch)).isChecked());
        assertEquals(tint(R.color.enabled_icon_color),
                ((ImageView) dashBoard.findViewById(R.id.tv_app_lock_icon)).getColorFilter());
        assertEquals(tint(R.color.enabled_icon_color),
                ((ImageView) dashBoard.findViewById(R.id.tv_secured_browsing_icon)).getColorFilter());
        // The text dump from device.screen() must contain the app lock row marked on.
        assertTrue(device.screen().contains("App lock  [on]"));
    }

    @Test
    public void resumingShowsTheStoredSecureWifiStateWithoutActingOnIt() {
        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_ON);
        // Secure Wi-Fi is stored on while Wi-Fi is off. Opening must show the switch checked and
        // raise no not-connected toast.
        device.setWifiEnabled(false);
        Activity dashBoard = device.launch();
        Switch secureWifi = dashBoard.findViewById(R.id.secured_browsing_switch);
        assertTrue(secureWifi.isChecked());
        assertTrue(device.toasts.isEmpty());

        device.setWifiEnabled(true);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The test pauses, stores off and clears the recorded broadcasts before resuming. This way
        // the assertions see only what onResume itself does.
        instrumentation.callActivityOnPause(dashBoard);
        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_OFF);
        shadowOf(device.app).clearBroadcastIntents();
        instrumentation.callActivityOnResume(dashBoard);
        device.settle();
        assertFalse(secureWifi.isChecked());
        assertEquals(tint(R.color.dashboard_feature_icon_color),
                ((ImageView) dashBoard.findViewById(R.id.tv_secured_browsing_icon)).getColorFilter());
        // Resume must redraw the switch and tint for the new state without sending a disable
        // broadcast.
        assertTrue(shadowOf(device.app).getBroadcastIntents().stream().noneMatch(
                intent -> "com.samsung.android.app.sprotect.DISABLE_SECURE_WIFI".equals(intent.getAction())));
    }

    @Test
    public void secureWifiSwitchOpensThePopupOrFlipsBackOrDisables() {
        // The EULA is agreed up front, so the click paths below reach the popup instead of the
        // EULA screen.
        SecureWifiUtils.setWifiEulaAgreed(device.app);
        Activity dashBoard = device.launch();
        Switch secureWifi = dashBoard.findViewById(R.id.secured_browsing_switch);

        // First case: with Wi-Fi off, a click leaves the switch unchecked and shows the
        // not-connected toast.
        device.setWifiEnabled(false);
        secureWifi.performClick();
        device.settle();
        assertFalse(secureWifi.isChecked());
        assertTrue(device.toasts.contains(device.app.getString(R.string.secure_wifi_not_connected_toast)));

        // Second case: with Wi-Fi on and the state off, a click opens SecureWifiPopupActivity
        // instead of enabling directly.
        device.setWifiEnabled(true);
        secureWifi.performClick();
        device.settle();
        assertEquals(SecureWifiPopupActivity.class, device.top().getClass());

        // Third case: with the stored state on, a click disables the feature.
        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_ON);
        secureWifi.performClick();
        device.settle();
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(device.app));
    }

    @Test
    public void appLockRowAsksForTheAppLockSettingsOfAnotherApp() {
        Activity dashBoard = device.launch();

        // No activity answers this request in the test environment. Nothing is recorded as opened,
        // and only the not-found log line under tag SProtectDashboard is expected.
        dashBoard.findViewById(R.id.app_lock_layout).performClick();
        device.settle();

        assertTrue(device.opened.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("SProtectDashboard").stream()
                .anyMatch(log -> log.msg.equals("REQUEST_CODE_VERIFY_LOCK Activity not found!")));
    }

    @Test
    public void verificationResultTurnsAppLockOnThenOff() throws Exception {
        System.setProperty(SURVEY_MODE, "true");
        // An installed package with this name is the condition under which the widget update
        // broadcast appears in the expected sequence.
        PackageInfo widget = new PackageInfo();
        widget.packageName = "com.samsung.android.mfi";
        shadowOf(device.app.getPackageManager()).installPackage(widget);
        DashBoard dashBoard = (DashBoard) device.launch();

        // The test calls the result callback directly with null data. Request code 10003 with
        // RESULT_OK is expected to set app lock on.
        dashBoard.onActivityResult(10003, Activity.RESULT_OK, null);
        device.settle();

        assertEquals(1, Settings.Secure.getInt(device.app.getContentResolver(), "app_lock_enabled"));
        // The broadcasts are checked by position, so their order is part of the contract: first
        // the survey data with its feature and value, then the widget update, hide-notification
        // and enable-changed.
        List<Intent> sent = shadowOf(device.app).getBroadcastIntents();
        assertEquals("LHON", ((ContentValues) sent.get(0).getParcelableExtra("data")).getAsString("feature"));
        assertEquals(1000L, (long) ((ContentValues) sent.get(0).getParcelableExtra("data")).getAsLong("value"));
        assertEquals("com.samsung.android.yuva_feature.update_data", sent.get(1).getAction());
        assertEquals(device.app.getString(R.string.ssecure_mfi_value_type_locked_apps),
                sent.get(1).getStringExtra("com.samsung.android.yuva_feature.extra_text"));
        assertEquals("com.samsung.applock.intent.action.CHANGE_HIDE_NOTIFICATION", sent.get(2).getAction());
        assertTrue(sent.get(2).getBooleanExtra("is_hidden", false));
        assertEquals("com.samsung.applock.intent.action.APPLOCK_ENABLE_CHANGED", sent.get(3).getAction());
        assertTrue(sent.get(3).getBooleanExtra(Intent.EXTRA_SUBJECT, false));
        // The expected analytics label is LOCK_HIDE/ followed by the long name of the current
        // month in the default locale.
        String month = java.util.Calendar.getInstance().getDisplayName(java.util.Calendar.MONTH,
                java.util.Calendar.LONG, java.util.Locale.getDefault());
        assertEquals(List.of("LOCK_HIDE/" + month), GoogleAnalyticsHits.await(device.app, 1));

        // Clearing first means the next list holds only the broadcasts caused by request code
        // 10004.
        shadowOf(device.app).clearBroadcastIntents();
        dashBoard.onActivityResult(10004, Activity.RESULT_OK, null);
        device.settle();

        // Request code 10004 is expected to set app lock off and send the same four actions in the
        // same order.
        assertEquals(0, Settings.Secure.getInt(device.app.getContentResolver(), "app_lock_enabled"));
        assertEquals(List.of("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY",
                        "com.samsung.android.yuva_feature.update_data",
                        "com.samsung.applock.intent.action.CHANGE_HIDE_NOTIFICATION",
                        "com.samsung.applock.intent.action.APPLOCK_ENABLE_CHANGED"),
                shadowOf(device.app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList()));

        // Turning app lock on a second time must not add another analytics hit, so awaiting one
        // hit still returns exactly one.
        dashBoard.onActivityResult(10003, Activity.RESULT_OK, null);
        device.settle();
        assertEquals(1, GoogleAnalyticsHits.await(device.app, 1).size());
    }

    @Test
    public void menuSettingsOpensTheSettingsScreen() {
        Activity dashBoard = device.launch();

        // The settings menu item must open SProtectSettingsActivity on top.
        shadowOf(dashBoard).clickMenuItem(R.id.menu_settings);
        device.settle();

        assertEquals(SProtectSettingsActivity.class, device.top().getClass());
    }
}
