/*
 * Checks that app-lock and app-hide broadcasts produce analytics hits of the form "action/label",
 * using the installed app's label. Camera is installed with a plain label. Notes is installed with
 * a bold styled label, and its hit still carries the plain text. Broadcasts with a false lock or
 * hide flag add no hit, so exactly three hits are expected, and they are read in the order they
 * were stored.
 */
package com.samsung.android.app.sprotect.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.samsung.android.app.sprotect.GoogleAnalyticsHits;

import host.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReceiverTest {

    @Test
    public void lockAndHideOfAnInstalledAppSendAnEventNamedAfterItsLabel() throws Exception {
        Device device = new Device(true);
        // An installed package whose plain label is the name expected in the hits.
        PackageInfo camera = new PackageInfo();
        camera.packageName = "com.example.camera";
        camera.applicationInfo = new ApplicationInfo();
        camera.applicationInfo.packageName = camera.packageName;
        camera.applicationInfo.nonLocalizedLabel = "Camera";
        shadowOf(device.app.getPackageManager()).installPackage(camera);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // The bold span covers the whole label. The expected hit "LOCK/Notes" shows that only the
        // text is sent.
        SpannableString styled = new SpannableString("Notes");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), 0);
        notes.applicationInfo.nonLocalizedLabel = styled;
        shadowOf(device.app.getPackageManager()).installPackage(notes);
        String lock = "com.samsung.applock.intent.action.APP_LOCK_CHANGED";
        String hide = "com.samsung.applock.intent.action.APP_HIDE_CHANGED";

        // Unlocking and unhiding Camera are expected to send nothing; no hit for them appears in
        // the list.
        device.broadcast(new Intent(lock).putExtra("package_name", camera.packageName).putExtra("is_locked", false));
        device.broadcast(new Intent(hide).putExtra("package_name", camera.packageName).putExtra("is_hidden", false));
        // Locking and hiding Camera give the first two hits, in broadcast order.
        device.broadcast(new Intent(lock).putExtra("package_name", camera.packageName).putExtra("is_locked", true));
        device.broadcast(new Intent(hide).putExtra("package_name", camera.packageName).putExtra("is_hidden", true));

        device.broadcast(new Intent(lock).putExtra("package_name", notes.packageName).putExtra("is_locked", true));

        // await polls the hit store until three hits appear or the polling runs out, then reads
        // once more. A late extra hit would therefore still make the comparison fail.
        assertEquals(List.of("LOCK/Camera", "HIDE/Camera", "LOCK/Notes"), GoogleAnalyticsHits.await(device.app, 3));
    }
}
