/*
 * Builds query strings from a URL, an optional group and an optional body, running each through
 * CryptoUtil compress, encrypt and encode, and decodes replies by the reverse steps. The symmetric
 * key and IV are filled by CryptoUtil.fillRandom for each instance. They travel in the k and v
 * fields after CryptoUtil.rsaEncrypt with a static public key blob. The overloads that take mKey,
 * mIv and rsaKey do the same with caller-supplied values. A null at any step makes the whole
 * result null.
 */
package com.evrovan.encryptwall;

import android.util.Base64;

public class SogouUrlEncrypt {
    /**
     * Filled once in the constructor and used by every encode and decode that takes no key
     * arguments, so decode(data) works with data encrypted under this instance's own key and iv.
     */
    private byte[] key = new byte[32];
    private byte[] iv = new byte[16];
    // RSA public key blob: the project's own key (tools/standin-sealkey.sh)
    private static final byte[] keyTable = Base64.decode("BgIAAACkAABSU0ExAAgAAAEAAQB5n4x5+tsL3JTcz+4mGBR1QpJFk4aleP/0u+1o+5+8h1B2+oHh5nsJH5aNj6we+rVNa6G5lkerXaWAf9S+wzzVwuw1zYvM5KMeno39OoBYZbUP/RHMjrNaI6kmVt8Fo6u2VJ8X9GX81wnhVhLqbk542Avl3yCssNj70fc7v0elf/RJaoF8JnZrW9QhtnV1H/JPNKAit2YtMPKP7oyhbRjJdZBrZJbehP8DnwnzhpIcgYBw1E/GDeweXP+q8rgpZbj1H+UP4cprmdI+Zg6oiRULcvQjYnHp3rNwoxtX0HNbJLEhQZAk+oTFYSX6ussuvNaniboGuxyxilUw87V1cZjj", Base64.NO_WRAP);

    public SogouUrlEncrypt() {
        CryptoUtil.fillRandom(key);
        CryptoUtil.fillRandom(iv);
    }

    /**
     * 解密
     * @param data base64编码的字节数组
     */
    public byte[] decode(byte[] data) {
        if(data == null)
            return null;

        // The input is Base64 text without line wraps. It is decoded, then decrypted with this
        // instance's key and iv.
        byte[] base64 = CryptoUtil.decrypt(Base64.decode(data, Base64.NO_WRAP), key, iv);
        // Fewer than four bytes cannot hold the length prefix, so the result is null.
        if(base64 == null || base64.length < 4)
            return null;

        // 获取原始数据的长度
        int lead = (base64[0] & 0xFF) << 24
                | (base64[1] & 0xFF) << 16
                | (base64[2] & 0xFF) << 8
                | (base64[3] & 0xFF) << 0;

        // The first four bytes are a big-endian length passed to decompress with the remaining
        // bytes; for example, 00 00 01 00 gives 256.
        return CryptoUtil.decompress(CryptoUtil.subBytes(base64, 4, base64.length),lead);
    }

    /**
     * Same steps as decode(data), but with the caller's mKey and mIv in place of the instance
     * fields.
     */
    public byte[] decode(byte[] data, byte[] mKey, byte[] mIv) {
        if(data == null)
            return null;

        byte[] base64 = CryptoUtil.decrypt(Base64.decode(data, Base64.NO_WRAP), mKey, mIv);
        if(base64 == null || base64.length < 4)
            return null;

        // 获取原始数据的长度
        int lead = (base64[0] & 0xFF) << 24
                | (base64[1] & 0xFF) << 16
                | (base64[2] & 0xFF) << 8
                | (base64[3] & 0xFF) << 0;

        return CryptoUtil.decompress(CryptoUtil.subBytes(base64, 4, base64.length),lead);
    }

