/*
 * Holds the fields read after the header: four magic bytes compared with "RSA1", the key length in
 * bits, and four little-endian exponent bytes.
 */
package com.tencent.qqpinyin.report.sogou;

class MsPublicKeySpec$RsaPubKey
{
	public byte[] magic = new byte[4];
	public int 	bitlen;
	public byte[] pubexp = new byte[4];
	

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("RsaPubKey:\n");
		sb.append("magic=").append(new String(magic)).append(",");
		sb.append("bitlen=").append(bitlen).append(",");
		sb.append("pubexp=").append(new String(pubexp)).append("\n");
		
		return sb.toString();
	}
	
}
