/*
 * JNI binding that loads the native Speex library on class initialization and declares encoder
 * calls keyed by a native handle; subclasses treat handle 0 as no encoder.
 */
package com.evrovan.speech.longasr.speex;

public class SpeexCodec {

    static {
        System.loadLibrary("speex_nt_v01");
    }

    protected long handle;

    protected final void setHandle(long handle) {
        this.handle = handle;
    }

    native long createEncoder(int mode, int quality);

    native void destroyEncoder(long state);

    native int encode(long encoder, short[] lin, byte[] encoded);

    native int encodedSizeInBytes(long encoder, int frameSize);
}
