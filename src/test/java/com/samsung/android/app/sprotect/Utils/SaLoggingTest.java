/*
 * Checks what SaLogging hands to the analytics SDK. It reads the log lines written under the SDK's
 * tag. Event, setting and preference logs are checked, including which calls are dropped, as well
 * as the limited, ordered buffer of saved logs.
 */
package com.samsung.android.app.sprotect.Utils;

import static org.junit.Assert.assertEquals;

import com.samsung.android.app.sprotect.dashboard.DashBoard;

import host.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SaLoggingTest {
    private final Device device = new Device(false);

    @Before
    public void configure() {
        // Initialises the SDK and then clears the log, so sent() sees only the test's own calls.
        DashBoard.initializeSamsungAnalytics(device.app);
        ShadowLog.clear();
    }

    /** What reached the analytics SDK. */
    private static List<String> sent() {
        return ShadowLog.getLogsForTag("SamsungAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void eventsSettingsAndPrefsReachTheSdkAndEmptyIdsDoNot() {
        // An empty screen id or a null event id produces nothing, and an empty detail is left out
        // of the event. A setting value of 1 produces an event with value=1 and a setting of true.
        // A false preference produces value=0 and is registered as OFF.
        SaLogging.sendSAEventLog("101", "1001");
        SaLogging.sendSAEventLog("", "1001");
        SaLogging.sendSAEventLog("101", null);
        SaLogging.sendSAEventLog("302", "1033", "det1");
        SaLogging.sendSAEventLog("302", "1033", "");
        SaLogging.sendSAEventSettingLog("302", "1005", "secure_wifi", 1);
        SaLogging.sendSAEventPrefLog("302", "1005", "secure_wifi", false);

        assertEquals(List.of(
                "sendLog {type=event, screen=101, event=1001}",
                "sendLog {type=event, screen=302, event=1033, det=det1}",
                "sendLog {type=event, screen=302, event=1005, value=1}",
                "sendLog {type=setting, secure_wifi=true}",
                "sendLog {type=event, screen=302, event=1005, value=0}",
                "registerSettingPref {secure_wifi=[OFF]}"), sent());
    }

    @Test
    public void savedLogsAreKeptUpToTheLimitAndSentInOrder() {
        // 105 logs are saved but only the first 100, ids 0 to 99, are sent, in order. The second
        // send adds nothing, so sending empties the buffer.
        for (int i = 0; i < 105; i++) {
            SaLogging.saveLogs(SaLogging.getSAEventBuilder("101", String.valueOf(i)));
        }
        SaLogging.sendSavedLogs();
        SaLogging.sendSavedLogs();

        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            expected.add("sendLog {type=event, screen=101, event=" + i + "}");
        }
        assertEquals(expected, sent());
    }
}
