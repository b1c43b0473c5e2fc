// Stand-in for the voice input's native encryption session: one per process, from getInterface
// until destroy. It holds no native state, since the native library is not available.
package com.sohu.inputmethod.voice.encrypt;

public class EncryptIMEInterface {
    private static EncryptIMEInterface sInterface;

    private EncryptIMEInterface() {
    }

    public static synchronized EncryptIMEInterface getInterface() {
        if (sInterface == null) {
            sInterface = new EncryptIMEInterface();
        }
        return sInterface;
    }

    public void destroy() {
        synchronized (EncryptIMEInterface.class) {
            if (sInterface == this) {
                sInterface = null;
            }
        }
    }
}
