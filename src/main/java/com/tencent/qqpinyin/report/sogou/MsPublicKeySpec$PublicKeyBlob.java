/*
 * Parses a little-endian public-key blob into an RSA modulus and exponent. importKey reads the
 * header into BlobHeader, then the magic, the bit length and the exponent bytes into RsaPubKey,
 * then bitlen/8 bytes of modulus. It returns true only for an "RSA1" magic with the public-key
 * type. MsPublicKeySpec builds its RSAPublicKeySpec from getModulus and getPubExp after that
 * check.
 */
package com.tencent.qqpinyin.report.sogou;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

class MsPublicKeySpec$PublicKeyBlob
{
	private MsPublicKeySpec$BlobHeader header = new MsPublicKeySpec$BlobHeader();
	private MsPublicKeySpec$RsaPubKey pubKey = new MsPublicKeySpec$RsaPubKey();
	
	private BigInteger modulus;
	private BigInteger pubExp;
	
	public MsPublicKeySpec$PublicKeyBlob()
	{
		
	}
	
	public BigInteger getModulus()
	{
		return modulus;
	}
	
	public BigInteger getPubExp()
	{
		return pubExp;
	}
	
	public boolean importKey(byte data[])
	{
		BufferedInputStream br = null;
		
		if(data == null || data.length < 26)	
		{
			return false;
		}
		
		try{
			br = new BufferedInputStream(new ByteArrayInputStream(data));
			byte[] tmp = new byte[4];
			
			header.bType = (byte)br.read();
			header.bVersion = (byte)br.read();
			
			br.read(tmp, 0, 2);
			header.reserved = (short) MsPublicKeySpec.toLittleEndian(tmp, 2);
			br.read(tmp, 0, 4);
			header.aiKeyAlg = MsPublicKeySpec.toLittleEndian(tmp, 4);
			
			br.read(pubKey.magic, 0, 4);
			br.read(tmp, 0, 4);
			pubKey.bitlen = MsPublicKeySpec.toLittleEndian(tmp, 4);
			
			br.read(pubKey.pubexp, 0, 4);
			
			// A bit length of 1024 reads a 128-byte modulus. Outside 101 to 9999 both values stay
			// null, while the return value still depends only on the magic and type check.
			if(pubKey.bitlen > 100 && pubKey.bitlen < 10000)
			{
				byte[]  modulusStr = new byte[(int)pubKey.bitlen / 8];					
				br.read(modulusStr, 0, modulusStr.length);
				modulus = MsPublicKeySpec.toBigInteger(modulusStr);
				pubExp = MsPublicKeySpec.toBigInteger(pubKey.pubexp);
			}
			br.close();
		}catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		//The key is usable only if the magic number is "RSA1" and the blob is a public key blob.
		if(pubKey.magic[0] == 'R' && pubKey.magic[1] == 'S' && pubKey.magic[2] == 'A' && pubKey.magic[3] == '1'
			&& header.bType == MsPublicKeySpec$BlobHeader.PUBLICKEYBLOB)
			return true;
		
		return false;			
	}		

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("PublicKeyBlob:\n");
		sb.append(header);
		sb.append(pubKey);
		sb.append("pubExp=").append(pubExp).append("\n");
		sb.append("modulus=").append(modulus).append("\n");
		
		return sb.toString();
	}		
}
