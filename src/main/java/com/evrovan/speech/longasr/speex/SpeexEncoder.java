/*
 * Owns one native Speex encoder, created with mode 1 and quality 7. Each call encodes a block of
 * 16-bit samples into a newly sized byte array. destroy() releases the encoder, and finalize
 * releases it as a fallback when destroy was never called.
 */
package com.evrovan.speech.longasr.speex;

import android.util.Log;

public final class SpeexEncoder extends SpeexCodec {
    public SpeexEncoder() {
        setHandle(createEncoder(1, 7));
    }

    public final byte[] encode(short[] lin) {
        // The output length comes from the native size query for this many input samples; a
        // non-positive size yields null instead of an array.
        final int encodedBytes = encodedSizeInBytes(handle, lin.length);
        if (encodedBytes <= 0) {
            return null;
        }

        byte[] encodedData = new byte[encodedBytes];
        if (handle != 0) {
            encode(handle, lin, encodedData);
        }
        return encodedData;
    }

    /**
     * Frees the native encoder; later encode calls return no data.
     */
    public final void destroy() {
        if (handle != 0) {
            destroyEncoder(handle);
            handle = 0;
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        // Reaching finalize with a live handle means destroy() was skipped, so the native encoder
        // is freed here instead.
        if (handle != 0) {
            Log.i("SpeexEncoder", "!!! SpeexEncoder finalize. Forget to call destroy !!!");
        }

        if (handle != 0) {
            destroyEncoder(handle);
        }
        handle = 0;
        super.finalize();
    }
}
