/*
 * Carries a uin number and four byte arrays between components as a Parcel. Constructors and
 * copyFrom clone every array, so instances share no arrays. The Parcel layout is the long followed
 * by the four arrays, read back in the same order.
 */
package oicq.wlogin_sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

public class WloginSimpleInfo implements Parcelable {
	public byte[]	a1Bytes;
	public byte[]	a2Bytes;
	public byte[] noPicSigBytes;
	public byte[] sessionKeyBytes;
	public	long	uin;
	public static final Creator CREATOR = new WloginSimpleInfoCreator();

	/**
	 * An empty record: uin 0 and four zero-length arrays, so none of the fields is null.
	 */
	public  WloginSimpleInfo() {
		this.uin = 0L;
		this.a1Bytes = new byte[0];
		this.a2Bytes = new byte[0];
		this.noPicSigBytes = new byte[0];
		this.sessionKeyBytes = new byte[0];
	}

	public	WloginSimpleInfo(long uin, byte[] a1, byte[] a2, byte[] noPicSig, byte[] sessionKey) {
		this.uin = uin;
		this.a1Bytes = a1.clone();
		this.a2Bytes = a2.clone();
		this.noPicSigBytes = noPicSig.clone();
		this.sessionKeyBytes = sessionKey.clone();
	}

	WloginSimpleInfo(Parcel parcel) {
		this.uin = parcel.readLong();
		this.a1Bytes = parcel.createByteArray();
		this.a2Bytes = parcel.createByteArray();
		this.noPicSigBytes = parcel.createByteArray();
		this.sessionKeyBytes = parcel.createByteArray();
	}

	/**
	 * Copies every field from the argument into this object and clones the arrays, so the two do
	 * not share them. Every array field of the source must be non-null.
	 */
	public final void copyFrom(WloginSimpleInfo wloginSimpleInfo) {
		this.uin = wloginSimpleInfo.uin;
		this.a1Bytes = wloginSimpleInfo.a1Bytes.clone();
		this.a2Bytes = wloginSimpleInfo.a2Bytes.clone();
		this.noPicSigBytes = wloginSimpleInfo.noPicSigBytes.clone();
		this.sessionKeyBytes = wloginSimpleInfo.sessionKeyBytes.clone();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int n) {
		parcel.writeLong(this.uin);
		parcel.writeByteArray(this.a1Bytes);
		parcel.writeByteArray(this.a2Bytes);
		parcel.writeByteArray(this.noPicSigBytes);
		parcel.writeByteArray(this.sessionKeyBytes);
	}
}
