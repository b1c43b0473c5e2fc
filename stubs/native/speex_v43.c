/*
 * Stand-in for libspeex_v43.so, the native side of
 * com.sohu.inputmethod.voice.encode.SpeexIMEInterface, which can't be had. Encoding, decoding
 * and the preprocessor are handed on to Debian's libspeex and libspeexdsp.
 *
 * Each SpeexIMEInterface instance keeps its state here: its int mNativeContext field holds a
 * slot number (1-based) in a table of contexts, 0 for none. A context holds a "speech" and a
 * "multimedia" codec, each an encoder and a decoder of the mode and quality given to open(), and
 * the preprocessor opened by dspOpen(). The stream format is described in speex_frames.h.
 */
#include <pthread.h>
#include <speex/speex_preprocess.h>
#include "speex_frames.h"

#define MAX_CONTEXTS 16

typedef struct {
    SpxCodec speech;
    SpxCodec multimedia;
    SpeexPreprocessState *dsp;
    int dspFrame;
} Context;

static Context *contexts[MAX_CONTEXTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jfieldID contextField(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    return (*env)->GetFieldID(env, cls, "mNativeContext", "I");
}

/* The instance's context; with create, a new one is made when it has none. */
static Context *getContext(JNIEnv *env, jobject thiz, int create) {
    jfieldID field = contextField(env, thiz);
    int slot = (*env)->GetIntField(env, thiz, field);
    Context *ctx = NULL;
    pthread_mutex_lock(&lock);
    if (slot > 0 && slot <= MAX_CONTEXTS) {
        ctx = contexts[slot - 1];
    }
    if (ctx == NULL && create) {
        for (slot = 1; slot <= MAX_CONTEXTS && contexts[slot - 1] != NULL; slot++) {
        }
        if (slot <= MAX_CONTEXTS && (ctx = calloc(1, sizeof(Context))) != NULL) {
            contexts[slot - 1] = ctx;
            (*env)->SetIntField(env, thiz, field, slot);
        }
    }
    pthread_mutex_unlock(&lock);
    return ctx;
}

static void closeDsp(Context *ctx) {
    if (ctx->dsp != NULL) {
        speex_preprocess_state_destroy(ctx->dsp);
        ctx->dsp = NULL;
        ctx->dspFrame = 0;
    }
}

/*
 * Decodes the whole frames in src into dst, at most dstSize samples. Returns the samples written,
 * -1 without a decoder.
 */
static int spx_decode(JNIEnv *env, SpxCodec *c, jbyteArray src, jshortArray dst, int dstSize) {
    int frames, cap, n = 0, i;
    jbyte *in;
    spx_int16_t *pcm;
    if (c->dec == NULL) {
        return -1;
    }
    cap = (*env)->GetArrayLength(env, dst);
    if (dstSize < cap) {
        cap = dstSize;
    }
    frames = (*env)->GetArrayLength(env, src) / c->bytes;
    if (frames > cap / c->frame) {
        frames = cap / c->frame;
    }
    if (frames <= 0) {
        return 0;
    }
    in = (*env)->GetByteArrayElements(env, src, NULL);
    pcm = malloc((size_t) frames * c->frame * sizeof(spx_int16_t));
    if (in == NULL || pcm == NULL) {
        free(pcm);
        if (in != NULL) {
            (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
        }
        return -1;
    }
    for (i = 0; i < frames; i++) {
        speex_bits_read_from(&c->bits, (char *) in + (size_t) i * c->bytes, c->bytes);
        if (speex_decode_int(c->dec, &c->bits, pcm + n) != 0) {
            break;
        }
        n += c->frame;
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->SetShortArrayRegion(env, dst, 0, n, pcm);
    free(pcm);
    return n;
}

/* The codec opened with the given band (mode), or NULL. */
static SpxCodec *codecOfBand(Context *ctx, int band) {
    if (ctx == NULL) {
        return NULL;
    }
    if (ctx->speech.enc != NULL && ctx->speech.mode == band) {
        return &ctx->speech;
    }
    if (ctx->multimedia.enc != NULL && ctx->multimedia.mode == band) {
        return &ctx->multimedia;
    }
    return NULL;
}

/* Returns 0, or -1 when a mode is not a Speex mode; a second open replaces the codecs. */
JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_open
        (JNIEnv *env, jobject thiz, jint speechQuality, jint speechMode, jint multimediaQuality,
         jint multimediaMode) {
    Context *ctx = getContext(env, thiz, 1);
    if (ctx == NULL) {
        return -1;
    }
    spx_close(&ctx->speech);
    spx_close(&ctx->multimedia);
    if (spx_open(&ctx->speech, speechMode, speechQuality, 1) != 0
            || spx_open(&ctx->multimedia, multimediaMode, multimediaQuality, 1) != 0) {
        spx_close(&ctx->speech);
        spx_close(&ctx->multimedia);
        return -1;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_close
        (JNIEnv *env, jobject thiz) {
    jfieldID field = contextField(env, thiz);
    int slot = (*env)->GetIntField(env, thiz, field);
    Context *ctx = NULL;
    pthread_mutex_lock(&lock);
    if (slot > 0 && slot <= MAX_CONTEXTS) {
        ctx = contexts[slot - 1];
        contexts[slot - 1] = NULL;
    }
    pthread_mutex_unlock(&lock);
    (*env)->SetIntField(env, thiz, field, 0);
    if (ctx != NULL) {
        spx_close(&ctx->speech);
        spx_close(&ctx->multimedia);
        closeDsp(ctx);
        free(ctx);
    }
}

/*
 * Opens the preprocessor for 20 ms frames. The caller (AudioProcessor) passes the band:
 * 0 for 8 kHz, 1 for 16 kHz; a larger value is taken as the frame size in samples.
 */
JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_dspOpen
        (JNIEnv *env, jobject thiz, jint frameSize) {
    Context *ctx = getContext(env, thiz, 1);
    int frame = frameSize > 1 ? frameSize : (frameSize == 0 ? 160 : 320);
    if (ctx == NULL || frameSize < 0) {
        return -1;
    }
    closeDsp(ctx);
    ctx->dsp = speex_preprocess_state_init(frame, frame * 50);
    if (ctx->dsp == NULL) {
        return -1;
    }
    ctx->dspFrame = frame;
    return 0;
}

JNIEXPORT void JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_dspClose
        (JNIEnv *env, jobject thiz) {
    Context *ctx = getContext(env, thiz, 0);
    if (ctx != NULL) {
        closeDsp(ctx);
    }
}

/* Bytes that encoding src_size samples with the codec of this band gives; 0 if none is open. */
JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_destSize
        (JNIEnv *env, jobject thiz, jint band, jint srcSize) {
    SpxCodec *c = codecOfBand(getContext(env, thiz, 0), band);
    return c != NULL ? spx_dest_size(c, srcSize) : 0;
}

static SpxCodec *speech(JNIEnv *env, jobject thiz) {
    Context *ctx = getContext(env, thiz, 0);
    return ctx != NULL ? &ctx->speech : NULL;
}

static SpxCodec *multimedia(JNIEnv *env, jobject thiz) {
    Context *ctx = getContext(env, thiz, 0);
    return ctx != NULL ? &ctx->multimedia : NULL;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_getEncFrameSizeSpeech
        (JNIEnv *env, jobject thiz) {
    SpxCodec *c = speech(env, thiz);
    return c != NULL ? c->frame : 0;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_getEncFrameSizeMultimedia
        (JNIEnv *env, jobject thiz) {
    SpxCodec *c = multimedia(env, thiz);
    return c != NULL ? c->frame : 0;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_getDecFrameSizeSpeech
        (JNIEnv *env, jobject thiz) {
    SpxCodec *c = speech(env, thiz);
    spx_int32_t frame = 0;
    if (c != NULL && c->dec != NULL) {
        speex_decoder_ctl(c->dec, SPEEX_GET_FRAME_SIZE, &frame);
    }
    return frame;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_getDecFrameSizeMultimedia
        (JNIEnv *env, jobject thiz) {
    SpxCodec *c = multimedia(env, thiz);
    spx_int32_t frame = 0;
    if (c != NULL && c->dec != NULL) {
        speex_decoder_ctl(c->dec, SPEEX_GET_FRAME_SIZE, &frame);
    }
    return frame;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_encodeSpeech
        (JNIEnv *env, jobject thiz, jshortArray src, jint offset, jbyteArray dst, jint numSamples) {
    SpxCodec *c = speech(env, thiz);
    return c != NULL ? spx_encode(env, c, src, offset, numSamples, dst) : -1;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_encodeMultimedia
        (JNIEnv *env, jobject thiz, jshortArray src, jint offset, jbyteArray dst, jint numSamples) {
    SpxCodec *c = multimedia(env, thiz);
    return c != NULL ? spx_encode(env, c, src, offset, numSamples, dst) : -1;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_decodeSpeech
        (JNIEnv *env, jobject thiz, jbyteArray src, jshortArray dst, jint dstSize) {
    SpxCodec *c = speech(env, thiz);
    return c != NULL ? spx_decode(env, c, src, dst, dstSize) : -1;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_decodeMultimedia
        (JNIEnv *env, jobject thiz, jbyteArray src, jshortArray dst, jint dstSize) {
    SpxCodec *c = multimedia(env, thiz);
    return c != NULL ? spx_decode(env, c, src, dst, dstSize) : -1;
}

/* Samples that dspPreprocess writes for srcSize samples: whole 20 ms frames at sampleRate. */
JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_dspDestSize
        (JNIEnv *env, jobject thiz, jint sampleRate, jint srcSize) {
    int frame = sampleRate / 50;
    if (frame <= 0 || srcSize <= 0) {
        return 0;
    }
    return (srcSize + frame - 1) / frame * frame;
}

/*
 * Runs the preprocessor (noise suppression) over in, frame by frame, into out; a last partial
 * frame is padded with silence. Returns the samples written, -1 when dspOpen was not called.
 */
JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_dspPreprocess
        (JNIEnv *env, jobject thiz, jshortArray in, jshortArray out) {
    Context *ctx = getContext(env, thiz, 0);
    int count, size, i;
    spx_int16_t *pcm;
    if (ctx == NULL || ctx->dsp == NULL) {
        return -1;
    }
    count = (*env)->GetArrayLength(env, in);
    size = (count + ctx->dspFrame - 1) / ctx->dspFrame * ctx->dspFrame;
    if ((*env)->GetArrayLength(env, out) < size) {
        spx_throw_bounds(env, "preprocessor output buffer too small");
        return 0;
    }
    if (size == 0 || (pcm = calloc((size_t) size, sizeof(spx_int16_t))) == NULL) {
        return size == 0 ? 0 : -1;
    }
    (*env)->GetShortArrayRegion(env, in, 0, count, pcm);
    for (i = 0; i < size; i += ctx->dspFrame) {
        speex_preprocess_run(ctx->dsp, pcm + i);
    }
    (*env)->SetShortArrayRegion(env, out, 0, size, pcm);
    free(pcm);
    return size;
}
