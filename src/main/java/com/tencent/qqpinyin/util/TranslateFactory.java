/*
 * Decodes little-endian binary fields from byte arrays into Java primitives, UTF-16 strings and
 * the skin geometry types QSPoint, FloatRect and QSSize. The composite readers are built from the
 * int, float and short readers at fixed offsets inside the record. The get*Len methods give the
 * byte width each reader consumes, so a caller can advance its offset after each field. The class
 * holds no state, and every method is static.
 */
package com.tencent.qqpinyin.util;

import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.qstypedef.QSSize;

public class TranslateFactory {

	public static boolean byteArrayToBoolean(byte[] buf, int offset) {
		int nTmp = 0;
		nTmp = byteArrayToInt(buf, offset);
		// Any nonzero bit pattern counts as true, for example bytes 00 01 00 00.
		return nTmp == 0 ? false : true;// offset 处的4字节整数为0，则返回false
	}

	public static byte byteArrayToByte(byte[] buf, int offset) {
		byte bTmp = 0;
		bTmp = (byte) (buf[offset] & (0xff));
		return bTmp;
	}

	public static char byteArrayToChar(byte[] buf, int offset) {
		char cTmp = 0;
		cTmp = (char) (byteArrayToShort(buf, offset) & (0xff));
		return cTmp;

	}

	/**
	 * Bytes are assembled low byte first, as in byteArrayToInt, and the bits are reinterpreted as
	 * IEEE 754. For example, bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
	 */
	public static float byteArrayToFloat(byte[] b, int offset) {
		int fTmp = 0;
		fTmp = ((int) b[offset]) & 0xFF;
		fTmp |= (((int) b[offset + 1]) & 0xFF) << 8;
		fTmp |= (((int) b[offset + 2]) & 0xFF) << 16;
		fTmp |= (((int) b[offset + 3]) & 0xFF) << 24;
		return Float.intBitsToFloat(fTmp);
	}

	public static int byteArrayToInt(byte[] buf, int offset) {
		int nTmp = 0;
		// A null or empty array yields 0. Otherwise four bytes from offset must exist, or the
		// array index throws.
		if (buf != null && buf.length > 0) {
			// The 0xFF mask drops the sign extension of each byte. For example, bytes 01 02 00 00
			// give 0x0201, which is 513.
			nTmp = ((int) buf[offset]) & 0xFF;
			nTmp |= (((int) buf[offset + 1]) & 0xFF) << 8;
			nTmp |= (((int) buf[offset + 2]) & 0xFF) << 16;
			nTmp |= (((int) buf[offset + 3]) & 0xFF) << 24;
		}
		return nTmp;
	}

	public static long byteArrayToLong(byte[] buf, int offset) {
		long lTmp = 0;
		// Each byte is sign-extended when cast to long, and the mask after the shift keeps only
		// its 8 bits. For example, 0xFF at offset+1 becomes 0xFFFF...FF00 after the shift, and the
		// mask reduces it to 0xFF00.
		lTmp = ((long) buf[offset]) & 0x00000000000000ff;
		lTmp |= ((((long) buf[offset + 1]) << 8) & 0x000000000000ff00);
		lTmp |= ((((long) buf[offset + 2]) << 16) & 0x0000000000ff0000);
		lTmp |= ((((long) buf[offset + 3]) << 24) & 0x00000000ff000000L);
		lTmp |= ((((long) buf[offset + 4]) << 32) & 0x000000ff00000000L);
		lTmp |= ((((long) buf[offset + 5]) << 40) & 0x0000ff0000000000L);
		lTmp |= ((((long) buf[offset + 6]) << 48) & 0x00ff000000000000L);
		lTmp |= ((((long) buf[offset + 7]) << 56) & 0xff00000000000000L);
		return lTmp;
	}

	public static int byteArrayToMoreShort(byte[] buf, int offset) {
		int nTmp = 0;
		// Reads a single byte as unsigned, so 0xC8 gives 200 rather than -56.
		nTmp = (short) (buf[offset] & (0xff));
		return nTmp;

	}

	public static QSPoint byteArrayToQSPoint(byte[] arr, int offset) {
		QSPoint point = new QSPoint();
		point.x = byteArrayToInt(arr, offset);
		point.y = byteArrayToInt(arr, offset + 4);
		return point;
	}

