/*
 * Defines a binder callback that reports a login outcome as either success or an error code with a
 * message. The nested stub turns incoming transactions back into calls on onSuccess and onError,
 * so a subclass implements only those two methods and can be handed across processes.
 */
package com.tencent.qqpinyin.common.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoginCallbackInterface extends IInterface {

    void onSuccess() throws RemoteException;

    void onError(int code, String msg) throws RemoteException;

    abstract class LoginCallbackStub extends Binder implements LoginCallbackInterface {

        private static final String DESCRIPTOR = "com.tencent.qqpinyin.common.api.ILoginCallbackInterface";

        static final int CODE_on_success = 1;
        static final int CODE_on_error = 2;

        public LoginCallbackStub() {
            // Registering this object under DESCRIPTOR lets an in-process queryLocalInterface
            // return it directly instead of going through a parcel.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case CODE_on_success: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess();
                    reply.writeNoException();
                    return true;
                }
                case CODE_on_error: {
                    data.enforceInterface(DESCRIPTOR);
                    // The sender must write the int before the string; reading in any other order
                    // would misparse the message.
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    this.onError(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

    }
}
