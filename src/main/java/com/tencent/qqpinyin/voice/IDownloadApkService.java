/*
 * Defines a cross-process contract over Android Binder for starting, pausing, resuming, cancelling
 * and querying a download and for attaching a callback. A service side extends Stub, whose
 * onTransact reads each call's arguments from the incoming Parcel, runs the matching abstract
 * method, and writes the result into the reply. A client calls Stub.asInterface on an IBinder it
 * received: an object in the same process is returned directly, and any other binder is wrapped in
 * Proxy2, which writes arguments in the same order the Stub reads them. Both sides must agree on
 * DESCRIPTOR and the TRANSACTION_ codes. Proxy2 hands a call to a static default implementation
 * when a transaction reports failure and one has been set.
 */
package com.tencent.qqpinyin.voice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evrovan.qmethod.pandoraex.monitor.OaidMonitor;

public interface IDownloadApkService extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IDownloadApkService {

        /**
         * Token that enforceInterface checks on every call except INTERFACE_TRANSACTION; changing
         * it on one side only makes each checked call throw SecurityException.
         */
        private static final String DESCRIPTOR = "com.tencent.qqpinyin.voice.IDownloadApkService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor with this Binder lets queryLocalInterface in asInterface
            // find this object, so same-process callers skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDownloadApkService interface,
         * generating a proxy if needed.
         */
        public static IDownloadApkService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder was created in this process with a matching
            // descriptor; calls then run directly with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDownloadApkService))) {
                return ((IDownloadApkService) iin);
            }
            // Any other binder is treated as remote, and each call on the result is sent through a
            // transaction.
            return new IDownloadApkService.Stub.Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Each case reads arguments in the exact order Proxy2 wrote them and writes
            // writeNoException before any result, the layout the proxy's readException-then-read
            // sequence expects.
            switch (code) {
                // The descriptor query is answered without enforceInterface, since it is the call
                // used to learn the token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_startDownload: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    // Two strings, url then path; both are strings, so a swapped read order would
                    // swap them silently instead of failing.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.startDownload(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseDownload: {
                    data.enforceInterface(descriptor);
                    this.pauseDownload();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeDownload: {
                    data.enforceInterface(descriptor);
                    this.resumeDownload();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getProgress: {
                    data.enforceInterface(descriptor);
                    int _result = this.getProgress();
                    reply.writeNoException();
                    // The int follows the no-exception header, the same position
                    // Proxy2.getProgress reads it from.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelDownload: {
                    data.enforceInterface(descriptor);
                    this.cancelDownload();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(descriptor);
                    DownloadApkCallback _arg0;
                    // The callback arrives as a binder reference and is rebuilt with the callback
                    // type's own asInterface before being handed to registerCallback.
                    _arg0 = DownloadApkCallback.DownloadApkCallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(descriptor);
                    this.unregisterCallback();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isDownloading: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isDownloading();
                    reply.writeNoException();
                    // Booleans cross as ints, 1 for true and 0 for false; the proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Unknown codes fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation that sends each call to mRemote with flags 0, the non-oneway
         * value, so the caller waits for the reply.
         */
        private static class Proxy2 implements IDownloadApkService {

            /**
             * The remote binder; asBinder returns it so the proxy can itself be passed across
             * processes.
             */
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startDownload(String url, String path) throws RemoteException {
                // Both parcels are handed to the recycle helper in the finally block on every
                // path, including early returns and thrown exceptions.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The descriptor must precede the arguments because the Stub calls
                    // enforceInterface before reading them.
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeString(path);
                    boolean _status = com.evrovan.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_startDownload, _data, _reply, 0);
                    // When the transaction reports false and a default implementation is set, the
                    // call is rerouted to it and the reply is never read; with none set, execution
                    // continues to readException.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startDownload(url, path);
                        return;
                    }
                    // Throws if the reply carries an exception header instead of the no-exception
                    // marker written by the Stub.
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void pauseDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    boolean _status = com.evrovan.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_pauseDownload, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pauseDownload();
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void resumeDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    boolean _status = com.evrovan.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_resumeDownload, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().resumeDownload();
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public int getProgress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    boolean _status = com.evrovan.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_getProgress, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback's value is returned as is; the reply parcel is left unread
                        // on this path.
                        return getDefaultImpl().getProgress();
                    }
                    _reply.readException();
                    int _result;
                    // Read only after readException has consumed the header; in the other order
                    // the header would be taken as the progress value.
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void cancelDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    boolean _status = com.evrovan.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_cancelDownload, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().cancelDownload();
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void registerCallback(DownloadApkCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    // A null callback is written as a null binder instead of failing on asBinder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = com.evrovan.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerCallback(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void unregisterCallback() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    boolean _status = com.evrovan.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterCallback();
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public boolean isDownloading() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    boolean _status = com.evrovan.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(mRemote, Stub.TRANSACTION_isDownloading, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isDownloading();
                    }
                    _reply.readException();
                    boolean _result;
                    // Any nonzero int counts as true, matching the Stub's 1 or 0 encoding.
                    _result = (0 != _reply.readInt());
                    return _result;
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            /**
             * Shared by every proxy in the process; read through Stub.getDefaultImpl and used only
             * when a transaction reports false.
             */
            public static IDownloadApkService sDefaultImpl;
        }

        /**
         * Return the default implementation of this
         * interface, if one has been set.
         */
        public static IDownloadApkService getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }


        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; client and service
         * must share this numbering, so inserting a method renumbers every later call.
         */
        static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_pauseDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_resumeDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getProgress = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_cancelDownload = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isDownloading = IBinder.FIRST_CALL_TRANSACTION + 7;

    }

    public void startDownload(String url, String path) throws RemoteException;

    public void pauseDownload() throws RemoteException;

    public void resumeDownload() throws RemoteException;

    public int getProgress() throws RemoteException;

    public void cancelDownload() throws RemoteException;

    /**
     * Callers in the same process, reached through asInterface's local path, pass the callback
     * object itself; remote callers pass one rebuilt from a binder.
     */
    public void registerCallback(DownloadApkCallback callback) throws RemoteException;

    public void unregisterCallback() throws RemoteException;

    public boolean isDownloading() throws RemoteException;

}
