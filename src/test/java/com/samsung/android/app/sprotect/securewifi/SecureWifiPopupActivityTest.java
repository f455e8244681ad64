/*
 * Robolectric tests for the Secure Wi-Fi popup activity. Without a stored EULA agreement, it opens
 * EulaActivity and finishes at once. With an agreement, it shows an alert dialog whose positive
 * button enables the feature and whose negative button stores off. It also closes when the stored
 * state changes while it is showing.
 */
package com.samsung.android.app.sprotect.securewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SecureWifiPopupActivityTest {
    private final Device device = new Device(true);

    private Activity open() {
        return device.launch(new Intent(device.app, SecureWifiPopupActivity.class));
    }

    @Test
    public void withoutTheEulaItOpensTheEulaAndCloses() {
        Activity popup = open();

        // Without an agreement, the popup must finish right away and leave EulaActivity on top.
        assertTrue(popup.isDestroyed());
        assertEquals(EulaActivity.class, device.top().getClass());
    }

    @Test
    public void enableTurnsSecureWifiOn() {
        SecureWifiUtils.setWifiEulaAgreed(device.app);
        Activity popup = open();
        assertTrue(device.screen().contains("High-risk requests are blocked."));

        // The dialog is reached through Robolectric's latest-dialog shadow rather than through the
        // activity's views.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();

        assertTrue(popup.isDestroyed());
        assertTrue(SecureWifiUtils.isSecureWifiEnabled(device.app));
    }

    @Test
    public void cancelOrAStateChangeClosesIt() {
        SecureWifiUtils.setWifiEulaAgreed(device.app);
        Activity popup = open();
        // Cancel must close the popup and store the off state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.settle();
        assertTrue(popup.isDestroyed());
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(device.app));

        popup = open();
        // A state change made elsewhere must close a freshly reopened popup with no button
        // pressed.
        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_INITIALIZING);
        device.settle();
        assertTrue(popup.isDestroyed());
    }
}
