/*
 * Decodes URL-encoded text into raw bytes, turning each %XY pair into one byte and each '+' into a
 * space.
 */
package com.tencent.qqpinyin.util;

import java.io.ByteArrayOutputStream;

final public class UrlDecoder {

	public static byte[] decodeUrl(String s)
	{
		byte decryptBuffer[];
		// Input with no '%' and no '+' skips decoding and uses the platform default charset.
		if(s.indexOf('%') == -1 && s.indexOf('+') == -1)
			decryptBuffer = s.getBytes();
		else
		{
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			for(int i = 0; i < s.length();)
			{
				char c = s.charAt(i);
				if(c == '%')
				{
					do
					{
						// A '%' needs two more characters after it, so "%4" at the end of the
						// string is rejected.
						if(i + 2 >= s.length())
							throw new IllegalArgumentException("Incomplete % sequence at: " + i);
						int j = hexDigitValue(s.charAt(i + 1));
						int k = hexDigitValue(s.charAt(i + 2));
						if(j == -1 || k == -1)
							throw new IllegalArgumentException("Invalid % sequence " + s.substring(i, i + 3) + " at " + i);
						// For "%4A", j = 4 and k = 10, which gives (4 << 4) + 10 = 74.
						bytearrayoutputstream.write((byte)((j << 4) + k));
						i += 3;
					} while(i < s.length() && s.charAt(i) == '%');
					continue;
				}
				if(c == '+')
					c = ' ';
				// The cast keeps only the low 8 bits of each char, so non-ASCII characters are not
				// UTF-8 encoded.
				bytearrayoutputstream.write((byte)c);
				i++;
			}

			decryptBuffer = bytearrayoutputstream.toByteArray();
		}
		return decryptBuffer;
	}

	/**
	 * Returns 0 to 15 for an ASCII hex digit in either letter case, and -1 for any other
	 * character.
	 */
	private static int hexDigitValue(char c)
	{
		if('0' <= c && c <= '9')
			return c - 48;
		if('a' <= c && c <= 'f')
			return c - 97 + 10;
		if('A' <= c && c <= 'F')
			return c - 65 + 10;
		else
			return -1;
	}


}
