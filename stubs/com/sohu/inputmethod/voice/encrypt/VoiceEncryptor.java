// Stand-in for the voice input's native encryptor of the device parameters sent to the speech
// server. The native cipher and its key are not available, so the text is only Base64-encoded
// (URL-safe, one line), which keeps it safe to send in a header.
package com.sohu.inputmethod.voice.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;

public class VoiceEncryptor {

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
