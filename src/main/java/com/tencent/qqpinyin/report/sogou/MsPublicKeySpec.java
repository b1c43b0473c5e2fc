package com.tencent.qqpinyin.report.sogou;

import java.math.BigInteger;
import java.security.spec.RSAPublicKeySpec;

public class MsPublicKeySpec
{
	private RSAPublicKeySpec keySpec = null; 
	private MsPublicKeySpec$PublicKeyBlob keyBlob = null; 
	
	/**
	 * reverse array of byte[]
	 */
	static public byte[] reverse(byte[] bytes)
	{
		if(bytes == null)
			return null;
		
		int len = bytes.length;
		byte[] reverseBytes = new byte[len];
		for(int i = 0; i < len; i++)
		{
			reverseBytes[i] = bytes[len - 1 - i];
		}
		return reverseBytes;
	}		
	
	/**
	 * convert a little-endian array of byte into an unsigned big integer 
	 */
	static public BigInteger toBigInteger(byte[] bytes)
	{
		bytes = reverse(bytes);
		return new BigInteger(1,  bytes);
	}

	/**
	 * read the first {@code bytes} bytes of buf as a little-endian integer
	 */
	static public int toLittleEndian(byte[] buf, int bytes)
	{
		int ret = 0;
		for(int i = 0; i < bytes; i++)
		{
			ret += ((buf[i] & 0xFF) << 8 * i); 
		}

		return ret;	
	}

	public MsPublicKeySpec(byte[] raw)
	{
		keyBlob = new MsPublicKeySpec$PublicKeyBlob();
		if(keyBlob.importKey(raw))
		{
			keySpec = new RSAPublicKeySpec(keyBlob.getModulus(), keyBlob.getPubExp());
		}
	}

	public RSAPublicKeySpec getKeySpec()
	{
		return keySpec;
	}
}
