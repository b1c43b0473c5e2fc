/*
 * Turns the signing certificates in a PackageInfo into Base64 strings of their X.509 public keys,
 * one per signature and in the same order. extractPublicKeys parses each signature as an X.509
 * certificate, and getSignatureKeys encodes the resulting keys. Null signatures, an empty array or
 * any parse failure give null rather than a partial array.
 */
package com.tencent.qqpinyin.util;

import android.content.pm.PackageInfo;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureUtils {
    /**
     * The PackageInfo must have its signatures field filled in; otherwise the result is null.
     */
    public static String[] getSignatureKeys(PackageInfo packageInfo) {
        PublicKey[] extractPublicKeys = extractPublicKeys(packageInfo);
        if (extractPublicKeys == null || extractPublicKeys.length == 0) {
            return null;
        }
        String[] strArr = new String[extractPublicKeys.length];
        for (int i = 0; i < extractPublicKeys.length; i++) {
            strArr[i] = Base64.encodeToString(extractPublicKeys[i].getEncoded(), 0);
        }
        return strArr;
    }

    private static PublicKey[] extractPublicKeys(PackageInfo packageInfo) {
        try {
            if (packageInfo.signatures != null && packageInfo.signatures.length != 0) {
                PublicKey[] publicKeyArr = new PublicKey[packageInfo.signatures.length];
                for (int i = 0; i < publicKeyArr.length; i++) {
                    publicKeyArr[i] = ((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(packageInfo.signatures[i].toByteArray()))).getPublicKey();
                }
                return publicKeyArr;
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }
}
