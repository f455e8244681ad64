/*
 * Tests the client and the in-process modes service on a simulated device. They cover connect and
 * disconnect callbacks, mode timers driven by a simulated clock, VPN and EULA state, protection
 * statistics over requested time windows, marshalling through the binder proxy, and parcelable
 * round trips. Events turns each client callback into a string, so tests can assert both which
 * callbacks arrived and their order. Device.settle is called after actions so that callbacks
 * queued by the service are delivered before the assertions run.
 */
package com.opera.max.global.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;

import com.opera.max.global.sdk.modes.DataStats;
import com.opera.max.global.sdk.modes.IModesService;
import com.opera.max.global.sdk.modes.IProtectionUpdateListener;
import com.opera.max.global.sdk.modes.MaxMode;
import com.opera.max.global.sdk.modes.ModesService;
import com.opera.max.global.sdk.modes.ProtectionStats;

import host.Device;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperaMaxClientTest {

    /** Records the client's callbacks as text. */
    private static class Events implements OperaMaxClient.OperaMaxClientListener {
        /**
         * Kept in arrival order; assertions compare the whole list or a fixed index.
         */
        final List<String> events = new ArrayList<>();

        public void onModesChanged() { events.add("modes"); }
        public void onModeChanged(String tag) { events.add("mode " + tag); }
        public void onVpnConnected(boolean connected) { events.add("vpn " + connected); }
        public void onModeExpireSoon(String tag) { events.add("expire soon " + tag); }
        public void onConnected(boolean success) { events.add("connected " + success); }
        public void onDisconnected() { events.add("disconnected"); }
    }

    /**
     * Holds only the most recent statistics delivered, so a test sees the state after the last
     * change.
     */
    private static class Stats extends IProtectionUpdateListener.Stub {
        ProtectionStats last;

        @Override
        public void onProtectionStatsChanged(ProtectionStats stats) {
            last = stats;
        }
    }

    @Test
    public void clientDrivesTheModesServiceAndForwardsItsCallbacks() {
        // The first test runs on a device where connect succeeds; the second test shows that
        // Device(false) makes connect return false.
        Device device = new Device(true);
        OperaMaxClient client = OperaMaxClient.getInstance(device.app);
        Events listener = new Events();
        client.addListener(listener);
        // Before connecting, the client answers -1. After connecting, an unrefilled timer answers
        // 0, so the two states can be told apart.
        assertEquals(-1, client.getTimerRemainingTime(MaxMode.WIFI_COVERT_TAG));

        assertTrue(client.connect(device.app));
        device.settle();
        assertEquals(List.of("connected true"), listener.events);
        assertNull(client.getMode("unknown"));
        // Connected but never refilled gives 0, and the timer reads as off.
        assertEquals(0, client.getTimerRemainingTime(MaxMode.WIFI_COVERT_TAG));
        assertFalse(client.getMode(MaxMode.WIFI_COVERT_TAG).isTimerOn());

        // The warning time is 5 minutes. The refill grants 60 minutes (see the proxy test), so the
        // warning is due after 55 minutes and the timer runs out at 60.
        client.setExpiringModeTime(MaxMode.WIFI_COVERT_TAG, Duration.ofMinutes(5).toMillis());
        client.refillTimer(MaxMode.WIFI_COVERT_TAG);
        client.setModeEnabled(MaxMode.WIFI_COVERT_TAG, true);
        client.connectVpn();
        client.setEulaAgreed();
        // Lets the queued callbacks for the refill, enable and VPN calls reach the listener.
        device.settle();
        MaxMode mode = client.getMode(MaxMode.WIFI_COVERT_TAG);
        assertTrue(mode.isEnabled() && mode.isTimeLimited() && mode.isTimerOn());
        assertEquals(MaxMode.LEVEL_HIGH, mode.getTimerLevel());
        assertTrue(client.isVpnConnected() && client.isEulaAgreed());
        assertEquals(ModesService.TERMS_LINK, client.getEulaTermsLink());
        assertEquals(ModesService.PRIVACY_LINK, client.getEulaPrivacyLink());

        device.advance(Duration.ofMinutes(55));
        // The refill and the enable each produce a mode change, connectVpn produces "vpn true",
        // and setEulaAgreed produces no callback. After 55 minutes, 5 remain, which matches the
        // warning time and adds "expire soon".
        assertEquals(List.of("connected true", "mode wifi_covert", "mode wifi_covert", "vpn true",
                "expire soon wifi_covert"), listener.events);
        device.advance(Duration.ofMinutes(5));
        assertEquals(MaxMode.LEVEL_OFF, client.getMode(MaxMode.WIFI_COVERT_TAG).getTimerLevel());
        // Expiry adds a sixth event, at index 5: a further mode change, after which the timer
        // level is off.
        assertEquals("mode wifi_covert", listener.events.get(5));

        client.disconnect(device.app);
        device.settle();
        assertEquals("disconnected", listener.events.get(6));
        assertFalse(client.isConnectedOrConnecting());
        // Once disconnected, the client has no service to ask, so getMode returns null.
        assertNull(client.getMode(MaxMode.WIFI_COVERT_TAG));
    }

    @Test
    public void aDisconnectedClientGetsNoMoreCallbacksAndConnectFailsWithoutTheApp() throws Exception {
        Device device = new Device(true);
        OperaMaxClient client = OperaMaxClient.getInstance(device.app);
        Events listener = new Events();
        client.addListener(listener);
        client.connect(device.app);
        device.settle();
        client.disconnect(device.app);
        device.settle();

        // The service is driven directly after the client has disconnected. Nothing reaches the
        // listener, so the client no longer receives the service's callbacks.
        IModesService.Stub.asInterface(device.modes.onBind(null)).connectVpn();
        device.settle();
        assertEquals(List.of("connected true", "disconnected"), listener.events);

        Device withoutApp = new Device(false);
        // Without the app on the device, connect reports failure at once.
        assertFalse(OperaMaxClient.getInstance(withoutApp.app).connect(withoutApp.app));
    }

    @Test
    public void protectionStatsAreCountedOverTheRequestedWindowUntilCancelled() {
        Device device = new Device(true);
        OperaMaxClient client = OperaMaxClient.getInstance(device.app);
        client.connect(device.app);
        device.settle();
        Stats today = new Stats();
        Stats future = new Stats();
        // The window from 0 to Long.MAX_VALUE covers the present, so events recorded now are
        // counted. Both requests use carrier 2.
        client.requestProtectionStatsChangeNotification(0, Long.MAX_VALUE, 2, today);
        // This window starts an hour ahead and lasts 1000 ms, so no event recorded now falls
        // inside it. future.last is still set because registration delivers statistics straight
        // away.
        client.requestProtectionStatsChangeNotification(System.currentTimeMillis() + 3_600_000, 1000, 2, future);

        device.modes.recordProtectionEvent(ProtectionStats.URL_BLOCKED);
        device.modes.recordProtectionEvent(ProtectionStats.DNS_PROTECTED);
        // After cancelling, the second URL_BLOCKED event is not delivered to today, so its count
        // stays at 1.
        client.cancelProtectionStatsChangeNotification(today);
        device.modes.recordProtectionEvent(ProtectionStats.URL_BLOCKED);

        assertEquals(1, today.last.getEventCount(ProtectionStats.URL_BLOCKED));
        assertEquals(1, today.last.getEventCount(ProtectionStats.DNS_PROTECTED));
        // Reads 0 rather than failing on null, which shows that the future window still received a
        // delivery.
        assertEquals(0, future.last.getEventCount(ProtectionStats.URL_BLOCKED));
    }

    @Test
    public void modesServiceAnswersThroughItsBinderProxy() throws RemoteException {
        Device device = new Device(true);
        IBinder local = device.modes.onBind(null);
        // Hides the local service behind a plain Binder. queryLocalInterface returns null and
        // onTransact forwards to the real binder, so every call goes through parcels in both
        // directions.
        IBinder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        IModesService proxy = IModesService.Stub.asInterface(remote);

        proxy.refillTimer(MaxMode.WIFI_COVERT_TAG);
        proxy.setModeEnabled(MaxMode.WIFI_COVERT_TAG, true);
        proxy.connectVpn();

        MaxMode mode = proxy.getMode(MaxMode.WIFI_COVERT_TAG);
        assertEquals("Secure Wi-Fi", mode.getName());
        assertTrue(mode.isEnabled() && mode.isTimerOn());
        // A refill grants 60 minutes. Remaining time equals this total because the simulated clock
        // has not moved.
        assertEquals(Duration.ofMinutes(60).toMillis(), mode.getTimerTotalTime());
        assertNull(proxy.getMode("unknown"));
        assertTrue(proxy.isVpnConnected());
        // No call to setEulaAgreed was made on this device, so the answer is false.
        assertFalse(proxy.isEulaAgreed());
        assertEquals(ModesService.TERMS_LINK, proxy.getEulaTermsLink());
        assertEquals(Duration.ofMinutes(60).toMillis(), proxy.getTimerRemainingTime(MaxMode.WIFI_COVERT_TAG));
    }

    @Test
    public void parcelablesReadBackWhatWasWrittenAndOldModesGetDefaults() {
        Parcel parcel = Parcel.obtain();
        new MaxMode(MaxMode.WIFI_COVERT_TAG, "Secure", true, true, true, 3_600_000, MaxMode.LEVEL_HIGH).writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or the creator would start reading after the
        // written data.
        parcel.setDataPosition(0);
        assertEquals(new MaxMode(MaxMode.WIFI_COVERT_TAG, "Secure", true, true, true, 3_600_000, MaxMode.LEVEL_HIGH).toString(),
                MaxMode.CREATOR.createFromParcel(parcel).toString());

        // A parcel holding only a tag, a name and an enabled flag. The creator fills in the
        // missing fields: not time limited, and a total time of -1.
        Parcel version1 = Parcel.obtain();
        version1.writeString(MaxMode.WIFI_TAG);
        version1.writeString("Wi-Fi");
        version1.writeInt(1);
        version1.setDataPosition(0);
        MaxMode old = MaxMode.CREATOR.createFromParcel(version1);
        assertTrue(old.isEnabled());
        assertFalse(old.isTimeLimited());
        assertEquals(-1, old.getTimerTotalTime());

        SparseArray<Long> counts = new SparseArray<>();
        counts.put(ProtectionStats.URL_BLOCKED, 4L);
        counts.put(ProtectionStats.TLS_PROTECTED, 2L);
        Parcel stats = Parcel.obtain();
        new ProtectionStats(counts).writeToParcel(stats, 0);
        // Two parcelables are written back to back. Each creator must consume exactly its own
        // fields for the second one to read correctly.
        new DataStats(10, 20, 5).writeToParcel(stats, 0);
        stats.setDataPosition(0);
        ProtectionStats readStats = ProtectionStats.CREATOR.createFromParcel(stats);
        assertEquals(4, readStats.getEventCount(ProtectionStats.URL_BLOCKED));
        assertEquals(2, readStats.getEventCount(ProtectionStats.TLS_PROTECTED));
        // A type that was never put in the counts reads as 0.
        assertEquals(0, readStats.getEventCount(ProtectionStats.DNS_LEAKED));
        DataStats data = DataStats.CREATOR.createFromParcel(stats);
        // Used is 30, the sum of the first two values (10 + 20); saved is the third value, 5.
        assertEquals(30, data.getUsed());
        assertEquals(5, data.getSaved());
    }
}
