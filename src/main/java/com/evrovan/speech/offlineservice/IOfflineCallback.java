/*
 * Defines a binder interface that carries six kinds of event calls from one process to another:
 * init finished, start, error with text and id, result string with an end flag, speech end with a
 * status, and a float level. A receiver wraps an IBinder with Stub.asInterface. It gets the object
 * itself when that object lives in the same process, and a Proxy otherwise. Each Proxy method
 * packs its arguments into a Parcel and sends them under the method's TRANSACTION_ code. The
 * receiving Stub.onTransact reads them back in the same order and calls the implementation. One
 * fallback implementation can be installed with setDefaultImpl; a Proxy uses it when the send
 * through OaidMonitor.binderTransact returns false.
 */
package com.evrovan.speech.offlineservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evrovan.qmethod.pandoraex.monitor.OaidMonitor;

public interface IOfflineCallback extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements
			IOfflineCallback {
		/**
		 * Interface token shared by both sides. onTransact enforces it on every call, and it is
		 * the answer to INTERFACE_TRANSACTION, so proxy and stub must use the identical string.
		 */
		private static final String DESCRIPTOR = "com.evrovan.speech.offlineservice.IOfflineCallback";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface find it, so same-process callers skip parcelling entirely.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IOfflineCallback interface, generating a
		 * proxy if needed.
		 */
		public static IOfflineCallback asInterface(IBinder obj) {
			// A null binder maps to null, so a caller that sent no callback gets null rather than
			// a Proxy.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			// In the same process the local object is returned as is and calls are plain Java
			// calls; otherwise a new Proxy wraps the binder on every call.
			if (((iin != null) && (iin instanceof IOfflineCallback))) {
				return ((IOfflineCallback) iin);
			}
			return new IOfflineCallback.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Each case enforces the token, reads arguments in exactly the order the Proxy wrote
			// them, and calls the implementation. It then writes the no-exception marker so the
			// Proxy's readException returns normally. Unknown codes fall to Binder's default
			// handling.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_ibfOnFinishInit: {
				data.enforceInterface(DESCRIPTOR);
				this.ibfOnFinishInit();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_ibfOnRecognitionError: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				_arg1 = data.readInt();
				this.ibfOnRecognitionError(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_ibfOnRecognitionStart: {
				data.enforceInterface(DESCRIPTOR);
				this.ibfOnRecognitionStart();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_ibfOnResult: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				// Booleans travel as ints: the Proxy writes 1 or 0, and any non-zero value reads
				// back as true.
				_arg1 = (0 != data.readInt());
				this.ibfOnResult(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_ibfOnSpeechEnd: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.ibfOnSpeechEnd(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_ibfUpdateMeters: {
				data.enforceInterface(DESCRIPTOR);
				float _arg0;
				_arg0 = data.readFloat();
				this.ibfUpdateMeters(_arg0);
				reply.writeNoException();
				return true;
			}
			default: {
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		/**
		 * Client-side forwarder: it does no work itself and only parcels calls to mRemote, or
		 * hands them to the shared fallback.
		 */
		private static class Proxy implements IOfflineCallback {
			/**
			 * Static, so one fallback serves every Proxy of this interface; it is assigned only
			 * through Stub.setDefaultImpl.
			 */
			public static IOfflineCallback sDefaultImpl;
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

			/**
			 * Every Proxy method follows this pattern. If binderTransact returns false and a
			 * fallback exists, the call goes to the fallback and the reply is never read. If it
			 * returns false with no fallback, or returns true, readException rethrows any
			 * exception the remote side wrote back. The finally block recycles both parcels on
			 * every path, the early return included.
			 */
			public void ibfOnFinishInit() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_ibfOnFinishInit, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().ibfOnFinishInit();
						return;
					}
					_reply.readException();
				} finally {
					OaidMonitor.parcelRecycle(_reply);
					OaidMonitor.parcelRecycle(_data);
				}
			}

			public void ibfOnRecognitionError(java.lang.String errorInfo,
					int errorID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					// Order here, string then int, must match the reads in the onTransact case for
					// this code.
					_data.writeString(errorInfo);
					_data.writeInt(errorID);
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_ibfOnRecognitionError, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().ibfOnRecognitionError(errorInfo,
								errorID);
						return;
					}
					_reply.readException();
				} finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
				}
			}

			public void ibfOnRecognitionStart() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_ibfOnRecognitionStart, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().ibfOnRecognitionStart();
						return;
					}
					_reply.readException();
				} finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
				}
			}

			public void ibfOnResult(java.lang.String jsonResult, boolean isEnd)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					_data.writeString(jsonResult);
					// Encoded as 1 for true and 0 for false, matching the non-zero test on the
					// stub side.
					_data.writeInt(((isEnd) ? (1) : (0)));
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_ibfOnResult, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl()
								.ibfOnResult(jsonResult, isEnd);
						return;
					}
					_reply.readException();
				} finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
				}
			}

			public void ibfOnSpeechEnd(int status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					_data.writeInt(status);
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_ibfOnSpeechEnd, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().ibfOnSpeechEnd(status);
						return;
					}
					_reply.readException();
				} finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
				}
			}

			public void ibfUpdateMeters(float volume) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
					// The float is written alone after the token, so the stub reads exactly one
					// float.
					_data.writeFloat(volume);
					if (!OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_ibfUpdateMeters, _data, _reply, 0)
							&& Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().ibfUpdateMeters(volume);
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
		 * Codes are FIRST_CALL_TRANSACTION plus a fixed offset per method. A proxy and stub that
		 * disagree on an offset would run the wrong method on the wrong arguments.
		 */
		static final int TRANSACTION_ibfOnFinishInit = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_ibfOnRecognitionError = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_ibfOnRecognitionStart = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_ibfOnResult = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_ibfOnSpeechEnd = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_ibfUpdateMeters = (IBinder.FIRST_CALL_TRANSACTION + 5);

		/**
		 * Allows one successful installation: after a non-null impl is set, any further call
		 * throws IllegalStateException. A null impl changes nothing and returns false, so a later
		 * call can still install one.
		 */
		public static boolean setDefaultImpl(IOfflineCallback impl) {
			if (Stub.Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if (impl != null) {
				Stub.Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static IOfflineCallback getDefaultImpl() {
			return Stub.Proxy.sDefaultImpl;
		}
	}

	public void ibfOnFinishInit() throws RemoteException;

	public void ibfOnRecognitionError(java.lang.String errorInfo, int errorID)
			throws RemoteException;

	public void ibfOnRecognitionStart() throws RemoteException;

	public void ibfOnResult(java.lang.String jsonResult, boolean isEnd)
			throws RemoteException;

	public void ibfOnSpeechEnd(int status) throws RemoteException;

	public void ibfUpdateMeters(float volume) throws RemoteException;

	/**
	 * No-op implementation: every event method does nothing and asBinder returns null, so it
	 * cannot itself be sent across a binder. It can be passed to setDefaultImpl as a fallback.
	 */
	public static class Default implements IOfflineCallback {
		public void ibfOnFinishInit() throws RemoteException {
		}

		public void ibfOnRecognitionError(java.lang.String errorInfo,
				int errorID) throws RemoteException {
		}

		public void ibfOnRecognitionStart() throws RemoteException {
		}

		public void ibfOnResult(java.lang.String jsonResult, boolean isEnd)
				throws RemoteException {
		}

		public void ibfOnSpeechEnd(int status) throws RemoteException {
		}

		public void ibfUpdateMeters(float volume) throws RemoteException {
		}

		public IBinder asBinder() {
			return null;
		}
	}
}
