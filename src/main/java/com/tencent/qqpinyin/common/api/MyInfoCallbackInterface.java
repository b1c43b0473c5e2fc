/*
 * Defines a binder callback that delivers user info as a MyInfoBean on success, or an error code
 * with a message. The nested stub unpacks each transaction and calls the matching method, so
 * implementers write only onSuccess and onError.
 */
package com.tencent.qqpinyin.common.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MyInfoCallbackInterface extends IInterface {
    void onSuccess(MyInfoBean myInfoBean) throws RemoteException;

    void onError(int errorcode, String msg) throws RemoteException;

    abstract class MyInfoCallbackStub extends Binder implements MyInfoCallbackInterface {
        private static final String DESCRIPTOR = "com.tencent.qqpinyin.common.api.IMyInfoCallback";

        public static final int CODE_on_success = 1;

        public static final int CODE_on_error = 2;

        public MyInfoCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 select onSuccess and onError; any other code falls through to Binder's
            // default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: // 1598968902
                    reply.writeString(DESCRIPTOR);
                    return true;
                case CODE_on_success: {
                    // enforceInterface rejects a parcel whose interface token is not this
                    // DESCRIPTOR, so the sender must write the same token first.
                    data.enforceInterface(DESCRIPTOR);
                    MyInfoBean myInfoBean = null;
                    // A leading int acts as a presence flag: zero means no bean follows and
                    // onSuccess receives null, while any other value means the bean's fields come
                    // next.
                    if ((0 != data.readInt())) {
                        myInfoBean = MyInfoBean.CREATOR.createFromParcel(data);
                    }
                    this.onSuccess(myInfoBean);
                    reply.writeNoException();
                    return true;
                }
                case CODE_on_error: {
                    data.enforceInterface(DESCRIPTOR);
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
