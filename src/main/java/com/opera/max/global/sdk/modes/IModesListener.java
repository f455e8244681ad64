/*
 * Defines a one-way Binder callback for mode events, with four calls: the mode set changed, one
 * mode changed, the VPN turned on or off, and a savings setting changed. A caller gets a Proxy
 * from Stub.asInterface, and each Proxy method writes the interface token and its arguments into a
 * Parcel and sends them under its own transaction code. The receiving Stub's onTransact matches
 * the code, checks the token and reads the arguments back in the same order before calling the
 * subclass's method. Codes and argument order are the whole contract between the two sides.
 */
package com.opera.max.global.sdk.modes;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A listener for mode changes in the application.
 */
public interface IModesListener extends IInterface {
	
	abstract class Stub extends Binder implements IModesListener {
		private static final String DESCRIPTOR = "com.opera.max.global.sdk.modes.IModesListener";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder from this process resolves to the local Stub, so calls run directly without a
		 * Parcel; a remote one is wrapped in a Proxy, and null gives null.
		 */
		public static IModesListener asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IModesListener)
				return (IModesListener) iin;
			return new IModesListener.Stub.Proxy(obj);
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
			case TRANSACTION_onModesChanged:
				data.enforceInterface(DESCRIPTOR);
				onModesChanged();
				return true;
			case TRANSACTION_onModeChanged:
				data.enforceInterface(DESCRIPTOR);
				String modeTag = data.readString();
				onModeChanged(modeTag);
				return true;
			case TRANSACTION_onVpnStateChanged:
				data.enforceInterface(DESCRIPTOR);
				// The boolean travels as an int: the Proxy writes 1 for on and 0 for off, and any
				// nonzero value reads as on.
				boolean vpnOn = (0 != data.readInt());
				onVpnStateChanged(vpnOn);
				return true;
			case TRANSACTION_onSavingsSettingsChanged:
				data.enforceInterface(DESCRIPTOR);
				// Reads media type, tag and level in exactly the order the Proxy's
				// onSavingsSettingsChanged writes them; reordering either side would shift every
				// value.
				int mediaType = data.readInt();
				String carrierTag = data.readString();
				int level = data.readInt();
				onSavingsSettingsChanged(mediaType, carrierTag, level);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Each code is FIRST_CALL_TRANSACTION plus a fixed offset, and onTransact dispatches on
		 * these values, so sender and receiver must use the same offsets.
		 */
		static final int TRANSACTION_onModesChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onModeChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onVpnStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onSavingsSettingsChanged = (IBinder.FIRST_CALL_TRANSACTION + 3);

		private static class Proxy implements IModesListener {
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
			public void onModesChanged() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The call is one-way, so no reply Parcel is given and transact does not wait
					// for the listener; recycle sits in finally so the Parcel returns to the pool
					// even when transact throws.
					mRemote.transact(Stub.TRANSACTION_onModesChanged, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			
			@Override
			public void onModeChanged(String modeTag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(modeTag);
					mRemote.transact(Stub.TRANSACTION_onModeChanged, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			
			@Override
			public void onVpnStateChanged(boolean vpnOn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(vpnOn ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_onVpnStateChanged, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			
			@Override
			public void onSavingsSettingsChanged(int mediaType, String appTag, int level) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(mediaType);
					_data.writeString(appTag);
					_data.writeInt(level);
					mRemote.transact(Stub.TRANSACTION_onSavingsSettingsChanged, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	/**
	 * Modes have changed.
	 */
	void onModesChanged() throws RemoteException;

	/**
	 * Mode with given tag has changed.
	 * @param modeTag The Tag that changed.
	 */
	void onModeChanged(String modeTag) throws RemoteException;

	/**
	 * Savings settings changed.
	 * @param mediaType Media type.
	 * @param appTag Mode tag.
	 * @param level Saving setting level (see {@link com.opera.max.global.sdk.modes.SavingsSettings}).
	 */
	void onSavingsSettingsChanged(int mediaType, String appTag, int level) throws RemoteException;

	/**
	 * Called when VPN gone on or off.
	 * @param vpnOn State of VPN, <code>true</code> if VPN is on.
	 */
	void onVpnStateChanged(boolean vpnOn) throws RemoteException;

}