	public static FloatRect byteArrayToQSRect(byte[] arr, int offset) {
		FloatRect rect = new FloatRect();
		rect.x = byteArrayToFloat(arr, offset);
		rect.y = byteArrayToFloat(arr, offset + 4);
		rect.width = byteArrayToFloat(arr, offset + 8);
		rect.height = byteArrayToFloat(arr, offset + 12);
		return rect;
	}

	public static QSSize byteArrayToQSSize(byte[] arr, int offset) {
		QSSize size = new QSSize();
		// Width and height are each two-byte little-endian shorts, so the record spans 4 bytes.
		size.cx = byteArrayToShort(arr, offset);
		size.cy = byteArrayToShort(arr, offset + 2);
		return size;
	}

	public static short byteArrayToShort(byte[] buf, int offset) {
		short sTmp = 0;
		sTmp = (short) (buf[offset] & (0xff));
		// The second byte is the high byte. For example, bytes 34 12 give 0x1234, and a second
		// byte of 0x80 or above makes the short negative.
		sTmp |= (short) ((buf[offset + 1] & (0xff)) << 8);
		return sTmp;
	}

	/**
	 * Reads nRealCharCount UTF-16LE code units, which is twice that many bytes. A count of 0
	 * returns an empty string.
	 */
	public static String byteArrayToString(byte[] buf, int offset, int nRealCharCount) {
		byte[] arr = new byte[nRealCharCount * 2];
		int nCur = 0;
		StringBuilder tmp = new StringBuilder();
		int nLen = nRealCharCount * 2;

		while (nCur < nLen) {
			// arr is only a staging copy with each pair swapped. The char built below takes
			// buf[offset] as the low byte, so bytes 41 00 give 'A'.
			arr[nCur] = buf[offset + 1];
			arr[nCur + 1] = buf[offset];

			char chTmp = 0;
			chTmp = (char) (arr[nCur + 1] & 0xff);
			chTmp |= ((char) ((arr[nCur] & (0xff)) << 8));
			tmp.append(chTmp);
			nCur = nCur + 2;
			offset = offset + 2;
		}
		return tmp.toString();
	}

	/**
	 * nLen counts bytes rather than chars, so nLen 4 yields two chars. The decoding per pair is
	 * the same as in byteArrayToString.
	 */
	static public String byteArrayToStrringByByteLen(byte[] buf, int offset, int nLen) {
		byte[] arr = new byte[nLen];
		int nCur = 0;
		StringBuilder tmp = new StringBuilder();
		while (nCur < nLen) {
			arr[nCur] = buf[offset + 1];
			arr[nCur + 1] = buf[offset];

			char chTmp = 0;
			chTmp = (char) (arr[nCur + 1] & 0xff);
			chTmp |= ((char) ((arr[nCur] & (0xff)) << 8));
			tmp.append(chTmp);
			nCur = nCur + 2;
			offset = offset + 2;
		}
		return tmp.toString();
	}

	public static int getByteLen() {
		return 1;
	}

	public static int getCharLen() {
		return 2;
	}

	public static int getFloatLen() {
		return 4;
	}

	public static int getIntOrBoolLen() {
		return 4;
	}

	public static long getLongLen() {
		return 8;
	}

	/**
	 * Matches byteArrayToMoreShort, which consumes one byte.
	 */
	public static int getMoreShort() {
		return 1;
	}

	public static int getQSPointLen() {
		return 8;
	}

	public static int getQSRectLen() {
		// Four floats of 4 bytes each.
		return 16;
	}

	public static int getQSSizeLen() {
		return 4;
	}

	public static int getShortLen() {
		return 2;
	}

	public static int getStringLen(int nCharCount) {
		// Two bytes per UTF-16 char, matching byteArrayToString.
		return nCharCount * 2;
	}

	/**
	 * Writes the most significant byte first. For example, 0x01020304 gives bytes 01 02 03 04.
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) ((value & 0xFF000000) >>> 24), (byte) ((value & 0x00FF0000) >>> 16), (byte) ((value & 0x0000FF00) >>> 8),
				(byte) (value & 0x000000FF) };
	}

}