    /**
     * Produces u=...&g=...&p=...&k=...&v=... in that fixed order. g and p appear only when group
     * and post are non-null.
     */
    public String encode(String url, String group, byte[] post) {
        StringBuilder out = new StringBuilder();

        // A null url returns null. url and group are converted to bytes with the platform default
        // charset.
        if(url == null)
            return null;

        // add url;
        String data = encryptAndEncode(url.getBytes());
        if(data == null)
            return null;

        out.append("u=").append(data);

        if(group != null){
            data = encryptAndEncode(group.getBytes());
            if(data == null)
                return null;

            out.append("&g=").append(data);
        }

        if(post != null){
            data = encryptAndEncode(post);
            if(data == null)
                return null;

            out.append("&p=").append(data);
        }

        // add key
        data = encryptWithTable(key);
        if(data == null)
            return null;

        // k and v carry the instance key and iv after rsaEncrypt with keyTable, rather than the
        // compress-and-encrypt path used for the payload fields.
        out.append("&k=").append(data);

        // add iv
        data = encryptWithTable(iv);
        if(data == null)
            return null;

        out.append("&v=").append(data);

        return out.toString();
    }

    /**
     * Same layout as encode(url, group, post). The payload uses mKey and mIv, and k and v carry
     * mKey and mIv encrypted with rsaKey.
     */
    public String encode(String url, String group, byte[] post,
                         byte[] mKey, byte[] mIv, byte[] rsaKey) {
        StringBuilder out = new StringBuilder();

        if(url == null)
            return null;

        // add url;
        String data = encryptAndEncodeWith(url.getBytes(), mKey, mIv);
        // A failing field makes the whole string null rather than a partial query.
        if(data == null)
            return null;

        out.append("u=").append(data);

        if(group != null){
            data = encryptAndEncodeWith(group.getBytes(), mKey, mIv);
            if(data == null)
                return null;

            out.append("&g=").append(data);
        }

        if(post != null){
            data = encryptAndEncodeWith(post, mKey, mIv);
            if(data == null)
                return null;

            out.append("&p=").append(data);
        }

        // add key
        data = encryptWithKey(mKey, rsaKey);
        if(data == null)
            return null;

        out.append("&k=").append(data);

        // add iv
        data = encryptWithKey(mIv, rsaKey);
        if(data == null)
            return null;

        out.append("&v=").append(data);

        return out.toString();
    }

    /**
     * 数据压缩、加密并编码
     * @param data 数据
     * @return 编码后的字符串
     */
    private String encryptAndEncode(byte[] data){
        if(data == null)
            return null;

        // Order is compress, then encrypt, then encode; decode undoes them in reverse.
        byte[] compressData = CryptoUtil.compress(data);
        if(compressData == null)
            return null;

        byte[] encryptData = CryptoUtil.encrypt(compressData, key, iv);
        if(encryptData == null)
            return null;

        return CryptoUtil.encode(encryptData);
    }

    private String encryptAndEncodeWith(byte[] data,  byte[] mKey, byte[] mIv){
        if(data == null)
            return null;

        byte[] compressData = CryptoUtil.compress(data);
        if(compressData == null)
            return null;

        byte[] encryptData = CryptoUtil.encrypt(compressData, mKey, mIv);
        if(encryptData == null)
            return null;

        return CryptoUtil.encode(encryptData);
    }

    private String encryptWithTable(byte[] data){
        if(data == null)
            return null;

        // keyTable is decoded from Base64 once, at class load, and is shared by all instances.
        byte[] encryptData = CryptoUtil.rsaEncrypt(data, keyTable);
        if(encryptData == null)
            return null;

        return CryptoUtil.encode(encryptData);
    }

    private String encryptWithKey(byte[] data, byte[] mKey){
        if(data == null)
            return null;

        // mKey here is the RSA key blob passed as rsaKey by encode, not a symmetric key.
        byte[] encryptData = CryptoUtil.rsaEncrypt(data, mKey);
        if(encryptData == null)
            return null;

        return CryptoUtil.encode(encryptData);
    }
}
