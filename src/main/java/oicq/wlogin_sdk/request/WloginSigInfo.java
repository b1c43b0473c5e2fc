/*
 * Holds a set of byte arrays that can move between components as a Parcel or be stored through
 * Java serialization. Both public constructors clone their inputs, so later changes to the
 * caller's arrays do not reach this object. Any array not supplied starts out empty, never null.
 * writeToParcel writes the eleven arrays, including the private extraSig, in the same order the
 * Parcel constructor reads them back. Both methods must keep that order in step when a field is
 * added.
 */
package oicq.wlogin_sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WloginSigInfo implements Parcelable, Serializable {
	public byte[] a2Ticket;
	public byte[] passwdKey;
	public byte[] randomKey;
	public byte[] sigF;
	public byte[] sigG;
	public byte[] sigH;
	public byte[] sigI;
	public byte[] sigJ;
	public byte[] srcKey;
	public byte[] tgtTicket;
	private byte[] extraSig;
	
	/**
	 * Android's Parcelable contract needs this public static CREATOR field to rebuild instances.
	 */
	public static final Creator CREATOR = new WloginSigInfoCreator();
	
	/**
	 * Only randomKey and srcKey take caller data; the other nine arrays are empty. Both arguments
	 * must be non-null, since clone() is called on them.
	 */
	public WloginSigInfo(byte[] A, byte[] K) {
		tgtTicket = new byte[0];
		a2Ticket = new byte[0];
		randomKey = A.clone();
		srcKey = K.clone();
		passwdKey = new byte[0];
		extraSig = new byte[0];
		sigF = new byte[0];
		sigG = new byte[0];
		sigH = new byte[0];
		sigI = new byte[0];
		sigJ = new byte[0];
	}
	
	/**
	 * tgt, a2, A, K and pszKey are cloned directly and must be non-null. F through J are optional,
	 * and a null one becomes an empty array. extraSig always starts empty here.
	 */
	public WloginSigInfo(byte[] tgt, byte[] a2, byte[] A, byte[] K,
			byte[] pszKey, byte[] F, byte[] G, byte[] H, byte[] I, byte[] J) {
		tgtTicket = tgt.clone();
		a2Ticket = a2.clone();
		randomKey = A.clone();
		srcKey = K.clone();
		passwdKey = pszKey.clone();
		extraSig = new byte[0];
		if (F != null)
			sigF = F.clone();
		else
			sigF = new byte[0];
		if (G != null)
			sigG = G.clone();
		else
			sigG = new byte[0];
		if (H != null)
			sigH = H.clone();
		else
			sigH = new byte[0];
		if (I != null)
			sigI = I.clone();
		else
			sigI = new byte[0];
		if (J != null)
			sigJ = J.clone();
		else
			sigJ = new byte[0];
	}
	
	/**
	 * Reads the arrays in exactly the order writeToParcel writes them; reordering either method
	 * would put data in the wrong fields.
	 */
	WloginSigInfo(Parcel in) {
		tgtTicket = in.createByteArray();
		a2Ticket = in.createByteArray();
		randomKey = in.createByteArray();
		srcKey = in.createByteArray();
		passwdKey = in.createByteArray();
		extraSig = in.createByteArray();
		sigF = in.createByteArray();
		sigG = in.createByteArray();
		sigH = in.createByteArray();
		sigI = in.createByteArray();
		sigJ = in.createByteArray();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(tgtTicket);
		dest.writeByteArray(a2Ticket);
		dest.writeByteArray(randomKey);
		dest.writeByteArray(srcKey);
		dest.writeByteArray(passwdKey);
		dest.writeByteArray(extraSig);
		dest.writeByteArray(sigF);
		dest.writeByteArray(sigG);
		dest.writeByteArray(sigH);
		dest.writeByteArray(sigI);
		dest.writeByteArray(sigJ);
	}

}
