/*
 * Keeps one process-wide client bound to a remote modes service, forwards calls through its AIDL
 * interface, and relays the service's callbacks to registered listeners on the Handler's thread.
 * connect tries the SDK binding helper first and then each fallback package in turn. When the
 * binder arrives, a modes listener is registered, and if that fails the binding is dropped and the
 * connection reported as failed. Callers may also ask for a warning some time before a
 * time-limited mode runs out. Those per-tag lead times become delayed handler messages keyed by
 * the tag's hash code; they are re-armed on connect and on mode changes, and cancelled on
 * disconnect. Remote wrappers return null, false or -1 when no service is held or the call throws
 * RemoteException.
 */
package com.opera.max.global.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.opera.max.global.sdk.modes.IModesListener;
import com.opera.max.global.sdk.modes.IModesService;
import com.opera.max.global.sdk.modes.IProtectionUpdateListener;
import com.opera.max.global.sdk.modes.MaxMode;
import com.opera.max.global.sdk.modes.OperaMax;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OperaMaxClient {

    public static final String OPERA_MAX_OEM_PACKAGE = "com.opera.max.oem";
    public static final String OPERA_MAX_ACTIVITY = "com.opera.max.ui.v2.MainActivity";
    public static final String OPERA_MAX_EXTRA_NAME_DESTINATION = "com.opera.max.global.extra.destination";
    public static final String OPERA_MAX_EXTRA_VALUE_DESTINATION_PROTECT = "protect";
    private static final String OPERA_MAX_SERVICE = "com.opera.max.global.sdk.modes.ModesService";

    private final static String[] OPERA_MAX_PACKAGES = {
            "com.opera.max",
            "com.opera.max.global"
    };

    private final IModesListener modesListener;
    /**
     * Maps a mode tag to the lead time in ms before its timer runs out at which onModeExpireSoon
     * fires; only positive lead times are stored.
     */
    private final Map<String, Long> expiringModes = new ConcurrentHashMap<>();
    private final List<OperaMaxClientListener> listeners = new ArrayList<>();
    private final HandlerExpiringModeAdapter expiringHandler = new HandlerExpiringModeAdapter();
    /**
     * A Handler built with no Looper binds to the thread that first calls getInstance, so that
     * thread must have a Looper, and every listener callback is posted to it.
     */
    private final Handler handler = new Handler();
    private IModesService service;
    /**
     * Set from a successful bind request until unBindFromService, so it is true while the
     * connection is still pending as well as once it is established.
     */
    private boolean isBound;
    private boolean modesListenerRegistered;
    private final Context appCtx;

    private static OperaMaxClient instance;

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static OperaMaxClient getInstance(Context ctx) {
        if (instance == null) {
            instance = new OperaMaxClient(ctx);
        }
        return instance;
    }

    private ServiceConnection mOperaServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                   IBinder service) {
            // asInterface yields null for a null binder, which the check below treats as a failed
            // connection.
            OperaMaxClient.this.service = IModesService.Stub.asInterface(service);

            boolean isConnected = OperaMaxClient.this.service != null;

            if (isConnected) {
                // A service that accepts the binding but rejects the modes listener is treated as
                // not connected.
                isConnected = registerModesListener();
            }

            if (!isConnected) {
                // Unbinding clears isBound, so a later connect can try again instead of being
                // skipped by the isBound guard.
                unBindFromService();
            }

            onConnect(isConnected);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing isBound and the registration flag lets a later connect bind and register
            // the listener from scratch.
            unBindFromService();
            modesListenerRegistered = false;
            onDisconnect();
        }
    };

    private static final String TAG = "OperaMaxClient";

    private OperaMaxClient(Context ctx) {
        // The application context is held rather than the caller's, so the singleton does not keep
        // an Activity alive.
        appCtx = ctx.getApplicationContext();
        modesListener = new ModesListener();
    }

    public boolean connect(Context context) {
        // If already bound this returns true without binding again. Otherwise fallback packages
        // are tried in array order, the first success wins, and false means every attempt failed.
        boolean isBound = bindToService(context);
        if (!isBound) {
            for (String pckg : OPERA_MAX_PACKAGES) {
                isBound = bindToService(context, pckg, OPERA_MAX_SERVICE);
                if (isBound) {
                    return isBound;
                }
            }
        }
        return isBound;
    }

    public void disconnect(Context context) {
        // The listener must be unregistered before unbinding, because unBindFromService sets
        // service to null.
        unregisterModeListener();
        unBindFromService();
        // Listeners get onDisconnected and pending expiry messages are cancelled even when nothing
        // was bound.
        onDisconnect();
    }

    public boolean isConnectedOrConnecting () {
        return isBound;
    }

    public void addListener(OperaMaxClientListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OperaMaxClientListener listener) {
        listeners.remove(listener);
    }

    private boolean bindToService(Context context) {
        if(!isBound) {
            try {
                // Any exception thrown by the binding attempt is logged and leaves isBound false,
                // so connect moves on to the fallback packages.
                isBound = OperaMax.bindToOperaMaxModesApi(context.getApplicationContext(), mOperaServiceConnection);
            } catch(Exception e){
                Log.e(TAG, "Cannot bind to " + OPERA_MAX_OEM_PACKAGE +": " + e);
            }
        }
        return isBound;
    }

    private boolean bindToService(Context context, String packageName, String serviceName) {
        if(!isBound) {
            Intent i = new Intent();
            i.setComponent(new ComponentName(packageName, serviceName));
            try{
                isBound = (context.getApplicationContext()).bindService(i, mOperaServiceConnection, Context.BIND_AUTO_CREATE);
            } catch(Exception e){
                Log.e(TAG, "Cannot bind to " + serviceName + ": "+e);
            }
        }
        return isBound;
    }

    /**
     * For example, a lead time of 60000 for a mode with 300000 ms left schedules the warning in
     * 240000 ms. Zero or negative values are ignored, and a new value replaces the earlier one for
     * the same tag. If not connected, getMode returns null and no timer is armed until onConnect
     * re-runs the update.
     */
    public void setExpiringModeTime(String tag, long timeToExpire) {
        if (timeToExpire > 0) {
            expiringModes.put(tag, timeToExpire);
            updateExpiringMode(tag);
        }
    }

    public MaxMode getMode(String tag) {
        if (service != null) {
            try {
                return service.getMode(tag);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to get the mode");
            }
        }
        return null;
    }

    public void setModeEnabled(String tag, boolean enable) {
        if (service != null) {
            try {
                service.setModeEnabled(tag, enable);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to set enabled mode");
            }
        }
    }

    public void connectVpn() {
        if (service != null) {
            try {
                service.connectVpn();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to connect vpn");
            }
        }
    }

    public void disconnectVpn() {
        if (service != null) {
            try {
                service.disconnectVpn();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to disconnect vpn");
            }
        }
    }

    public boolean isVpnConnected() {
        boolean res = false;
        if (service != null) {
            try {
                res = service.isVpnConnected();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to check if vpn is connected");
            }
        }
        return res;
    }

    public boolean isEulaAgreed() {
        boolean res = false;
        if (service != null) {
            try {
                res = service.isEulaAgreed();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to check if EULA is agreed");
            }
        }
        return res;
    }

    public void setEulaAgreed() {
        if (service != null) {
            try {
                service.setEulaAgreed();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to set EULA agreed");
            }
        }
    }

    public String getEulaTermsLink() {
        String res = null;
        if (service != null) {
            try {
                res = service.getEulaTermsLink();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to get e-url");
            }
        }
        return res;
    }

    public String getEulaPrivacyLink() {
        String res = null;
        if (service != null) {
            try {
                res = service.getEulaPrivacyLink();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to get the p-url");
            }
        }
        return res;
    }

    public long getTimerRemainingTime(String modeTag) {
        // -1 means "unknown", covering both no service and a failed call, and updateExpiringMode
        // treats it as no timer.
        long res = -1;
        if (service != null) {
            try {
                res = service.getTimerRemainingTime(modeTag);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to get the remaining time");
            }
        }
        return res;
    }

    /**
     * The listener is handed straight to the remote service; nothing is recorded here, so the
     * caller must cancel it with the same listener object.
     */
    public void requestProtectionStatsChangeNotification(
            long startMsSinceEpoch,
            long duration, int carrier,
            IProtectionUpdateListener listener) {
        if (service != null) {
            try {
                service.registerProtectionUpdateListener(startMsSinceEpoch, duration, carrier, listener);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to request status change notification");
            }
        }
    }

    public void cancelProtectionStatsChangeNotification(IProtectionUpdateListener listener) {
        if (service != null) {
            try {
                service.unregisterProtectionUpdateListener(listener);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to cancel status notification");
            }
        }
    }

    public void refillTimer(String modeTag) {
        if (service != null) {
            try {
                service.refillTimer(modeTag);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when trying to refill");
            }
        }
    }

    /**
     * Iterating a ConcurrentHashMap's key set tolerates tags added by setExpiringModeTime during
     * the loop.
     */
    private void updateExpiringModes() {
        for(String tag : expiringModes.keySet()) {
            updateExpiringMode(tag);
        }
    }

    private void cancelExpiringModesCallback() {
        for (String tag : expiringModes.keySet()) {
            expiringHandler.cancel(tag.hashCode());
        }
    }

    /**
     * Re-arms or cancels the single warning message for one tag. With a lead time of 60000: 90000
     * ms remaining gives a delay of 30000 and schedules it, while 30000 remaining gives -30000 and
     * cancels it, since the warning window has already begun. A missing mode, a missing lead time
     * or a mode that is not time-limited also cancels it.
     */
    private void updateExpiringMode(String tag) {
        MaxMode mode = getMode(tag);
        Long timeBeforeExpire = expiringModes.get(tag);
        // The hash serves as Message.what, so each tag's pending message can be removed on its
        // own.
        int hash = tag.hashCode();
        if (mode != null && timeBeforeExpire != null && mode.isTimeLimited()) {
            long remainingTime = getTimerRemainingTime(tag);
            long delay = remainingTime - timeBeforeExpire;
            if (remainingTime >= 0 && delay >= 0) {
                expiringHandler.requestDelayed(delay, hash);
            } else {
                expiringHandler.cancel(hash);
            }
        } else {
            expiringHandler.cancel(hash);
        }
    }

    private void unBindFromService() {
        if (isBound) {
            // The connection field is assigned once at construction and is never null here.
            if (mOperaServiceConnection != null){
                appCtx.getApplicationContext().unbindService(mOperaServiceConnection);
            }
            isBound = false;
            // With service null, every remote wrapper above becomes a no-op returning its default.
            service = null;
        }
    }

    /**
     * Listeners are told asynchronously through the handler, while expiry timers are re-armed
     * right away on the calling thread. On failure the service is null, so each tag's timer is
     * simply cancelled.
     */
    private void onConnect(final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OperaMaxClientListener listener :  listeners) {
                    listener.onConnected(success);
                }
            }
        });
        updateExpiringModes();
    }

    private void onDisconnect() {
        cancelExpiringModesCallback();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OperaMaxClientListener listener :  listeners) {
                    listener.onDisconnected();
                }
            }
        });
    }

    /**
     * Returns true without calling the service again when already registered. Returns false when
     * there is no service or registration throws, which onServiceConnected uses to abandon the
     * binding.
     */
    private boolean registerModesListener() {
        boolean res = true;
        if (service == null) {
            res = false;
        }
        if (res && !modesListenerRegistered) {
            try {
                service.registerModesListener(modesListener);
                modesListenerRegistered = true;
            } catch (RemoteException e) {
                res = false;
            }
        }
        return res;
    }

    private void unregisterModeListener() {
        if (service != null && modesListenerRegistered) {
            try {
                service.unregisterModesListener(modesListener);
            } catch (RemoteException e) { /* ignore */ }
        }
        // Cleared even if the remote call failed, so the next connection registers afresh.
        modesListenerRegistered = false;
    }

    /**
     * Every method is invoked on the thread that owns the outer Handler, never directly from a
     * binder thread.
     */
    public static interface OperaMaxClientListener {

        public void onModesChanged();

        public void onModeChanged(String tag);

        public void onVpnConnected(boolean connected);

        public void onModeExpireSoon(String tag);

        public void onConnected(boolean success);

        public void onDisconnected();


    }

    /**
     * Message what values are tag hash codes; handle maps one back to a tag by scanning the
     * current keys.
     */
    private class HandlerExpiringModeAdapter {
        /**
         * Created during the outer constructor, so it runs on the same thread's Looper as the
         * outer handler.
         */
        private final Handler h = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handle(msg.what);
                return true;
            }
        });

        private void requestDelayed(long delay, int what) {
            // Cancelling first keeps at most one pending message per tag hash.
            cancel(what);
            h.sendMessageDelayed(h.obtainMessage(what), delay);
        }

        public void cancel(int what) {
            h.removeMessages(what);
        }

        private void handle(int what) {
            // Only the first tag whose hash matches is notified, and the loop stops there.
            for (final String tag : expiringModes.keySet()) {
                if (tag.hashCode() == what ) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OperaMaxClientListener listener :  listeners) {
                                listener.onModeExpireSoon(tag);
                            }
                        }
                    });
                    break;
                }
            }
        }
    }


    /**
     * IPC callbacks arrive on binder threads, so each one reposts to the handler before touching
     * listeners.
     */
    private class ModesListener extends IModesListener.Stub {

        @Override
        public void onModesChanged() throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OperaMaxClientListener listener : listeners) {
                        listener.onModesChanged();
                    }
                }
            });
            // Any mode may have changed, so every watched tag's timer is recomputed.
            updateExpiringModes();
        }

        @Override
        public void onModeChanged(final String tag) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OperaMaxClientListener listener : listeners) {
                        listener.onModeChanged(tag);
                    }
                }
            });
            // Only the changed tag's warning is recomputed, since its time limit or enabled state
            // may differ now.
            updateExpiringMode(tag);
        }

        @Override
        public void onVpnStateChanged(final boolean connected) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OperaMaxClientListener listener : listeners) {
                        listener.onVpnConnected(connected);
                    }
                }
            });
        }

        @Override
        public void onSavingsSettingsChanged(int media, String modeTag, int savings) throws RemoteException {

        }
    }

}
