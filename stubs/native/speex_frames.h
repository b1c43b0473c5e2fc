/*
 * Stand-in code shared by libspeex_v43 (speex_v43.c) and libspeex_nt_v01 (speex_nt_v01.c), the
 * native Speex codecs of the voice code, which can't be had. It hands the work on to Debian's
 * libspeex.
 *
 * Stream format: raw Speex frames one after another, without headers. Each frame is written
 * byte-aligned on its own (speex_bits_write pads it), so in constant bit rate every frame has
 * the same byte count and a reader splits the stream by that count. Input that ends inside a
 * frame is padded with silence to a whole frame.
 */
#ifndef SPEEX_FRAMES_H
#define SPEEX_FRAMES_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>

typedef struct {
    void *enc;
    void *dec;
    SpeexBits bits;
    int mode;       /* SPEEX_MODEID_NB (0) or SPEEX_MODEID_WB (1) */
    int frame;      /* samples per frame, from speex_encoder_ctl */
    int bytes;      /* bytes per encoded frame */
} SpxCodec;

/* Opens an encoder (and a decoder if withDecoder) of the given mode and quality; 0 on success. */
static int spx_open(SpxCodec *c, int mode, int quality, int withDecoder) {
    const SpeexMode *m = (mode >= 0 && mode < SPEEX_NB_MODES) ? speex_lib_get_mode(mode) : NULL;
    spx_int32_t rate = 0, bitrate = 0;
    memset(c, 0, sizeof(*c));
    if (m == NULL || (c->enc = speex_encoder_init(m)) == NULL) {
        return -1;
    }
    speex_encoder_ctl(c->enc, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(c->enc, SPEEX_GET_FRAME_SIZE, &c->frame);
    speex_encoder_ctl(c->enc, SPEEX_GET_SAMPLING_RATE, &rate);
    speex_encoder_ctl(c->enc, SPEEX_GET_BITRATE, &bitrate);
    /* constant bit rate: bits per frame = bitrate * frame / rate, rounded up to bytes */
    c->bytes = (int) (((long) bitrate * c->frame / rate + 7) / 8);
    if (withDecoder) {
        c->dec = speex_decoder_init(m);
    }
    c->mode = mode;
    speex_bits_init(&c->bits);
    return 0;
}

static void spx_close(SpxCodec *c) {
    if (c->enc != NULL) {
        speex_encoder_destroy(c->enc);
        speex_bits_destroy(&c->bits);
    }
    if (c->dec != NULL) {
        speex_decoder_destroy(c->dec);
    }
    memset(c, 0, sizeof(*c));
}

/* Bytes that spx_encode writes for the given number of samples (whole frames, tail padded). */
static int spx_dest_size(const SpxCodec *c, int samples) {
    if (c->enc == NULL || samples <= 0) {
        return 0;
    }
    return (samples + c->frame - 1) / c->frame * c->bytes;
}

static void spx_throw_bounds(JNIEnv *env, const char *msg) {
    jclass cls = (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, msg);
    }
}

/*
 * Encodes samples [offset, offset + count) of src into dst from its start. Returns the bytes
 * written, -1 without an encoder; an out-of-range source or a dst too small for the frames throws
 * ArrayIndexOutOfBoundsException, which the Java callers catch.
 */
static int spx_encode(JNIEnv *env, SpxCodec *c, jshortArray src, int offset, int count,
        jbyteArray dst) {
    int frames, size, i;
    spx_int16_t *pcm;
    char *out;
    if (c->enc == NULL) {
        return -1;
    }
    if (count <= 0) {
        return 0;
    }
    size = spx_dest_size(c, count);
    if (dst == NULL || (*env)->GetArrayLength(env, dst) < size) {
        spx_throw_bounds(env, "Speex output buffer too small");
        return 0;
    }
    frames = size / c->bytes;
    pcm = calloc((size_t) frames * c->frame, sizeof(spx_int16_t));
    out = malloc((size_t) size);
    if (pcm == NULL || out == NULL) {
        free(pcm);
        free(out);
        return -1;
    }
    (*env)->GetShortArrayRegion(env, src, offset, count, pcm);
    if (!(*env)->ExceptionCheck(env)) {
        for (i = 0; i < frames; i++) {
            speex_bits_reset(&c->bits);
            speex_encode_int(c->enc, pcm + (size_t) i * c->frame, &c->bits);
            speex_bits_write(&c->bits, out + (size_t) i * c->bytes, c->bytes);
        }
        (*env)->SetByteArrayRegion(env, dst, 0, size, (const jbyte *) out);
    }
    free(pcm);
    free(out);
    return (*env)->ExceptionCheck(env) ? 0 : size;
}

#endif
