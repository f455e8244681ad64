/*
 * Defines a one-way Binder callback that delivers ProtectionStats updates to a listener in another
 * process. The sending side calls onProtectionStatsChanged on a Proxy from Stub.asInterface, which
 * writes the interface token, a presence flag and, when present, the stats. The receiving side
 * extends Stub, and its onTransact reverses those steps before calling its own method.
 */
package com.opera.max.global.sdk.modes;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A listener for protection events.
 */
public interface IProtectionUpdateListener extends IInterface {

    abstract class Stub extends Binder implements IProtectionUpdateListener {
        private static final String DESCRIPTOR = "com.opera.max.global.sdk.modes.IProtectionUpdateListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Prefers the local Stub when queryLocalInterface finds one, avoiding a Binder round trip;
         * any other non-null binder is wrapped in a Proxy.
         */
        public static IProtectionUpdateListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IProtectionUpdateListener)
                return (IProtectionUpdateListener) iin;
            return new IProtectionUpdateListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onProtectionStatsChanged:
                    // enforceInterface checks the token the Proxy wrote with writeInterfaceToken
                    // and throws on a mismatch, so a Parcel meant for another interface is not
                    // read as stats.
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 stands for a null argument; otherwise ProtectionStats reads its
                    // version, count and entries, and any read failure also yields null.
                    ProtectionStats protectionStats = (0 != data.readInt()) ? ProtectionStats.CREATOR.createFromParcel(data) : null;
                    onProtectionStatsChanged(protectionStats);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_onProtectionStatsChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements IProtectionUpdateListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onProtectionStatsChanged(ProtectionStats protectionStats) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writing 1 before the stats, or 0 alone for null, lets the receiver tell the
                    // two cases apart.
                    if (protectionStats != null) {
                        _data.writeInt(1);
                        protectionStats.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onProtectionStatsChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Collected protection statistics have changed.
     * @param protectionStats A statistics data that has changed.
     */
    void onProtectionStatsChanged(ProtectionStats protectionStats) throws RemoteException;

}
