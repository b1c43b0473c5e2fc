/*
 * Extracts the public key from each signing certificate of a package and returns the keys as
 * Base64 strings, one per signature, in the same order as PackageInfo.signatures. Any parsing
 * failure gives null instead of a partial array.
 */
package com.tencent.qqpinyin.util;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class SignatureUtil {
    @SuppressLint("NewApi")
    public static String[] getSignatureBase64(PackageInfo item) {
        PublicKey[] pubkeys = getPublicKeys(item);
        if (pubkeys == null || pubkeys.length == 0)
            return null;

        String[] output = new String[pubkeys.length];
        for (int i = 0; i < pubkeys.length; i++) {
            final PublicKey pubkey = pubkeys[i];
            // Base64.DEFAULT wraps lines and ends with a newline, so these strings should be
            // compared only with strings encoded the same way.
            output[i] = Base64.encodeToString(pubkey.getEncoded(), Base64.DEFAULT);
        }
        return output;
    }

    private static PublicKey[] getPublicKeys(final PackageInfo packageInfo) {
        PublicKey[] output = null;
        try {
            // signatures is filled only when the PackageInfo was fetched with the GET_SIGNATURES
            // flag; otherwise it is null and the method returns null.
            final Signature[] signatures = packageInfo.signatures;
            if (signatures == null || signatures.length == 0)
                return null;

            output = new PublicKey[signatures.length];
            for (int i = 0; i < output.length; i++) {
                final byte[] signature = signatures[i].toByteArray();

                final InputStream input = new ByteArrayInputStream(signature);
                // Each signature's bytes are parsed as a DER-encoded X.509 certificate to reach
                // its public key.
                final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert =
                        (X509Certificate) certFactory.generateCertificate(input);
                final PublicKey pubkey = cert.getPublicKey();

                output[i] = pubkey;
            }
        } catch (final Exception impossible) {
            // A failure on any one signature discards the keys already extracted, and the caller
            // gets null.
            output = null;
        }
        return output;
    }


}
