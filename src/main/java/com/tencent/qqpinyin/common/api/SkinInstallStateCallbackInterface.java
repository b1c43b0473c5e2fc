/*
 * Defines a binder callback for the stages of a skin install: start, success, failure, and an
 * installed report carrying the skin's id, name, URL and DIY flag. The nested stub maps each
 * transaction code to one of these methods and acknowledges it with an empty reply. An
 * implementation therefore only fills in the four methods and can be passed to another process.
 */
package com.tencent.qqpinyin.common.api;

import android.os.IInterface;
import android.os.RemoteException;

public interface SkinInstallStateCallbackInterface extends IInterface {

    void onStart() throws RemoteException;

    void onSuccess() throws RemoteException;

    void onInstalled(String id, String skinName, String skinUrl, boolean diy) throws RemoteException;

    void onFailed() throws RemoteException;


    abstract class SkinInstallStateCallbackStub extends android.os.Binder implements SkinInstallStateCallbackInterface {

        private static final String DESCRIPTOR = "com.tencent.qqpinyin.common.api.ISkinInstallStateCallback";

        /**
         * These are transaction codes 1 to 4, and the sending side must use the same number for
         * each method.
         */
        public static final int CODE_start = 1;
        public static final int CODE_success = 2;
        public static final int CODE_installed = 3;
        public static final int CODE_failed = 4;


        public SkinInstallStateCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: // 1598968902
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case CODE_start:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onStart();
                    reply.writeNoException();
                    return true;
                }
                case CODE_success:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess();
                    reply.writeNoException();
                    return true;
                }
                case CODE_installed:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Fields are read in the order id, name, URL, then an int flag, so the sender
                    // must write them in that order.
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    // The DIY flag travels as an int: zero is false and any other value, such as
                    // 1, is true.
                    boolean arg3 = (0!=data.readInt());
                    this.onInstalled(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return true;
                }
                case CODE_failed:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFailed();
                    reply.writeNoException();
                    return true;
                }

            }

            // Unknown codes are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }

}
