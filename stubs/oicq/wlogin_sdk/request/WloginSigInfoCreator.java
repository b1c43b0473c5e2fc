// Stand-in for the login SDK's Parcelable.Creator of WloginSigInfo: it rebuilds one through
// WloginSigInfo's own Parcel constructor.
package oicq.wlogin_sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

public class WloginSigInfoCreator implements Parcelable.Creator<WloginSigInfo> {

    @Override
    public WloginSigInfo createFromParcel(Parcel in) {
        return new WloginSigInfo(in);
    }

    @Override
    public WloginSigInfo[] newArray(int size) {
        return new WloginSigInfo[size];
    }
}
