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

	abstract class Stub extends Binder implements IModesService {
		private static final String DESCRIPTOR = "com.opera.max.global.sdk.modes.IModesService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IModesService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IModesService)
				return (IModesService) iin;
			return new IModesService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_getMode || code > TRANSACTION_unregisterProtectionUpdateListener) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_getMode:
				MaxMode mode = getMode(data.readString());
				reply.writeNoException();
				if (mode != null) {
					reply.writeInt(1);
					mode.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				return true;
			case TRANSACTION_setModeEnabled:
				String modeTag = data.readString();
				setModeEnabled(modeTag, 0 != data.readInt());
				break;
			case TRANSACTION_connectVpn:
				connectVpn();
				break;
			case TRANSACTION_disconnectVpn:
				disconnectVpn();
				break;
			case TRANSACTION_isVpnConnected:
				reply.writeNoException();
				reply.writeInt(isVpnConnected() ? 1 : 0);
				return true;
			case TRANSACTION_isEulaAgreed:
				reply.writeNoException();
				reply.writeInt(isEulaAgreed() ? 1 : 0);
				return true;
			case TRANSACTION_setEulaAgreed:
				setEulaAgreed();
				break;
			case TRANSACTION_getEulaTermsLink:
				reply.writeNoException();
				reply.writeString(getEulaTermsLink());
				return true;
			case TRANSACTION_getEulaPrivacyLink:
				reply.writeNoException();
				reply.writeString(getEulaPrivacyLink());
				return true;
			case TRANSACTION_getTimerRemainingTime:
				long remaining = getTimerRemainingTime(data.readString());
				reply.writeNoException();
				reply.writeLong(remaining);
				return true;
			case TRANSACTION_refillTimer:
				refillTimer(data.readString());
				break;
			case TRANSACTION_registerModesListener:
				registerModesListener(IModesListener.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_unregisterModesListener:
				unregisterModesListener(IModesListener.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_registerProtectionUpdateListener:
				long start = data.readLong();
				long duration = data.readLong();
				int carrier = data.readInt();
				registerProtectionUpdateListener(start, duration, carrier,
						IProtectionUpdateListener.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_unregisterProtectionUpdateListener:
				unregisterProtectionUpdateListener(
						IProtectionUpdateListener.Stub.asInterface(data.readStrongBinder()));
				break;
			}
			reply.writeNoException();
			return true;
		}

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

		private static class Proxy implements IModesService {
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

			/**
			 * Writes the token and the arguments, runs the call and leaves the reply at its
			 * result; the caller recycles the reply.
			 */
			private Parcel call(int code, Object... args) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					for (Object arg : args) {
						if (arg instanceof String) _data.writeString((String) arg);
						else if (arg instanceof Boolean) _data.writeInt((Boolean) arg ? 1 : 0);
						else if (arg instanceof Long) _data.writeLong((Long) arg);
						else if (arg instanceof Integer) _data.writeInt((Integer) arg);
						else _data.writeStrongBinder(arg != null ? ((IInterface) arg).asBinder() : null);
					}
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply;
				} catch (RemoteException | RuntimeException e) {
					_reply.recycle();
					throw e;
				} finally {
					_data.recycle();
				}
			}

			private void callVoid(int code, Object... args) throws RemoteException {
				call(code, args).recycle();
			}

			private boolean callBoolean(int code) throws RemoteException {
				Parcel _reply = call(code);
				try {
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
				}
			}

			private String callString(int code) throws RemoteException {
				Parcel _reply = call(code);
				try {
					return _reply.readString();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public MaxMode getMode(String modeTag) throws RemoteException {
				Parcel _reply = call(Stub.TRANSACTION_getMode, modeTag);
				try {
					return (0 != _reply.readInt()) ? MaxMode.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void setModeEnabled(String modeTag, boolean enable) throws RemoteException {
				callVoid(Stub.TRANSACTION_setModeEnabled, modeTag, enable);
			}

			@Override
			public void connectVpn() throws RemoteException {
				callVoid(Stub.TRANSACTION_connectVpn);
			}

			@Override
			public void disconnectVpn() throws RemoteException {
				callVoid(Stub.TRANSACTION_disconnectVpn);
			}

			@Override
			public boolean isVpnConnected() throws RemoteException {
				return callBoolean(Stub.TRANSACTION_isVpnConnected);
			}

			@Override
			public boolean isEulaAgreed() throws RemoteException {
				return callBoolean(Stub.TRANSACTION_isEulaAgreed);
			}

			@Override
			public void setEulaAgreed() throws RemoteException {
				callVoid(Stub.TRANSACTION_setEulaAgreed);
			}

			@Override
			public String getEulaTermsLink() throws RemoteException {
				return callString(Stub.TRANSACTION_getEulaTermsLink);
			}

			@Override
			public String getEulaPrivacyLink() throws RemoteException {
				return callString(Stub.TRANSACTION_getEulaPrivacyLink);
			}

			@Override
			public long getTimerRemainingTime(String modeTag) throws RemoteException {
				Parcel _reply = call(Stub.TRANSACTION_getTimerRemainingTime, modeTag);
				try {
					return _reply.readLong();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void refillTimer(String modeTag) throws RemoteException {
				callVoid(Stub.TRANSACTION_refillTimer, modeTag);
			}

			@Override
			public void registerModesListener(IModesListener listener) throws RemoteException {
				callVoid(Stub.TRANSACTION_registerModesListener, listener);
			}

			@Override
			public void unregisterModesListener(IModesListener listener) throws RemoteException {
				callVoid(Stub.TRANSACTION_unregisterModesListener, listener);
			}

			@Override
			public void registerProtectionUpdateListener(long startMsSinceEpoch, long duration, int carrier,
					IProtectionUpdateListener listener) throws RemoteException {
				callVoid(Stub.TRANSACTION_registerProtectionUpdateListener, startMsSinceEpoch, duration, carrier, listener);
			}

			@Override
			public void unregisterProtectionUpdateListener(IProtectionUpdateListener listener) throws RemoteException {
				callVoid(Stub.TRANSACTION_unregisterProtectionUpdateListener, listener);
			}
		}
	}

	/**
	 * Returns the mode with the given tag, or <code>null</code> for an unknown tag.
	 */
	MaxMode getMode(String modeTag) throws RemoteException;

	void setModeEnabled(String modeTag, boolean enable) throws RemoteException;

	void connectVpn() throws RemoteException;

	void disconnectVpn() throws RemoteException;

	boolean isVpnConnected() throws RemoteException;

	boolean isEulaAgreed() throws RemoteException;

	void setEulaAgreed() throws RemoteException;

	String getEulaTermsLink() throws RemoteException;

	String getEulaPrivacyLink() throws RemoteException;

	/**
	 * Milliseconds left on the mode's timer; 0 before the first refill.
	 */
	long getTimerRemainingTime(String modeTag) throws RemoteException;

	/**
	 * Grants the mode's timer a new period.
	 */
	void refillTimer(String modeTag) throws RemoteException;

	void registerModesListener(IModesListener listener) throws RemoteException;

	void unregisterModesListener(IModesListener listener) throws RemoteException;

	/**
	 * Sends the listener the statistics of the given window now and on each change.
	 * @param carrier A carrier constant, see {@link DataCarrier}.
	 */
	void registerProtectionUpdateListener(long startMsSinceEpoch, long duration, int carrier,
			IProtectionUpdateListener listener) throws RemoteException;

	void unregisterProtectionUpdateListener(IProtectionUpdateListener listener) throws RemoteException;
}
