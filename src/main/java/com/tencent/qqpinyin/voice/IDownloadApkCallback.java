/*
 * Defines a Binder callback through which another process reports the progress and outcome of an
 * APK download. On the receiving side, a subclass of Stub implements the five abstract methods,
 * and onTransact unpacks each incoming Parcel and calls the matching method. On the calling side,
 * Proxy2 wraps the remote IBinder and turns each method call into a transaction carrying the
 * interface token and the arguments. Both sides must agree on the numeric codes: 1 finished, 2
 * failed, 3 progress, 4 cancelled, 5 status changed.
 */
package com.tencent.qqpinyin.voice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadApkCallback extends IInterface {
	public static abstract class Stub extends Binder implements IDownloadApkCallback {
		/**
		 * Forwards every callback to the wrapped IBinder as a transaction with flag 0, so each
		 * call blocks until the receiving side has returned.
		 */
		private static final class Proxy2 implements IDownloadApkCallback {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder asBinder() {
				return remote;
			}

			public final void onCancelled() throws RemoteException {
				// Both Parcels come from the shared pool and are recycled in the finally block,
				// which also runs when transact or readException throws.
				Parcel data = android.os.Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.tencent.qqpinyin.voice.IDownloadApkCallback");
					// Code 4 must match case 4 in onTransact, or the receiver dispatches the call
					// to a different method.
					remote.transact(4, data, reply, 0);
					// Rethrows on this side any exception the receiver wrote into the reply;
					// otherwise it consumes the no-exception marker.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final void onDownloadFailed(String msg) throws RemoteException {
				Parcel data = android.os.Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.tencent.qqpinyin.voice.IDownloadApkCallback");
					data.writeString(msg);
					// The receiver reads the string back in case 2 in the order it was written
					// here: token first, then msg.
					remote.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final void onDownloadFinished(String path) throws RemoteException {
				Parcel data = android.os.Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.tencent.qqpinyin.voice.IDownloadApkCallback");
					data.writeString(path);
					// Code 1 is dispatched to onDownloadFinished on the receiving side.
					remote.transact(1, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final void onProgress(int progress) throws RemoteException {
				Parcel data = android.os.Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.tencent.qqpinyin.voice.IDownloadApkCallback");
					data.writeInt(progress);
					// Code 3 is dispatched to onProgress, which reads the int written just above.
					remote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void onStatusChanged(int status) throws RemoteException {
				Parcel data = android.os.Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.tencent.qqpinyin.voice.IDownloadApkCallback");
					data.writeInt(status);
					// Code 5 is dispatched to onStatusChanged.
					remote.transact(5, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
		public Stub() {
			// Registering the descriptor lets a caller in the same process get this object back
			// from queryLocalInterface instead of going through a proxy.
			attachInterface(this, "com.tencent.qqpinyin.voice.IDownloadApkCallback");
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case checks the token, reads the arguments in the order Proxy2 wrote them, calls
		 * the implementation, and then writes the no-exception marker that Proxy2's readException
		 * expects.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
			boolean result = true;
			switch(code) {
			default:
				// Codes this interface does not know, including system ones, go to Binder's
				// default handling.
				result = super.onTransact(code, data, reply, flag);
				break;
			case 1: {
				data.enforceInterface("com.tencent.qqpinyin.voice.IDownloadApkCallback");
				onDownloadFinished(data.readString());
				reply.writeNoException();
				break;
			}
			case 2: {
				data.enforceInterface("com.tencent.qqpinyin.voice.IDownloadApkCallback");
				onDownloadFailed(data.readString());
				reply.writeNoException();
				break;
			}

			case 3: {
				data.enforceInterface("com.tencent.qqpinyin.voice.IDownloadApkCallback");
				onProgress(data.readInt());
				reply.writeNoException();
				break;
			}

			case 4: {
				data.enforceInterface("com.tencent.qqpinyin.voice.IDownloadApkCallback");
				onCancelled();
				reply.writeNoException();
				break;
			}
			case 5: {
				data.enforceInterface("com.tencent.qqpinyin.voice.IDownloadApkCallback");
				onStatusChanged(data.readInt());
				reply.writeNoException();
				break;
			}
			// Answers a descriptor query without enforcing the token, since such requests carry
			// none.
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.tencent.qqpinyin.voice.IDownloadApkCallback");
				break;
			}
			}
			return result;
		}
	}

	public abstract void onCancelled() throws RemoteException;

	public abstract void onDownloadFailed(String msg) throws RemoteException;

	public abstract void onDownloadFinished(String path) throws RemoteException;

	public abstract void onProgress(int progress) throws RemoteException;

	public abstract void onStatusChanged(int status) throws RemoteException;
}
