// Stand-in for the modes-service app (package com.opera.max.oem), which can't be had here: its
// service com.opera.max.global.sdk.modes.ModesService, whose binder holds the modes, the VPN, the
// EULA, the time-limited wifi_covert timer and the protection events, and calls back the
// registered listeners. host.Device installs it on the Robolectric device.
package com.opera.max.global.sdk.modes;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModesService extends Service {
    /** Minutes that a refill grants, unless the system property modes.timer.minutes says otherwise. */
    public static final long DEFAULT_PERIOD_MINUTES = 60;
    public static final String TERMS_LINK = "http://localhost/eula/terms";
    public static final String PRIVACY_LINK = "http://localhost/eula/privacy";

    private static class Mode {
        final String tag;
        final String name;
        final boolean timeLimited;
        boolean enabled;
        boolean timerOn;
        long total = -1;
        long remaining;
        long countingSince = -1;

        Mode(String tag, String name, boolean timeLimited) {
            this.tag = tag;
            this.name = name;
            this.timeLimited = timeLimited;
        }

        /** The timer runs on the device clock while the mode is enabled. */
        long remaining() {
            if (countingSince < 0) {
                return remaining;
            }
            return Math.max(0, remaining - (SystemClock.elapsedRealtime() - countingSince));
        }

        MaxMode toMaxMode() {
            int level = timerOn && remaining() > 0 ? MaxMode.LEVEL_HIGH : MaxMode.LEVEL_OFF;
            return new MaxMode(tag, name, enabled, timeLimited, timerOn, total, level);
        }
    }

    private final Map<String, Mode> modes = new LinkedHashMap<>();
    private final List<IModesListener> modesListeners = new ArrayList<>();
    private final Map<IProtectionUpdateListener, long[]> protectionListeners = new LinkedHashMap<>();
    /** Each event: {time in ms since the epoch, event id}. */
    private final List<long[]> events = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean vpnConnected;
    private boolean eulaAgreed;

    private final Runnable expiry = new Runnable() {
        @Override
        public void run() {
            notifyModeChanged(MaxMode.WIFI_COVERT_TAG);
        }
    };

    public ModesService() {
        modes.put(MaxMode.MOBILE_TAG, new Mode(MaxMode.MOBILE_TAG, "Mobile savings", false));
        modes.put(MaxMode.WIFI_TAG, new Mode(MaxMode.WIFI_TAG, "Wi-Fi savings", false));
        modes.put(MaxMode.WIFI_COVERT_TAG, new Mode(MaxMode.WIFI_COVERT_TAG, "Secure Wi-Fi", true));
    }

    private final IModesService.Stub binder = new IModesService.Stub() {
        @Override
        public MaxMode getMode(String modeTag) {
            Mode mode = modes.get(modeTag);
            return mode != null ? mode.toMaxMode() : null;
        }

        @Override
        public void setModeEnabled(String modeTag, boolean enable) {
            Mode mode = modes.get(modeTag);
            if (mode == null || mode.enabled == enable) {
                return;
            }
            mode.remaining = mode.remaining();
            mode.enabled = enable;
            scheduleTimer(mode);
            notifyModeChanged(modeTag);
        }

        @Override
        public void connectVpn() {
            setVpn(true);
        }

        @Override
        public void disconnectVpn() {
            setVpn(false);
        }

        @Override
        public boolean isVpnConnected() {
            return vpnConnected;
        }

        @Override
        public boolean isEulaAgreed() {
            return eulaAgreed;
        }

        @Override
        public void setEulaAgreed() {
            eulaAgreed = true;
        }

        @Override
        public String getEulaTermsLink() {
            return TERMS_LINK;
        }

        @Override
        public String getEulaPrivacyLink() {
            return PRIVACY_LINK;
        }

        @Override
        public long getTimerRemainingTime(String modeTag) {
            Mode mode = modes.get(modeTag);
            return mode != null && mode.timeLimited ? mode.remaining() : 0;
        }

        @Override
        public void refillTimer(String modeTag) {
            Mode mode = modes.get(modeTag);
            if (mode == null || !mode.timeLimited) {
                return;
            }
            mode.total = Long.getLong("modes.timer.minutes", DEFAULT_PERIOD_MINUTES) * 60 * 1000;
            mode.remaining = mode.total;
            mode.timerOn = true;
            scheduleTimer(mode);
            notifyModeChanged(modeTag);
        }

        @Override
        public void registerModesListener(IModesListener listener) {
            if (!modesListeners.contains(listener)) {
                modesListeners.add(listener);
            }
        }

        @Override
        public void unregisterModesListener(IModesListener listener) {
            modesListeners.remove(listener);
        }

        @Override
        public void registerProtectionUpdateListener(long startMsSinceEpoch, long duration, int carrier,
                IProtectionUpdateListener listener) {
            protectionListeners.put(listener, new long[] {startMsSinceEpoch, duration});
            sendProtectionStats(listener);
        }

        @Override
        public void unregisterProtectionUpdateListener(IProtectionUpdateListener listener) {
            protectionListeners.remove(listener);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Records one protection event as the VPN would see it (a ProtectionStats event id) and sends
     * the new counts to every listener whose window holds it.
     */
    public void recordProtectionEvent(int eventId) {
        events.add(new long[] {System.currentTimeMillis(), eventId});
        for (IProtectionUpdateListener listener : new ArrayList<>(protectionListeners.keySet())) {
            sendProtectionStats(listener);
        }
    }

    private void sendProtectionStats(IProtectionUpdateListener listener) {
        long[] window = protectionListeners.get(listener);
        SparseArray<Long> counts = new SparseArray<>();
        for (long[] event : events) {
            long sinceStart = event[0] - window[0];
            if (sinceStart >= 0 && sinceStart < window[1]) {
                counts.put((int) event[1], counts.get((int) event[1], 0L) + 1);
            }
        }
        try {
            listener.onProtectionStatsChanged(new ProtectionStats(counts));
        } catch (RemoteException e) {
            protectionListeners.remove(listener);
        }
    }

    /** Starts or pauses the countdown and schedules the expiry notice. */
    private void scheduleTimer(Mode mode) {
        if (!mode.timeLimited) {
            return;
        }
        handler.removeCallbacks(expiry);
        boolean counting = mode.enabled && mode.timerOn && mode.remaining > 0;
        mode.countingSince = counting ? SystemClock.elapsedRealtime() : -1;
        if (counting) {
            handler.postDelayed(expiry, mode.remaining);
        }
    }

    private void setVpn(boolean connected) {
        if (vpnConnected == connected) {
            return;
        }
        vpnConnected = connected;
        for (IModesListener listener : new ArrayList<>(modesListeners)) {
            try {
                listener.onVpnStateChanged(connected);
            } catch (RemoteException e) {
                modesListeners.remove(listener);
            }
        }
    }

    private void notifyModeChanged(String modeTag) {
        for (IModesListener listener : new ArrayList<>(modesListeners)) {
            try {
                listener.onModeChanged(modeTag);
            } catch (RemoteException e) {
                modesListeners.remove(listener);
            }
        }
    }
}
