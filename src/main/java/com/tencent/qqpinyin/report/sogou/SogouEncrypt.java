package com.tencent.qqpinyin.report.sogou;

public class SogouEncrypt {
	private byte[] contents;
	private byte[] encodedContents;
	private byte[] encodedKey;

	private static final byte[] AES_ENCRYPT_IV = "aqkeezgxijvlm2op".getBytes();
	private static final byte[] SOGOU_RSA_PUBLIC_KEY = "YOUR_SOGOU_RSA_PUBLIC_KEY".getBytes();

	public SogouEncrypt(byte[] contents) {
		this.contents = contents;
	}

	public boolean encrypt() {
		boolean ret = false;

		if (contents == null)
			return ret;

	    byte[] deflateDataTmp = SogouEncryptTool.deflate(contents);
		

		byte[] key = SogouEncryptTool.generateAESKey();
		
		if (deflateDataTmp == null || key == null)
			return ret;

		encodedContents = SogouEncryptTool.encodeAES(deflateDataTmp, key,
				AES_ENCRYPT_IV);
		encodedKey = SogouEncryptTool.encodeRSA(key, SOGOU_RSA_PUBLIC_KEY);

		if (encodedContents == null || encodedKey == null)
			return ret;

		ret = true;
		return ret;
	}

	public byte[] getEncodedContents() {
		return encodedContents;
	}

	public byte[] getEncodedKey() {
		return encodedKey;
	}
}
