package com.tencent.qqpinyin.report.sogou;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Each instance keeps one key and IV for its lifetime. buildQueryString sends both sealed, and
 * decodeResponse decrypts with the same pair, so a response must be decoded by the instance that
 * built its request.
 */
public class ReportEncoder {

	// Public key blob used to encrypt the AES key and IV: the project's own key (tools/standin-sealkey.sh)
	private final static byte[] sealKey = Base64.decode("BgIAAACkAABSU0ExAAgAAAEAAQB5n4x5+tsL3JTcz+4mGBR1QpJFk4aleP/0u+1o+5+8h1B2+oHh5nsJH5aNj6we+rVNa6G5lkerXaWAf9S+wzzVwuw1zYvM5KMeno39OoBYZbUP/RHMjrNaI6kmVt8Fo6u2VJ8X9GX81wnhVhLqbk542Avl3yCssNj70fc7v0elf/RJaoF8JnZrW9QhtnV1H/JPNKAit2YtMPKP7oyhbRjJdZBrZJbehP8DnwnzhpIcgYBw1E/GDeweXP+q8rgpZbj1H+UP4cprmdI+Zg6oiRULcvQjYnHp3rNwoxtX0HNbJLEhQZAk+oTFYSX6ussuvNaniboGuxyxilUw87V1cZjj", Base64.NO_WRAP);

	private byte[] aes_key;
	private byte[] iv;

	public ReportEncoder() {
		// The key is 32 bytes and the IV is 16 bytes.
		this.aes_key = new byte[32];
		this.iv = new byte[16];
		com.evrovan.encryptwall.CryptoUtil.fillRandom(this.aes_key);
		com.evrovan.encryptwall.CryptoUtil.fillRandom(this.iv);
	}

	/**
	 * Decode an encrypted report response from the server
	 *
	 * @param encoded
	 *            the encoded report response from the server
	 * @return the decoded response
	 */
	public byte[] decodeResponse(byte[] encoded) {
		if (null == encoded) {
			return null;
		}

		encoded = Base64.decode(encoded, Base64.NO_WRAP);

		byte[] decrypted = com.evrovan.encryptwall.CryptoUtil.decrypt(encoded, aes_key, iv);
		// Fewer than four bytes cannot hold the size header.
		if (null == decrypted || decrypted.length < 4) {
			return null;
		}

		// The first four bytes hold the big-endian size of the inflated data
		int rawSize = 0;
		// Bytes 00 00 01 00 give 256. A set top bit makes the size negative, which inflate
		// rejects.
		rawSize |= (decrypted[0] & 0xff) << 24;
		rawSize |= (decrypted[1] & 0xff) << 16;
		rawSize |= (decrypted[2] & 0xff) << 8;
		rawSize |= decrypted[3] & 0xff;

		byte[] deflated = com.evrovan.encryptwall.CryptoUtil.subBytes(decrypted, 4,
				decrypted.length);

		byte[] inflated = ReportEncoder.inflate(deflated, rawSize);
		return inflated;
	}

	/**
	 * Inflates raw deflate data (nowrap: no zlib header or checksum) up to size bytes. Returns
	 * null for null input, a negative size, malformed data, or an empty result, so a size of 0
	 * also gives null.
	 */
	public static byte[] inflate(byte[] input, int size) {
		if (null == input || size < 0) {
			return null;
		}

		Inflater inflater;
		try {
			inflater = new Inflater(true);
			inflater.setInput(input);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Capped at 4096 bytes, so a large declared size is not allocated up front.
			byte[] buffer = new byte[Math.min(size, 4096)];
			while (output.size() < size && !inflater.finished()) {
				// Never asks for more than the bytes still missing, so output cannot exceed size.
				// For size 5000, this reads 4096 and then 904.
				int n = inflater.inflate(buffer, 0, Math.min(buffer.length, size - output.size()));
				// Zero bytes with input used up or a dictionary required cannot progress, so stop.
				// Any other zero result is retried.
				if (n == 0) {
					if (inflater.needsInput() || inflater.needsDictionary()) {
						break;
					}
					continue;
				}
				output.write(buffer, 0, n);
			}
			inflater.end();
			int realSize = output.size();
			if (realSize > 0) {
				byte[] realData = output.toByteArray();
				return realData;
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Build the query string for uploading a report
	 *
	 * @param userId
	 *            user ID for tracking a user
	 * @param deviceId
	 *            device ID for tracking a device, it is optional
	 * @param report
	 *            the report payload, it is optional
	 * @return the query string, or null if any field cannot be encoded
	 */
	public String buildQueryString(String userId, String deviceId, byte[] report) {
		StringBuilder builder = new StringBuilder();

		// userId is required. Any field that fails to encode makes the whole result null rather
		// than a partial query.
		if (null == userId) {
			return null;
		}

		String encodedUserId = this.encryptField(userId.getBytes());
		if (null != encodedUserId) {
			builder.append("u=");
			builder.append(encodedUserId);
		} else {
			return null;
		}

		if (null != deviceId) {
			String encodedDeviceId = this.encryptField(deviceId.getBytes());
			if (null != encodedDeviceId) {
				builder.append("&g=");
				builder.append(encodedDeviceId);
			} else {
				return null;
			}
		}

        if (null != report) {
            String encodedReport = encryptField(report);
            if (null != encodedReport) {
                builder.append("&p=");
                builder.append(encodedReport);
            } else {
                return null;
            }
        }

        // Append the encoded key
        String encodedKey = encodeKey(aes_key);
        // The key and IV are appended after every field encrypted with them.
        if (null != encodedKey) {
            builder.append("&k=");
            builder.append(encodedKey);
        } else {
            return null;
        }

        String encodedIv = encodeKey(iv);
        if (null != encodedIv) {
            builder.append("&v=");
            builder.append(encodedIv);
        } else {
            return null;
        }

        return builder.toString();
    }

    /**
     * Each field is compressed, then encrypted with this instance's key and IV, then turned into a
     * string.
     */
    private String encryptField(byte[] input) {
        if (null == input) {
            return null;
        }

        byte[] compressed = com.evrovan.encryptwall.CryptoUtil.compress(input);
        if (null == compressed) {
            return null;
        }

        byte[] encrypted = com.evrovan.encryptwall.CryptoUtil.encrypt(compressed, aes_key, iv);
        if (null == encrypted) {
            return null;
        }

        return com.evrovan.encryptwall.CryptoUtil.encode(encrypted);
    }

    /**
     * The key and IV are sealed with sealKey, not with the field cipher.
     */
    private String encodeKey(byte[] key) {
        if (null == key) {
            return null;
        }

        byte[] encodeKey = com.evrovan.encryptwall.CryptoUtil.rsaEncrypt(key, sealKey);
        if (null == encodeKey) {
            return null;
        }

        return com.evrovan.encryptwall.CryptoUtil.encode(encodeKey);
    }
}
