/*
 * Defines a cross-process callback that delivers a single int result. asInterface turns a received
 * binder into a usable listener, and the stub's onTransact unpacks calls made through the proxy.
 * The proxy's token and transaction code 1 match what the stub checks and dispatches.
 */
package com.tencent.qqpinyin.thirdparty.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ThirdExpressionListener extends IInterface
{
    void onResult(final int code) throws RemoteException;

    public abstract static class ThirdExpressionListenerStub extends Binder implements ThirdExpressionListener
    {
        public static ThirdExpressionListener asInterface(final IBinder binder) {
            ThirdExpressionListener thirdExpressionListener;
            // A null binder gives a null listener, so implementations of the expression interface
            // can receive null and must handle it.
            if (binder == null) {
                thirdExpressionListener = null;
            }
            else {
                // In the same process the local object is returned directly and calls skip
                // marshalling; otherwise the binder is wrapped in a proxy.
                final IInterface queryLocalInterface = binder.queryLocalInterface("com.tencent.qqpinyin.thirdparty.aidl.OnThirdExpressionListener");
                if (queryLocalInterface != null && queryLocalInterface instanceof ThirdExpressionListener) {
                    thirdExpressionListener = (ThirdExpressionListener)queryLocalInterface;
                }
                else {
                    thirdExpressionListener = new ThirdExpressionListenerProxy(binder);
                }
            }
            return thirdExpressionListener;
        }

        @Override
        public boolean onTransact(final int code, final Parcel parcel, final Parcel reply, final int flags) throws RemoteException {
            boolean handled = true;
            switch (code) {
                default: {
                    handled = super.onTransact(code, parcel, reply, flags);
                    break;
                }
                case 1598968902: {
                    reply.writeString("com.tencent.qqpinyin.thirdparty.aidl.OnThirdExpressionListener");
                    break;
                }
                case 1:
                    parcel.enforceInterface("com.tencent.qqpinyin.thirdparty.aidl.OnThirdExpressionListener");
                    // Reads exactly one int, matching the single writeInt in the proxy.
                    this.onResult(parcel.readInt());
                    reply.writeNoException();
                    break;
            }
            return handled;
        }

        private static final class ThirdExpressionListenerProxy implements ThirdExpressionListener
        {
            /**
             * The remote binder is held for the proxy's lifetime and is also what asBinder
             * returns.
             */
            private IBinder remote;

            ThirdExpressionListenerProxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onResult(final int code) throws RemoteException {
                // Both parcels come from the system pool and are recycled in the finally block,
                // even when transact or readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // This token must equal the string the stub enforces, or the receiving side
                    // rejects the call.
                    data.writeInterfaceToken("com.tencent.qqpinyin.thirdparty.aidl.OnThirdExpressionListener");
                    data.writeInt(code);
                    // Flag 0 makes the call synchronous: the caller blocks until the reply
                    // arrives, and readException then rethrows any exception reported by the
                    // remote side.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
