/*
 * Robolectric tests for the Secure Wi-Fi EULA dialog activity. Cancel must store the off state and
 * record no agreement. Allow must record agreement and then either turn the feature on or, with a
 * Device built with false, open a store page for Device.MODES_PACKAGE. The two clickable spans in
 * the body text must open the terms and privacy links. Each test builds its own Device because the
 * constructor flag differs between tests.
 */
package com.samsung.android.app.sprotect.securewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.opera.max.global.sdk.modes.ModesService;
import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

    private static Activity open(Device device) {
        return device.launch(new Intent(device.app, EulaActivity.class));
    }

    @Test
    public void cancelStoresOffAndCloses() {
        Device device = new Device(true);
        // Starting from the initializing state shows that Cancel moves the state to off rather
        // than leaving it as it was.
        SecureWifiUtils.setSecureWifiState(device.app, SecureWifiUtils.SECURE_WIFI_INITIALIZING);
        Activity eula = open(device);

        eula.findViewById(R.id.dialogButtonCancel).performClick();
        device.settle();

        assertTrue(eula.isDestroyed());
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(device.app));
        assertFalse(SecureWifiUtils.isWifiEulaAgreed(device.app));
    }

    @Test
    public void allowStoresTheAgreementAndTurnsSecureWifiOn() {
        Device device = new Device(true);
        Activity eula = open(device);

        eula.findViewById(R.id.dialogButtonAllowOnce).performClick();
        device.settle();

        assertTrue(eula.isDestroyed());
        assertTrue(SecureWifiUtils.isWifiEulaAgreed(device.app));
        assertTrue(SecureWifiUtils.isSecureWifiEnabled(device.app));
        // Allowing is also expected to post the ongoing notification titled Secure Wi-Fi on.
        assertTrue(device.screen().contains("notification: Secure Wi-Fi on"));
    }

    @Test
    public void allowWithoutTheModesAppOpensItsStorePage() {
        // With a Device built with false, Allow is expected to open the store page for
        // MODES_PACKAGE and leave the feature off.
        Device device = new Device(false);
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main"));
        Activity eula = open(device);

        eula.findViewById(R.id.dialogButtonAllowOnce).performClick();
        device.settle();

        // The agreement is stored even though the feature is not turned on.
        assertTrue(SecureWifiUtils.isWifiEulaAgreed(device.app));
        assertEquals(Device.MODES_PACKAGE, device.opened.get(0).getStringExtra("GUID"));
        assertTrue(SecureWifiUtils.isSecureWifiDisabled(device.app));
    }

    @Test
    public void termsAndPrivacyLinksOpenTheModesServiceLinksInAViewer() {
        Device device = new Device(true);
        TextView text = open(device).findViewById(R.id.cont);
        Spanned eula = (Spanned) text.getText();
        // The test relies on links[0] being the terms span, which the next assertion checks by its
        // text, and links[1] being the privacy span.
        ClickableSpan[] links = eula.getSpans(0, eula.length(), ClickableSpan.class);
        assertEquals(device.app.getString(R.string.eula_termscondition_service),
                eula.subSequence(eula.getSpanStart(links[0]), eula.getSpanEnd(links[0])).toString());

        // Calling onClick directly skips touch handling. Each click is expected to add one opened
        // intent, in click order.
        links[0].onClick(text);
        links[1].onClick(text);
        device.settle();

        assertEquals(Uri.parse(ModesService.TERMS_LINK), device.opened.get(0).getData());
        assertEquals(Uri.parse(ModesService.PRIVACY_LINK), device.opened.get(1).getData());
        assertEquals(Intent.ACTION_VIEW, device.opened.get(1).getAction());
    }
}
