// Stand-in for the login SDK's Parcelable.Creator of WloginSimpleInfo: it rebuilds one
// through WloginSimpleInfo's own Parcel constructor.
package oicq.wlogin_sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

public class WloginSimpleInfoCreator implements Parcelable.Creator<WloginSimpleInfo> {

    @Override
    public WloginSimpleInfo createFromParcel(Parcel in) {
        return new WloginSimpleInfo(in);
    }

    @Override
    public WloginSimpleInfo[] newArray(int size) {
        return new WloginSimpleInfo[size];
    }
}
