/*
 * Packs a payload for upload: it deflates the contents, AES-encrypts them with a key from
 * generateAESKey and a fixed IV, and then RSA-encrypts that key with the embedded public key. Call
 * encrypt first; only when it returns true do getEncodedContents and getEncodedKey both hold
 * results.
 */
package com.tencent.qqpinyin.report.sogou;

import android.util.Base64;

public class SogouEncrypt {
	private byte[] contents;
	private byte[] encodedContents;
	private byte[] encodedKey;

	private static final byte[] AES_ENCRYPT_IV = "aqkeezgxijvlm2op".getBytes();
	private static final byte[] SOGOU_RSA_PUBLIC_KEY = Base64.decode("BgIAAACkAABSU0ExAAgAAAEAAQB5n4x5+tsL3JTcz+4mGBR1QpJFk4aleP/0u+1o+5+8h1B2+oHh5nsJH5aNj6we+rVNa6G5lkerXaWAf9S+wzzVwuw1zYvM5KMeno39OoBYZbUP/RHMjrNaI6kmVt8Fo6u2VJ8X9GX81wnhVhLqbk542Avl3yCssNj70fc7v0elf/RJaoF8JnZrW9QhtnV1H/JPNKAit2YtMPKP7oyhbRjJdZBrZJbehP8DnwnzhpIcgYBw1E/GDeweXP+q8rgpZbj1H+UP4cprmdI+Zg6oiRULcvQjYnHp3rNwoxtX0HNbJLEhQZAk+oTFYSX6ussuvNaniboGuxyxilUw87V1cZjj", Base64.NO_WRAP);

	public SogouEncrypt(byte[] contents) {
		this.contents = contents;
	}

	public boolean encrypt() {
		boolean ret = false;

		if (contents == null)
			return ret;

	    // Compression comes before encryption, and a null from either deflate or key generation
	    // makes encrypt return false.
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
