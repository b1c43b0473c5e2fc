/*
 * Reverses the upload format: it Base64-decodes the payload, AES-decrypts it with a fixed key and
 * IV, drops a 4-byte header and inflates the rest. decrypt must run and return true before
 * getContents holds the result; otherwise getContents stays null.
 */
package com.tencent.qqpinyin.report.sogou;

import android.util.Base64;

public class SogouDecrypt {
	private byte[] encryptData;
	private byte[] contents;

	private static final byte[] AES_DECRYPT_KEY = "YOUR_AES_DECRYPT_KEY".getBytes();
	private static final byte[] AES_DECRYPT_IV = "aqkeezgxijvlm2op".getBytes();
	
	public SogouDecrypt(byte[] encryptData) {
		this.encryptData = encryptData;
	}

	public boolean decrypt() {
		boolean ret = false;

		if (encryptData == null)
			return ret;

		byte[] decodedData = SogouEncryptTool.decodeAES(Base64.decode(
				encryptData, Base64.NO_WRAP), AES_DECRYPT_KEY, AES_DECRYPT_IV);
		if (decodedData == null || decodedData.length < 4)
			return ret;

		// Skip the 4-byte header before inflating
		byte[] inflatedData = SogouEncryptTool.copy(decodedData, 4,
				decodedData.length);
		contents = SogouEncryptTool.inflate(inflatedData);
		if (contents == null)
			return ret;

		ret = true;
		return ret;
	}

	public byte[] getContents() {
		return contents;
	}
}
