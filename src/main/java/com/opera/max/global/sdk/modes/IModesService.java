/*
 * Declares a binder interface through which a client drives a modes service: reading and switching
 * modes, connecting the VPN, reading and recording EULA consent, running per-mode timers, and
 * registering callbacks for mode changes and protection statistics. The Stub is the service side.
 * It maps each transaction code to one interface method and reads that method's arguments from the
 * incoming parcel in the order the Proxy wrote them. The Proxy is the client side. It writes the
 * interface token and arguments, makes a blocking transact call, and then reads the exception
 * header before any result. asInterface decides which of the two a caller gets.
 */
package com.opera.max.global.sdk.modes;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The modes service of the application: modes, VPN, EULA, timer and protection statistics.
 */
public interface IModesService extends IInterface {

	/**
	 * Service implementations extend this class and supply the interface methods; the class itself
	 * only does the marshalling.
	 */
	abstract class Stub extends Binder implements IModesService {
		/**
		 * The token that every Proxy call writes first and that every Stub case checks with
		 * enforceInterface; it is also the answer to INTERFACE_TRANSACTION. Both sides must use
		 * the same string or every call is rejected.
		 */
		private static final String DESCRIPTOR = "com.opera.max.global.sdk.modes.IModesService";

		public Stub() {
			// After this, queryLocalInterface(DESCRIPTOR) on this binder returns the object
			// itself. That is how asInterface recognises a caller in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder and the object itself when the binder belongs to a local
		 * Stub. Any other binder is wrapped in a new Proxy, so calls go through parcels. The
		 * test's wrapper binder returns null from queryLocalInterface precisely to force the Proxy
		 * branch.
		 */
		public static IModesService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A local interface of some other type is not cast; it falls through to the Proxy
			// branch.
			if (iin != null && iin instanceof IModesService)
				return (IModesService) iin;
			return new IModesService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case follows the same steps: check the token, read the arguments in the order the
		 * matching Proxy method wrote them, call the implementation, write the no-exception
		 * header, then write any result. A mismatch in argument order would make the service read
		 * one argument as another.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// A nullable MaxMode is sent as a presence flag followed by the object's fields. For
			// example, an unknown tag gives a null result, so the reply is just 0, and the Proxy
			// returns null without calling CREATOR.
			case TRANSACTION_getMode: {
				// Throws a SecurityException when the parcel does not start with this interface's
				// token, before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				String modeTag = data.readString();
				MaxMode _result = getMode(modeTag);
				// Must come before the result, because the Proxy calls readException before
				// reading any value.
				reply.writeNoException();
				if (_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setModeEnabled: {
				data.enforceInterface(DESCRIPTOR);
				String modeTag = data.readString();
				// The Proxy sends 1 or 0; any non-zero value is read as true.
				boolean enable = (0 != data.readInt());
				setModeEnabled(modeTag, enable);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_connectVpn: {
				data.enforceInterface(DESCRIPTOR);
				connectVpn();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_disconnectVpn: {
				data.enforceInterface(DESCRIPTOR);
				disconnectVpn();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isVpnConnected: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = isVpnConnected();
				reply.writeNoException();
				// Booleans travel as an int, 1 for true and 0 for false, because the Proxy reads
				// them with readInt.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isEulaAgreed: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = isEulaAgreed();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setEulaAgreed: {
				data.enforceInterface(DESCRIPTOR);
				setEulaAgreed();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getEulaTermsLink: {
				data.enforceInterface(DESCRIPTOR);
				String _result = getEulaTermsLink();
				reply.writeNoException();
				// writeString also carries null, so a null link from the implementation reaches
				// the caller as null.
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getEulaPrivacyLink: {
				data.enforceInterface(DESCRIPTOR);
				String _result = getEulaPrivacyLink();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getTimerRemainingTime: {
				data.enforceInterface(DESCRIPTOR);
				String modeTag = data.readString();
				long _result = getTimerRemainingTime(modeTag);
				reply.writeNoException();
				// The timer value travels as a 64-bit long and is read back with readLong.
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_refillTimer: {
				data.enforceInterface(DESCRIPTOR);
				String modeTag = data.readString();
				refillTimer(modeTag);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerModesListener: {
				data.enforceInterface(DESCRIPTOR);
				// The listener arrives as a strong binder. Wrapping it gives the service an object
				// whose calls reach the caller's listener.
				IModesListener listener = IModesListener.Stub.asInterface(data.readStrongBinder());
				registerModesListener(listener);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterModesListener: {
				data.enforceInterface(DESCRIPTOR);
				IModesListener listener = IModesListener.Stub.asInterface(data.readStrongBinder());
				unregisterModesListener(listener);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerProtectionUpdateListener: {
				data.enforceInterface(DESCRIPTOR);
				// The read order is fixed: start, duration, carrier, then the listener binder. It
				// matches the four writes in the Proxy's registerProtectionUpdateListener.
				long startMsSinceEpoch = data.readLong();
				long duration = data.readLong();
				int carrier = data.readInt();
				IProtectionUpdateListener listener = IProtectionUpdateListener.Stub.asInterface(data.readStrongBinder());
				registerProtectionUpdateListener(startMsSinceEpoch, duration, carrier, listener);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterProtectionUpdateListener: {
				data.enforceInterface(DESCRIPTOR);
				IProtectionUpdateListener listener = IProtectionUpdateListener.Stub.asInterface(data.readStrongBinder());
				unregisterProtectionUpdateListener(listener);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above are passed to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * The code for each method is an offset from FIRST_CALL_TRANSACTION. The Stub and the
		 * Proxy look codes up in this one table, and changing an offset routes calls to a
		 * different method.
		 */
		static final int TRANSACTION_getMode = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setModeEnabled = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_connectVpn = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_disconnectVpn = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_isVpnConnected = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_isEulaAgreed = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_setEulaAgreed = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getEulaTermsLink = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getEulaPrivacyLink = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getTimerRemainingTime = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_refillTimer = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_registerModesListener = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_unregisterModesListener = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_registerProtectionUpdateListener = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_unregisterProtectionUpdateListener = (IBinder.FIRST_CALL_TRANSACTION + 14);

		/**
		 * Stands in for the service in a client's process. Each method takes two pooled parcels,
		 * writes the token and arguments, transacts, reads the reply, and recycles both parcels in
		 * a finally block so they go back to the pool even when the call throws.
		 */
		private static class Proxy implements IModesService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder rather than this object, so passing the proxy on
				// passes the service's own binder.
				return mRemote;
			}

			/**
			 * This method is not part of IModesService; it only exposes the token the Proxy
			 * writes.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public MaxMode getMode(String modeTag) throws RemoteException {
				// Parcel.obtain takes parcels from a pool. The finally block below returns them
				// whether transact succeeds or throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				MaxMode _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(modeTag);
					// Flags 0 make this a two-way call: transact blocks until the service has
					// written its reply.
					mRemote.transact(Stub.TRANSACTION_getMode, _data, _reply, 0);
					// Rethrows an exception that the service reported in the reply header. It must
					// run before the presence flag is read.
					_reply.readException();
					// A flag of 1 means a MaxMode follows and CREATOR reads it from the same
					// position. A flag of 0 gives null without reading further.
					_result = (0 != _reply.readInt()) ? MaxMode.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setModeEnabled(String modeTag, boolean enable) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(modeTag);
					// The boolean is encoded as 1 or 0, matching the Stub's check for non-zero.
					_data.writeInt(enable ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setModeEnabled, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void connectVpn() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_connectVpn, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void disconnectVpn() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_disconnectVpn, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isVpnConnected() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isVpnConnected, _data, _reply, 0);
					_reply.readException();
					// Any non-zero int from the service counts as true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isEulaAgreed() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isEulaAgreed, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setEulaAgreed() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_setEulaAgreed, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getEulaTermsLink() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getEulaTermsLink, _data, _reply, 0);
					_reply.readException();
					// readString may return null if the service wrote null.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getEulaPrivacyLink() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getEulaPrivacyLink, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public long getTimerRemainingTime(String modeTag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(modeTag);
					mRemote.transact(Stub.TRANSACTION_getTimerRemainingTime, _data, _reply, 0);
					_reply.readException();
					// The result is read as a long, matching the Stub's writeLong.
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void refillTimer(String modeTag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(modeTag);
					mRemote.transact(Stub.TRANSACTION_refillTimer, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerModesListener(IModesListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder; otherwise the listener's binder
					// goes across, so the service can call back into this process.
					_data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_registerModesListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterModesListener(IModesListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregisterModesListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerProtectionUpdateListener(long startMsSinceEpoch, long duration, int carrier,
					IProtectionUpdateListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The writes must stay in the order the Stub reads them: start, duration,
					// carrier, then the listener.
					_data.writeLong(startMsSinceEpoch);
					_data.writeLong(duration);
					_data.writeInt(carrier);
					_data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_registerProtectionUpdateListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterProtectionUpdateListener(IProtectionUpdateListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Removal is sent as the same listener binder that was registered, so the
					// service side can match it.
					_data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregisterProtectionUpdateListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	/**
	 * Returns the mode with the given tag, or <code>null</code> for an unknown tag.
	 * @param modeTag The mode's tag.
	 */
	MaxMode getMode(String modeTag) throws RemoteException;

	/**
	 * Turns the mode with the given tag on or off.
	 * @param modeTag The mode's tag.
	 * @param enable <code>true</code> to turn it on.
	 */
	void setModeEnabled(String modeTag, boolean enable) throws RemoteException;

	/**
	 * Starts the VPN.
	 */
	void connectVpn() throws RemoteException;

	/**
	 * Stops the VPN.
	 */
	void disconnectVpn() throws RemoteException;

	/**
	 * Returns <code>true</code> if the VPN is up.
	 */
	boolean isVpnConnected() throws RemoteException;

	/**
	 * Returns <code>true</code> once the EULA has been agreed.
	 */
	boolean isEulaAgreed() throws RemoteException;

	/**
	 * Records that the user agreed to the EULA.
	 */
	void setEulaAgreed() throws RemoteException;

	/**
	 * Returns the link to the terms of the EULA.
	 */
	String getEulaTermsLink() throws RemoteException;

	/**
	 * Returns the link to the privacy policy.
	 */
	String getEulaPrivacyLink() throws RemoteException;

	/**
	 * Milliseconds left on the mode's timer; 0 before the first refill.
	 * @param modeTag The mode's tag.
	 */
	long getTimerRemainingTime(String modeTag) throws RemoteException;

	/**
	 * Grants the mode's timer a new period.
	 * @param modeTag The mode's tag.
	 */
	void refillTimer(String modeTag) throws RemoteException;

	/**
	 * Adds a listener for mode and VPN changes.
	 * @param listener The listener.
	 */
	void registerModesListener(IModesListener listener) throws RemoteException;

	/**
	 * Removes a listener added by {@link #registerModesListener}.
	 * @param listener The listener.
	 */
	void unregisterModesListener(IModesListener listener) throws RemoteException;

	/**
	 * Sends the listener the statistics of the given window now and on each change.
	 * @param startMsSinceEpoch Start of the window.
	 * @param duration Length of the window in milliseconds.
	 * @param carrier A carrier constant, see {@link DataCarrier}.
	 * @param listener The listener.
	 */
	void registerProtectionUpdateListener(long startMsSinceEpoch, long duration, int carrier,
			IProtectionUpdateListener listener) throws RemoteException;

	/**
	 * Removes a listener added by {@link #registerProtectionUpdateListener}.
	 * @param listener The listener.
	 */
	void unregisterProtectionUpdateListener(IProtectionUpdateListener listener) throws RemoteException;
}
