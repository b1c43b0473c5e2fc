/*
 * Declares a Binder callback carrying five notifications about an APK download (success with a
 * path, error text, a progress number, finish, and a state number), along with the stub and proxy
 * that carry them between processes. A sender obtains a DownloadApkCallback through asInterface,
 * which returns the local object in the same process or a proxy around a remote IBinder. Each
 * proxy method writes the interface token and its arguments into a Parcel and transacts with a
 * fixed code. The receiving stub's onTransact checks the token, reads the arguments in the same
 * order and calls the matching method on its subclass.
 */
package com.tencent.qqpinyin.voice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evrovan.qmethod.pandoraex.monitor.OaidMonitor;

public interface DownloadApkCallback extends IInterface {

    void onSuccess(String apkPath) throws RemoteException;

    void onError(String error) throws RemoteException;

    void onProgress(int num) throws RemoteException;

    void onFinish() throws RemoteException;

    void onStateChanged(int state) throws RemoteException;

    abstract class DownloadApkCallbackStub extends Binder implements DownloadApkCallback {
        /**
         * Must be identical in proxy and stub, because enforceInterface on the receiving side
         * rejects a Parcel whose token differs.
         */
        private static final String DESCRIPTOR = "com.tencent.qqpinyin.voice.IDownloadApkCallback";
        /**
         * Codes 1 to 5 pair with methods on both sides; renumbering one side alone would dispatch
         * calls to the wrong method.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onProgress = 3;
        static final int TRANSACTION_onFinish = 4;
        static final int TRANSACTION_onStateChanged = 5;

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can find it
         * and skip the proxy.
         */
        public DownloadApkCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder. In-process calls go straight to the implementation; all
         * others are marshalled through DownloadApkCallbackProxy.
         */
        public static DownloadApkCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof DownloadApkCallback) {
                return (DownloadApkCallback) iInterface;
            }
            return new DownloadApkCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; answering with
                // DESCRIPTOR identifies this interface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    onProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFinish:
                    data.enforceInterface(DESCRIPTOR);
                    onFinish();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onStateChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            // Codes outside 1 to 5 fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class DownloadApkCallbackProxy implements DownloadApkCallback {
            /**
             * Public and static, so one fallback serves every proxy; it is consulted only when a
             * transaction returns false.
             */
            public static DownloadApkCallback defaultImpl;
            private IBinder remote;

            DownloadApkCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(String apkPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The stub's enforceInterface checks for DESCRIPTOR, so the token written here
                    // must match it.
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeString(apkPath);
                    // Flags 0 makes this a two-way call that waits for the reply parcel.
                    boolean _status = OaidMonitor.binderTransact(remote, TRANSACTION_onSuccess, data, reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    getDefaultImpl().onSuccess(apkPath);
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onError(String error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeString(error);
                    boolean _status = OaidMonitor.binderTransact(remote, TRANSACTION_onError, data, reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    getDefaultImpl().onError(error);
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onProgress(int num) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(num);
                    boolean _status = OaidMonitor.binderTransact(remote, TRANSACTION_onProgress, data, reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    getDefaultImpl().onProgress(num);
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onFinish() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    // Sends only the token, because the stub reads no arguments for this code.
                    boolean _status = OaidMonitor.binderTransact(remote, TRANSACTION_onFinish, data, reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    getDefaultImpl().onFinish();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onStateChanged(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(state);
                    boolean _status = OaidMonitor.binderTransact(remote, TRANSACTION_onStateChanged, data, reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    getDefaultImpl().onStateChanged(state);
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        /**
         * Reads the proxy's static field, so the same fallback applies to every proxy instance.
         */
        public static DownloadApkCallback getDefaultImpl() {
            return DownloadApkCallback.DownloadApkCallbackStub.DownloadApkCallbackProxy.defaultImpl;
        }

    }
}
