/*
 * Defines a one-way Binder callback that delivers DataStats updates between processes. The sending
 * side holds a Proxy obtained through Stub.asInterface and calls onDataStatsChanged, which
 * flattens the stats into a Parcel and transacts it. The listening side extends Stub, whose
 * onTransact unpacks the Parcel and calls its own onDataStatsChanged. Both sides must agree on the
 * descriptor, the transaction code and the layout of interface token, presence flag and stats
 * fields.
 */
package com.opera.max.global.sdk.modes;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A listener for data transfer statistics events.
 */
public interface IDataUpdateListener extends IInterface {

    abstract class Stub extends Binder implements IDataUpdateListener {
        private static final String DESCRIPTOR = "com.opera.max.global.sdk.modes.IDataUpdateListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub itself when the binder lives in this process, so calls skip
         * marshalling; otherwise the binder is wrapped in a Proxy, and a null binder yields null.
         */
        public static IDataUpdateListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDataUpdateListener)
                return (IDataUpdateListener) iin;
            return new IDataUpdateListener.Stub.Proxy(obj);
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
                case TRANSACTION_onDataStatsChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the sender passed null, and any other value means a
                    // DataStats follows; a failed read of those fields also arrives here as null.
                    DataStats dataStats = (0 != data.readInt()) ? DataStats.CREATOR.createFromParcel(data) : null;
                    onDataStatsChanged(dataStats);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_onDataStatsChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements IDataUpdateListener {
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
            public void onDataStatsChanged(DataStats dataStats) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (dataStats != null) {
                        _data.writeInt(1);
                        dataStats.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, which is
                    // why no reply Parcel is passed; recycle in the finally returns the Parcel to
                    // the pool even if transact throws.
                    mRemote.transact(Stub.TRANSACTION_onDataStatsChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Collected (and normalized to the given carrier) data transfer statistics have changed.
     * @param dataStats A statistics data that has changed.
     */
    void onDataStatsChanged(DataStats dataStats) throws RemoteException;

}
