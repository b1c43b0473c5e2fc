/*
 * Computes MD5 digests of a byte array or of a file's contents. Md5 returns the raw 16-byte
 * digest, or null when the MD5 algorithm is unavailable. getFileMD5String and getMD5String each
 * turn the digest into an uppercase hex string of 32 characters, using the same per-byte
 * formatting loop. getFileMD5String returns an empty string when its outer try fails.
 */
package com.tencent.qqpinyin.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class Md5Util {

    /**
     * MD5转码
     */
    public static byte[] Md5(byte[] byteArray){
        MessageDigest digest = null;
        byte[] result = null;
        
        try {
            // A new MessageDigest is created on every call, so separate calls share no digest
            // state.
            digest = MessageDigest.getInstance("MD5");
            digest.update(byteArray);
            // digest() finishes the hash and yields 16 bytes.
            result = digest.digest();  
        } catch (NoSuchAlgorithmException e) {
            // Callers must check for null, because this method prints the exception instead of
            // throwing it.
            result =null;
            e.printStackTrace();
        }
        
        
      return result;  
    }
    
    /**
     * 取文件的md5码校验和
     */
    public static String getFileMD5String(String filePath){
        // This stays empty and is returned unchanged if the outer try catches an exception.
        String data = "";
        try {
            MessageDigest md = null;
            // The file is streamed in 1024-byte chunks, so it is never loaded whole into memory.
            byte[] buffer = new byte[1024];
            int read;
            try {
                InputStream digestIn = new FileInputStream(filePath);
                md = MessageDigest.getInstance("MD5");
                md.reset();
                
                // read returns -1 at end of stream, which ends the loop; only the bytes actually
                // read are fed to the digest.
                while((read = digestIn.read(buffer)) > 0){
                    md.update(buffer, 0, read);
                }
                digestIn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte b[] = md.digest();  
            StringBuffer buf = new StringBuffer();  
            
            for (int offset = 0; offset < b.length; offset++) {  
                // Masking with 0xFF maps the signed byte to 0..255, so byte -1 prints as "ff" and
                // not "ffffffff". Values below 16 give a single digit and get a leading zero, e.g.
                // 0x0A gives "a", which is padded to "0a".
                if (Integer.toHexString(0xFF & b[offset]).length() == 1)
                {
                    buf.append("0").append(Integer.toHexString(0xFF & b[offset]));
                }
                else
                {
                    buf.append(Integer.toHexString(0xFF & b[offset]));  
                }
            }
            // Uppercasing gives a fixed 32-character result such as "0A1F...", using only 0-9 and
            // A-F.
            data = buf.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return data;
    }
    
    //取字节数组的MD5校验码    
   public static String getMD5String(byte[] source) {   
       MessageDigest md = null;   
      
       try {   
             md = java.security.MessageDigest.getInstance( "MD5" );   
           md.reset();
           md.update(source);
       } catch (NoSuchAlgorithmException e) {   
       }   
      
       // Here the whole array was already fed in with a single update call, so digest() hashes all
       // of source.
       byte b[] = md.digest();   
       StringBuffer buf = new StringBuffer();   
      
       for (int offset = 0; offset < b.length; offset++) {   
           // This uses the same zero-padding rule as getFileMD5String, so both methods give
           // identical strings for identical bytes.
           if (Integer.toHexString(0xFF & b[offset]).length() == 1)
           {
               buf.append("0").append(Integer.toHexString(0xFF & b[offset]));
           }
           else
           {
               buf.append(Integer.toHexString(0xFF & b[offset]));  
           }
       }   
      
       String fileMd5 = buf.toString().toUpperCase();   
       return fileMd5;   
   }   
    
}
