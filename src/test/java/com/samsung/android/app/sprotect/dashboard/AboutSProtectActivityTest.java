/*
 * Robolectric tests for the About screen's update check. Each test opens the activity, with a fake
 * update-check server or with none, and waits until the progress bar is gone. It then checks the
 * notice text, which buttons are visible, and the badge count and server version code stored
 * through Utils. Every UpdateCheckServer is opened in try-with-resources, so it is closed before
 * the next check runs. A test with no server open is expected to take the network-error path.
 */
package com.samsung.android.app.sprotect.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.Utils;

import host.Device;
import host.UpdateCheckServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutSProtectActivityTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own Device
     * built with true.
     */
    private final Device device = new Device(true);

    private Activity openAbout() {
        Activity about = device.launch(new Intent(device.app, AboutSProtectActivity.class));
        // The check finishes after launch returns, so the progress bar reaching GONE marks that a
        // result is on screen. Without this wait, the assertions would read the screen before the
        // notice text is set.
        device.await(() -> about.findViewById(R.id.progreess_bar).getVisibility() == View.GONE);
        return about;
    }

    private static String notice(Activity about) {
        return ((TextView) about.findViewById(R.id.notice_instruction)).getText().toString();
    }

    @Test
    public void newerVersionInTheStoreOffersTheUpdateAndSetsTheBadge() throws Exception {
        // Publishing version code 2 for this app's package is expected to show the redirect
        // button, set the badge to 1 and store 2 as the server version code.
        try (UpdateCheckServer store = new UpdateCheckServer().publish(device.app.getPackageName(), 2, "2.0")) {
            Activity about = openAbout();

            assertEquals(device.app.getString(R.string.about_new_version_exist), notice(about));
            assertEquals(View.VISIBLE, about.findViewById(R.id.redirect_button).getVisibility());
            assertEquals(View.GONE, about.findViewById(R.id.retry_button).getVisibility());
            assertEquals(1, Utils.getAboutBadgeCount(device.app));
            assertEquals(2, Utils.getServerVersionCode(device.app));
            // The title is expected to be exactly "Version " with its trailing space and nothing
            // appended.
            assertEquals("Version ", ((TextView) about.findViewById(R.id.notice_title)).getText().toString());
        }
    }

    @Test
    public void sameVersionOrUnknownAppSaysAlreadyInstalled() throws Exception {
        // The badge is seeded to 1 so that the test can show an up-to-date result clearing it back
        // to 0.
        Utils.setAboutBadgeCount(device.app, 1);
        try (UpdateCheckServer store = new UpdateCheckServer().publish(device.app.getPackageName(), 1, "1.0")) {
            Activity about = openAbout();
            assertEquals(device.app.getString(R.string.about_already_installed), notice(about));
            assertEquals(View.GONE, about.findViewById(R.id.redirect_button).getVisibility());
            assertEquals(0, Utils.getAboutBadgeCount(device.app));
        }
        // This server only knows another package, so the screen still says already installed. The
        // stored server version code stays at 1 from the first block rather than becoming 9.
        try (UpdateCheckServer store = new UpdateCheckServer().publish("other.app", 9, "9.0")) {
            assertEquals(device.app.getString(R.string.about_already_installed), notice(openAbout()));
            assertEquals(1, Utils.getServerVersionCode(device.app));
        }
    }

    @Test
    public void networkErrorOffersRetryWhichChecksAgain() throws Exception {
        // No server is open yet, so the check fails and shows the phone network-error notice with
        // the retry button.
        Activity about = openAbout();
        assertEquals(device.app.getString(R.string.about_network_err_phone), notice(about));
        View retry = about.findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());

        try (UpdateCheckServer store = new UpdateCheckServer().publish(device.app.getPackageName(), 1, "1.0")) {
            // Retry must start a new check against the server that is now open. The result arrives
            // later, so await polls until the notice changes to already installed.
            retry.performClick();
            device.await(() -> notice(about).equals(device.app.getString(R.string.about_already_installed)));
        }
        // This is checked after the server is closed: once a successful result has replaced the
        // error, the retry button stays hidden.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void licenceLinkShowsTheNoticeAndAppInfoOpensTheAppDetails() throws Exception {
        Activity about = openAbout();

        // The licence link must open OpenSourceLicenseActivity, whose content text starts with the
        // notice heading followed by a newline.
        about.findViewById(R.id.Open_source_licences_textview).performClick();
        device.settle();
        assertEquals(OpenSourceLicenseActivity.class, device.top().getClass());
        String notice = ((TextView) device.top().findViewById(R.id.tv_content)).getText().toString();
        assertTrue(notice.startsWith("Open source software notice\n"));

        // Both the app_info view and the menu item are clicked, so two opened intents are
        // expected. Each must point at this package's application-details settings page.
        about.findViewById(R.id.app_info).performClick();
        shadowOf(about).clickMenuItem(R.id.menu_app_info);
        device.settle();
        assertEquals(2, device.opened.size());
        for (Intent intent : device.opened) {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
            assertEquals(Uri.parse("package:" + device.app.getPackageName()), intent.getData());
        }
    }
}
