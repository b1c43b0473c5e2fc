/*
 * Holds the eight-byte header of a key blob as filled by PublicKeyBlob.importKey: a type byte
 * matched against the constants, a version byte, a 16-bit reserved value and a 32-bit algorithm
 * id.
 */
package com.tencent.qqpinyin.report.sogou;

class MsPublicKeySpec$BlobHeader
{
	public static final byte SIMPLEBLOB = 0x01;
	public static final byte PUBLICKEYBLOB =0x06;
	public static final byte PRIVATEKEYBLOB = 0x07;
	public static final byte PLAINTEXTKEYBLOB = 0x08;
	public static final byte OPAQUEKEYBLOB = 0x09;
	public static final byte PUBLICKEYBLOBEX = 0x0A;
	public static final byte SYMMETRICWRAPKEYBLOB = 0x0B;
	public static final byte KEYSTATEBLOB = 0x0C;
	public static final byte CUR_BLOB_VERSION = 0x2;
	
	public byte bType;
	public byte bVersion;
	public short reserved;
	public int aiKeyAlg;
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("BlobHeader:\n");
		// Integer.toHexString widens the byte with sign extension, so 0x06 prints as "6" but 0x80
		// prints as "ffffff80".
		sb.append("type=").append(Integer.toHexString(bType)).append(",");
		sb.append("version=").append(Integer.toHexString(bVersion)).append(",");
		sb.append("reserved=").append(Integer.toHexString(reserved)).append(",");
		sb.append("KeyAlg=").append(Integer.toHexString(aiKeyAlg)).append("\n");
		
		return sb.toString();
	}
}
