/*
 * Turns up to three payloads into an encrypted query string. Each instance draws a random 32-byte
 * AES key and 16-byte IV when built. encode deflates, AES-encrypts and Base64-encodes each payload
 * with that pair. It then RSA-encrypts the key and the IV separately under the built-in public key
 * and appends them, so the receiver can recover them. decode Base64-decodes its input,
 * AES-decrypts it with this instance's key and IV, drops four leading bytes and inflates the rest.
 */
package com.tencent.qqpinyin.report.sogou;

import android.util.Base64;

/**
 * 搜狗URL加密组件
 */
public class SogouUrlEncrypt {
    /**
     * 用于对称加密的vi长度
     */
    private static final int IV_LEN = 16;
    /**
     * 用于对称加密的密钥长度
     */
    private static final int KEY_LEN = 32;

    /**
     * 用于非对称加密的搜狗公钥
     */
    private static final byte[] SOGOU_RSA_PUBLIC_KEY = Base64.decode("BgIAAACkAABSU0ExAAgAAAEAAQB5n4x5+tsL3JTcz+4mGBR1QpJFk4aleP/0u+1o+5+8h1B2+oHh5nsJH5aNj6we+rVNa6G5lkerXaWAf9S+wzzVwuw1zYvM5KMeno39OoBYZbUP/RHMjrNaI6kmVt8Fo6u2VJ8X9GX81wnhVhLqbk542Avl3yCssNj70fc7v0elf/RJaoF8JnZrW9QhtnV1H/JPNKAit2YtMPKP7oyhbRjJdZBrZJbehP8DnwnzhpIcgYBw1E/GDeweXP+q8rgpZbj1H+UP4cprmdI+Zg6oiRULcvQjYnHp3rNwoxtX0HNbJLEhQZAk+oTFYSX6ussuvNaniboGuxyxilUw87V1cZjj", Base64.NO_WRAP);

    /**
     * 用于对称加密时用到的密钥
     */
    private byte[] aesKey = new byte[KEY_LEN];
    /**
     * 用于对称加密时用到的偏移量
     */
    private byte[] aesIv = new byte[IV_LEN];

    /**
     * The key and IV stay fixed for the object's lifetime. Every field of an encode call, and
     * every later call on the same object, uses the same pair.
     */
    public SogouUrlEncrypt() {
        SogouEncryptTool.randomKey(this.aesKey);
        SogouEncryptTool.randomKey(this.aesIv);
    }

    /**
     * 加密放在url中的内容，包括u，g，以及p
     * <p/>
     * 加密后的内容依次是
     * <ol>
     * <li>deflate压缩内容</li>
     * <li>用本组件生成的AES密钥和OFFSET进行AES加密</li>
     * <li>对AES加密的结果进行BASE64编码</li>
     * </ol>
     *
     * @param content 待加密的内容
     */
    private String encryptContents(byte[] content) {
        String result = null;
        if (content != null) {
            // A null from deflate or AES ends the chain and the method returns null.
            byte[] temp7z = SogouEncryptTool.deflate(content);
            if (temp7z != null) {
                temp7z = SogouEncryptTool.encodeAES(temp7z, this.aesKey, this.aesIv);
                if (temp7z != null) {
                    result = SogouEncryptTool.encodeBase64(temp7z);
                }
            }
        }
        return result;
    }

    /**
     * 加密url中的aes密钥，以及偏差量
     * <p/>
     * 加密后的内容依次是
     * <ol>
     * <li>用搜狗的RSA公钥加密</li>
     * <li>对加密的结果进行BASE64编码</li>
     * </ol>
     *
     * @param aesKey 包括KEY和OFFSET
     */
    private String encryptKey(byte[] aesKey) {
        String temp64 = null;
        if (aesKey != null) {
            // A 32-byte key or 16-byte IV fits within PKCS1's limit of modulus bytes minus 11 for
            // any RSA modulus of at least 43 bytes.
            byte[] temp = SogouEncryptTool.encodeRSA(aesKey, SOGOU_RSA_PUBLIC_KEY);
            if (temp != null) {
                temp64 = SogouEncryptTool.encodeBase64(temp);
            }
        }
        return temp64;
    }

    /**
     * 解码工具
     * <p/>
     * 依次进行BASE64解码，AES解码，跳过前4个字节后inflate解压
     *
     * @param bytes 待解码的数据
     */
    public byte[] decode(byte[] bytes) {
        byte[] result = null;
        if (bytes != null) {
            byte[] temp = Base64.decode(bytes, Base64.NO_WRAP);
            temp = SogouEncryptTool.decodeAES(temp, this.aesKey, this.aesIv);
            // A failed AES step, or fewer than 4 decrypted bytes, leaves the result null.
            if (temp != null && temp.length >= 4) {
                temp = SogouEncryptTool.copy(temp, 4, temp.length);
                result = SogouEncryptTool.inflate(temp);
            }
        }
        return result;
    }

    /**
     * 对上网联盟url中的内容加密
     * <p/>
     * 加密后的内容依次是
     * <ol>
     * <li><b>deflate压缩格式</b>deflate压缩上网联盟url中的内容</li>
     * <li>用本组件生成的AES密钥和OFFSET进行AES加密</li>
     * <li>对AES加密的结果进行BASE64编码</li>
     * <li>用搜狗的RSA公钥加密本组件生成的AES密钥和OFFSET</li>
     * <li>对加密的结果进行BASE64编码</li>
     * </ol>
     *
     * @param u url参数中u部分
     * @param g url参数中g部分
     * @param p url参数中p部分
     */
    public String encode(String u, String g, byte[] p) {
        // u is required. A null u, or a failure on any field, returns null rather than a partial
        // string. g and p are optional and are left out when null. Strings become bytes through
        // getBytes(), which uses the platform default charset. A full result looks like
        // "u=…&g=…&p=…&k=…&v=…".
        String result = null;
        StringBuilder sb = new StringBuilder();
        // 上网联盟url加密
        if (u != null) {
            String temp = encryptContents(u.getBytes());
            if (temp != null) {
                sb.append("u=").append(temp);
            } else {
                return result;
            }
        } else {
            return result;
        }

        if (g != null) {
            String temp = encryptContents(g.getBytes());
            if (temp != null) {
                sb.append("&g=").append(temp);
            } else {
                return result;
            }
        }

        if (p != null) {
            String temp = encryptContents(p);
            if (temp != null) {
                sb.append("&p=").append(temp);
            } else {
                return result;
            }
        }

        // KEY encrypt
        String temp = encryptKey(this.aesKey);
        if (temp != null) {
            sb.append("&k=").append(temp);
        } else {
            return result;
        }

        // IV encrypt
        temp = encryptKey(this.aesIv);
        if (temp != null) {
            sb.append("&v=").append(temp);
        } else {
            return result;
        }

        return sb.toString();
    }

}
