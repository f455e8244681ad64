package com.samsung.android.app.sprotect.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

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
        PackageInfo camera = new PackageInfo();
        camera.packageName = "com.example.camera";
        camera.applicationInfo = new ApplicationInfo();
        camera.applicationInfo.packageName = camera.packageName;
        camera.applicationInfo.nonLocalizedLabel = "Camera";
        shadowOf(device.app.getPackageManager()).installPackage(camera);
        String lock = "com.samsung.applock.intent.action.APP_LOCK_CHANGED";
        String hide = "com.samsung.applock.intent.action.APP_HIDE_CHANGED";

        device.broadcast(new Intent(lock).putExtra("package_name", camera.packageName).putExtra("is_locked", false));
        device.broadcast(new Intent(hide).putExtra("package_name", camera.packageName).putExtra("is_hidden", false));
        device.broadcast(new Intent(lock).putExtra("package_name", camera.packageName).putExtra("is_locked", true));
        device.broadcast(new Intent(hide).putExtra("package_name", camera.packageName).putExtra("is_hidden", true));

        assertEquals(List.of("LOCK/Camera", "HIDE/Camera"), GoogleAnalyticsHits.await(device.app, 2));
    }
}
