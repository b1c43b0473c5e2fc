// Stand-in for the privacy monitor's binder wrappers (the AIDL proxies and stubs call them): each
// makes the Parcel or IBinder call it names and hands the result on.
package com.evrovan.qmethod.pandoraex.monitor;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class OaidMonitor {

    public static boolean binderTransact(IBinder binder, int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        return binder.transact(code, data, reply, flags);
    }

    public static void writeParcelToken(Parcel parcel, String descriptor) {
        parcel.writeInterfaceToken(descriptor);
    }

    public static void parcelRecycle(Parcel parcel) {
        parcel.recycle();
    }
}
