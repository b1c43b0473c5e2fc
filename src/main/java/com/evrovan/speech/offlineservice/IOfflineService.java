/*
 * Defines a binder interface for driving a service in another process: start, stop, cancel, a
 * version query, initButterfly and destroyButterfly, and decodeWaveFile on a path string. It uses
 * the same Stub and Proxy mechanics as IOfflineCallback, and initButterfly is where the two meet.
 * The client's callback travels as a binder, and the service side rebuilds it with
 * IOfflineCallback.Stub.asInterface so it can send events back. Both sides must agree on the
 * transaction codes and argument order. One process-wide fallback may be installed with
 * setDefaultImpl and is used when binderTransact returns false.
 */
package com.evrovan.speech.offlineservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evrovan.qmethod.pandoraex.monitor.OaidMonitor;

public interface IOfflineService extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements
			IOfflineService {
		/**
		 * Token checked by enforceInterface in every onTransact case; proxies and stub must share
		 * this exact string.
		 */
		private static final String DESCRIPTOR = "com.evrovan.speech.offlineservice.IOfflineService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Makes queryLocalInterface return this object, so asInterface in the same process
			// returns it directly instead of building a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IOfflineService interface, generating a
		 * proxy if needed.
		 */
		public static IOfflineService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			// A same-process object is returned as is, so no parcels are used. Any other binder
			// gets a fresh Proxy on each call.
			if (((iin != null) && (iin instanceof IOfflineService))) {
				return ((IOfflineService) iin);
			}
			return new IOfflineService.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Each case checks the token, reads arguments in the order the Proxy wrote them, runs
			// the implementation and writes the no-exception marker. Unknown codes go to Binder's
			// default handling.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_start: {
				data.enforceInterface(DESCRIPTOR);
				this.start();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				this.stop();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_cancel: {
				data.enforceInterface(DESCRIPTOR);
				this.cancel();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getVersion: {
				data.enforceInterface(DESCRIPTOR);
				// The result is written after the no-exception marker, so the Proxy must call
				// readException before readString.
				java.lang.String _result = this.getVersion();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_initButterfly: {
				data.enforceInterface(DESCRIPTOR);
				// A null binder comes back as null through asInterface. A callback from the same
				// process comes back as the original object; otherwise it is a Proxy through which
				// the service calls the client.
				com.evrovan.speech.offlineservice.IOfflineCallback _arg0;
				_arg0 = IOfflineCallback.Stub.asInterface(data
						.readStrongBinder());
				this.initButterfly(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_destroyButterfly: {
				data.enforceInterface(DESCRIPTOR);
				this.destroyButterfly();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_decodeWaveFile: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// Parcel strings may be null, so a null path from the caller arrives here as null.
				_arg0 = data.readString();
				this.decodeWaveFile(_arg0);
				reply.writeNoException();
				return true;
			}
			default: {
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		/**
		 * Forwards each call to mRemote as a parcelled transaction and does no work locally, apart
		 * from the fallback path.
		 */
		private static class Proxy implements IOfflineService {
			/**
			 * Static and shared by all proxies of this interface; it is set only through
			 * Stub.setDefaultImpl.
			 */
			public static IOfflineService sDefaultImpl;
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void start() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					// If binderTransact returns false and a fallback exists, the fallback handles
					// the call and the reply is skipped. Otherwise readException rethrows any
					// exception written by the remote side. Both parcels are recycled in finally
					// on every path.
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_start, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().start();
						return;
					}
					_reply.readException();
				} finally {
					OaidMonitor.parcelRecycle(_reply);
					OaidMonitor.parcelRecycle(_data);
				}
			}

			public void stop() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_stop, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().stop();
						return;
					}
					_reply.readException();
				} finally {
					OaidMonitor.parcelRecycle(_reply);
					OaidMonitor.parcelRecycle(_data);
				}
			}

			public void cancel() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_cancel, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().cancel();
						return;
					}
					_reply.readException();
				} finally {
					OaidMonitor.parcelRecycle(_reply);
					OaidMonitor.parcelRecycle(_data);
				}
			}

			public java.lang.String getVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				java.lang.String _result;
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					// On the fallback path, the fallback's return value is passed straight back
					// without touching the reply.
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_getVersion, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getVersion();
					}
					_reply.readException();
					// This line is reached only after readException succeeds. A remote exception
					// therefore propagates before any result is read.
					_result = _reply.readString();
				} finally {
					OaidMonitor.parcelRecycle(_reply);
					OaidMonitor.parcelRecycle(_data);
				}
				return _result;
			}

			public void initButterfly(IOfflineCallback cb)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					// A Stub's asBinder returns the Stub itself, so the receiver can make calls
					// back into this callback object; a null callback is sent as a null binder.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder())
							: (null)));
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_initButterfly, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().initButterfly(cb);
						return;
					}
					_reply.readException();
				} finally {
					OaidMonitor.parcelRecycle(_reply);
					OaidMonitor.parcelRecycle(_data);
				}
			}

			public void destroyButterfly() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_destroyButterfly, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().destroyButterfly();
						return;
					}
					_reply.readException();
				} finally {
					OaidMonitor.parcelRecycle(_reply);
					OaidMonitor.parcelRecycle(_data);
				}
			}

			public void decodeWaveFile(java.lang.String filePath)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					// The path is the only argument, so it is the only value the stub reads after
					// the token.
					_data.writeString(filePath);
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_decodeWaveFile, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().decodeWaveFile(filePath);
						return;
					}
					_reply.readException();
				} finally {
					OaidMonitor.parcelRecycle(_reply);
					OaidMonitor.parcelRecycle(_data);
				}
			}
		}

		/**
		 * Each method's code is FIRST_CALL_TRANSACTION plus its fixed offset. Proxy and stub must
		 * share this numbering, or calls reach the wrong method.
		 */
		static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_initButterfly = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_destroyButterfly = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_decodeWaveFile = (IBinder.FIRST_CALL_TRANSACTION + 6);

		/**
		 * The first non-null impl is stored, and any call after that throws IllegalStateException.
		 * Passing null returns false and leaves the slot open.
		 */
		public static boolean setDefaultImpl(IOfflineService impl) {
			if (Stub.Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if (impl != null) {
				Stub.Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static IOfflineService getDefaultImpl() {
			return Stub.Proxy.sDefaultImpl;
		}
	}

	public void start() throws RemoteException;

	public void stop() throws RemoteException;

	public void cancel() throws RemoteException;

	public java.lang.String getVersion() throws RemoteException;

	public void initButterfly(IOfflineCallback cb)
			throws RemoteException;

	public void destroyButterfly() throws RemoteException;

	public void decodeWaveFile(java.lang.String filePath)
			throws RemoteException;

	/**
	 * No-op implementation: commands do nothing, getVersion returns null, and asBinder returns
	 * null. It can be passed to setDefaultImpl as a fallback.
	 */
	public static class Default implements IOfflineService {
		public void start() throws RemoteException {
		}

		public void stop() throws RemoteException {
		}

		public void cancel() throws RemoteException {
		}

		public java.lang.String getVersion() throws RemoteException {
			return null;
		}

		public void initButterfly(IOfflineCallback cb)
				throws RemoteException {
		}

		public void destroyButterfly() throws RemoteException {
		}

		public void decodeWaveFile(java.lang.String filePath)
				throws RemoteException {
		}

		public IBinder asBinder() {
			return null;
		}
	}
}
