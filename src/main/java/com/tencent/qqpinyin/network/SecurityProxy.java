package com.tencent.qqpinyin.network;

import com.tencent.qqpinyin.util.TeaUtil;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * TEA encoding of request and reply bodies, with one 16-byte key per key index, and the check of
 * the app's signing certificate against the release certificates. The product's keys and
 * certificate digests are not in the sources: the keys are derived from a placeholder seed, and
 * the release digest is a placeholder that no build signature matches, so the check keeps
 * failing for any other signer.
 */
public class SecurityProxy {

    private static final String KEY_SEED = "TEA_KEY_PLACEHOLDER_";

    private static final Set<String> RELEASE_SIGNATURES = new HashSet<String>(
            Arrays.asList("RELEASE_SIGNATURE_MD5_PLACEHOLDER"));

    private static SecurityProxy instance;

    public static synchronized SecurityProxy getInstance() {
        if (instance == null) {
            instance = new SecurityProxy();
        }
        return instance;
    }

    private byte[] key(int index) {
        try {
            return MessageDigest.getInstance("MD5").digest((KEY_SEED + index).getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null for null input.
     */
    public byte[] TeaEncode(byte[] data, int keyIndex) {
        if (data == null) {
            return null;
        }
        return TeaUtil.TeaEncrypt(data, key(keyIndex));
    }

    /**
     * Returns null for null input or data that does not decode with the key.
     */
    public byte[] TeaDecode(byte[] data, int keyIndex) {
        if (data == null) {
            return null;
        }
        return TeaUtil.TeaDecrypt(data, key(keyIndex));
    }

    /**
     * md5 is the hex digest of one signing certificate of the installed package.
     */
    public boolean isAllowedSignature(String md5) {
        return md5 != null && RELEASE_SIGNATURES.contains(md5);
    }
}
