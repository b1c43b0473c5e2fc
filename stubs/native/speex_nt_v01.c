/*
 * Stand-in for libspeex_nt_v01.so, the native side of
 * com.evrovan.speech.longasr.speex.SpeexCodec (used by SpeexEncoder), which can't be had.
 * Encoding is handed on to Debian's libspeex. The handle the Java side keeps is the address of
 * an encoder made by createEncoder, 0 for none. The stream format is described in speex_frames.h.
 */
#include <stdint.h>
#include "speex_frames.h"

/* Returns the handle of a new encoder of this mode (0 narrowband, 1 wideband), or 0. */
JNIEXPORT jlong JNICALL Java_com_evrovan_speech_longasr_speex_SpeexCodec_createEncoder
        (JNIEnv *env, jobject thiz, jint mode, jint quality) {
    SpxCodec *c = malloc(sizeof(SpxCodec));
    if (c == NULL || spx_open(c, mode, quality, 0) != 0) {
        free(c);
        return 0;
    }
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_longasr_speex_SpeexCodec_destroyEncoder
        (JNIEnv *env, jobject thiz, jlong state) {
    SpxCodec *c = (SpxCodec *) (intptr_t) state;
    if (c != NULL) {
        spx_close(c);
        free(c);
    }
}

/* Encodes all of lin into encoded; returns the bytes written. */
JNIEXPORT jint JNICALL Java_com_evrovan_speech_longasr_speex_SpeexCodec_encode
        (JNIEnv *env, jobject thiz, jlong encoder, jshortArray lin, jbyteArray encoded) {
    SpxCodec *c = (SpxCodec *) (intptr_t) encoder;
    if (c == NULL || lin == NULL) {
        return -1;
    }
    return spx_encode(env, c, lin, 0, (*env)->GetArrayLength(env, lin), encoded);
}

/* Bytes that encode() writes for frameSize samples; 0 without an encoder. */
JNIEXPORT jint JNICALL Java_com_evrovan_speech_longasr_speex_SpeexCodec_encodedSizeInBytes
        (JNIEnv *env, jobject thiz, jlong encoder, jint frameSize) {
    SpxCodec *c = (SpxCodec *) (intptr_t) encoder;
    return c != NULL ? spx_dest_size(c, frameSize) : 0;
}
