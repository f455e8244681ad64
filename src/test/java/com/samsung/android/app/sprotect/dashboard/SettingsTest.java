/*
 * Robolectric tests for the settings list. Rows are found by their visible text and tapped through
 * the ListView's item-click path. The tests check the About badge, the Secure Wi-Fi entry that
 * appears only below Android R, and the update card. That card is driven by the stored server
 * version code and stays gone once closed.
 */
package com.samsung.android.app.sprotect.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.Utils;
import com.samsung.android.app.sprotect.securewifi.SecureWifiDescriptionActivity;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Device device = new Device(true);

    private Activity openSettings() {
        return device.launch(new Intent(device.app, SProtectSettingsActivity.class));
    }

    /** The row of the list that shows this text, or null. */
    private static View row(ListView list, String text) {
        // Only the currently attached children are scanned, so a row not laid out is not found,
        // and the first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly, or
     * null when no view in the subtree matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Goes through performItemClick with the row's adapter position and id, so the list's
     * item-click listener handles it the way it handles a real tap.
     */
    private static void tap(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void aboutEntryShowsTheBadgeAndOpensAbout() {
        Utils.setAboutBadgeCount(device.app, 1);
        ListView list = openSettings().findViewById(android.R.id.list);

        View about = row(list, "About SProtect");
        assertEquals(View.VISIBLE, about.findViewById(R.id.badge).getVisibility());
        assertNull("Android R and later have no Secure Wi-Fi entry", row(list, "Secure Wi-Fi"));

        tap(list, about);
        device.settle();
        assertEquals(AboutSProtectActivity.class, device.top().getClass());
    }

    @Test
    public void secureWifiEntryOpensItsScreenBeforeAndroidR() {
        // SDK_INT is a static field shared by every test in the JVM. The finally block restores it
        // so later tests see the real value even if a step fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            ListView list = openSettings().findViewById(android.R.id.list);
            // No badge count is stored in this test, so the About badge is expected to be hidden.
            assertEquals(View.GONE, row(list, "About SProtect").findViewById(R.id.badge).getVisibility());

            tap(list, row(list, "Secure Wi-Fi"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        device.settle();
        assertEquals(SecureWifiDescriptionActivity.class, device.top().getClass());
    }

    @Test
    public void updateCardShowsUntilClosedAndOpensTheStore() {
        // The store activity is registered so the update button has something to open.
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main"));
        // A stored server version code of 2 is what makes the Update SProtect card appear.
        Utils.setServerVersionCode(device.app, 2);
        ListView list = openSettings().findViewById(android.R.id.list);
        View card = row(list, "Update SProtect");

        card.findViewById(R.id.update_card_button).performClick();
        device.settle();
        // The store intent must carry this app's package name in its GUID extra.
        assertEquals(device.app.getPackageName(), device.opened.get(0).getStringExtra("GUID"));

        card.findViewById(R.id.update_card_close).performClick();
        device.settle();
        // Closing stores the server version (2) as the card version code, which keeps the card out
        // of both the current list and a newly opened settings screen.
        assertEquals(2, Utils.getCardVersionCode(device.app, 0));
        assertNull(row(list, "Update SProtect"));
        assertNull(row((ListView) openSettings().findViewById(android.R.id.list), "Update SProtect"));
        assertNotNull(row(list, "About SProtect"));
    }
}
