/*
 * Defines a cross-process interface for loading expressions, tabs, or an expression by id, with
 * the outcome sent back through a ThirdExpressionListener. The stub unpacks each incoming
 * transaction in a fixed order, checks the interface token, and calls one of three abstract
 * methods that a service subclass implements.
 */
package com.tencent.qqpinyin.thirdparty.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ThirdExpressionInterface extends IInterface
{
    void loadExpression(final ThirdExpressionBean bean, final ThirdExpressionListener listener) throws RemoteException;

    void loadTab(final ThirdTabBean bean, final ThirdExpressionListener listener) throws RemoteException;

    void loadExpressionById(final String expressionId, final ThirdExpressionListener listener) throws RemoteException;

    public abstract static class ThirdExpressionInterfaceStub extends Binder implements ThirdExpressionInterface
    {
        public ThirdExpressionInterfaceStub() {
            // Registers this object under the descriptor, so queries for it inside the same
            // process return the object itself; incoming tokens must match this string.
            this.attachInterface(this, "com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel parcel, final Parcel reply, final int flags) throws RemoteException {
            boolean handled = true;
            switch (code) {
                default: {
                    // Unknown codes go to Binder's default handling, which decides the return
                    // value.
                    handled = super.onTransact(code, parcel, reply, flags);
                    break;
                }
                // Answers a descriptor query by writing the interface name into the reply.
                case 1598968902: {
                    reply.writeString("com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionInterface");
                    break;
                }
                case 1:
                    parcel.enforceInterface("com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionInterface");
                    // A nonzero int flag means a serialized bean follows, and zero yields null.
                    // The caller must write the flag, then the bean, then the listener binder, in
                    // that order.
                    this.loadExpression(parcel.readInt() != 0 ? ThirdExpressionBean.CREATOR.createFromParcel(parcel) : null, ThirdExpressionListener.ThirdExpressionListenerStub.asInterface(parcel.readStrongBinder()));
                    // The no-exception marker is written only after the method returns normally; a
                    // thrown RemoteException skips it.
                    reply.writeNoException();
                    break;
                case 2:
                    parcel.enforceInterface("com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionInterface");
                    this.loadTab(parcel.readInt() != 0 ? ThirdTabBean.CREATOR.createFromParcel(parcel) : null, ThirdExpressionListener.ThirdExpressionListenerStub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case 3:
                    parcel.enforceInterface("com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionInterface");
                    // Code 3 reads the id string first, then the listener binder.
                    this.loadExpressionById(parcel.readString(), ThirdExpressionListener.ThirdExpressionListenerStub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    break;
            }
            return handled;
        }
    }
}
