/*
 * Stand-in for libbutterfly.so, the offline speech recognition engine behind
 * com.evrovan.speech.butterfly.BFASRJNIInterface (used by Butterfly and ButterflyEngine). The
 * engine and its models can't be had and no package serves one, so this plain stand-in does not
 * recognize words: init accepts the model it is given, start, data and stop return 0 while a
 * decode runs (-1 out of order), the settings are taken and not used. It listens to the 16 kHz
 * samples it is given, counting the 20 ms frames whose loudness (root mean square) passes 500, and
 * each stop, or the data marked as the utterance's end, ends the utterance with a final result
 * through the callback that Butterfly registers:
 * onResult("heard 1.2 s of voice", 1, 1), the voiced time as the online recognizer's stand-in
 * words it, or "" (no result) when no frame was voiced.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static jobject callbackObject;
static char *onResultName;
static int inited;
/* 1 while a decode runs, 2 once the data marked the utterance's end, until stop */
static int decoding;

#define FRAME 320
#define VOICED 500.0
/* the utterance so far: voiced frames, and the samples of the frame being filled */
static int voicedFrames;
static int frameFill;
static double frameSquares;

static void finish(JNIEnv *env);

static void setName(JNIEnv *env, char **name, jstring value) {
    const char *chars;
    free(*name);
    *name = NULL;
    if (value != NULL && (chars = (*env)->GetStringUTFChars(env, value, NULL)) != NULL) {
        *name = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetCallbackObject
        (JNIEnv *env, jclass cls, jobject o) {
    if (callbackObject != NULL) {
        (*env)->DeleteGlobalRef(env, callbackObject);
    }
    callbackObject = o != NULL ? (*env)->NewGlobalRef(env, o) : NULL;
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetCallbackMethodOnResult
        (JNIEnv *env, jclass cls, jstring methodID) {
    setName(env, &onResultName, methodID);
}

/* Speech end and wake-up are never detected: their callbacks are not called. */
JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetCallbackMethodOnSpeechEnd
        (JNIEnv *env, jclass cls, jstring methodID) {
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetCallbackMethodOnWakeUp
        (JNIEnv *env, jclass cls, jstring methodID) {
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjDecoderDestroy
        (JNIEnv *env, jclass cls) {
    Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetCallbackObject(env, cls, NULL);
    setName(env, &onResultName, NULL);
    inited = 0;
    decoding = 0;
}

/* The descriptor number: Android's java.io.FileDescriptor names it "descriptor", the JDK's "fd". */
static int descriptorOf(JNIEnv *env, jobject fileDescriptor) {
    jclass cls = (*env)->GetObjectClass(env, fileDescriptor);
    jfieldID field = (*env)->GetFieldID(env, cls, "descriptor", "I");
    if (field == NULL) {
        (*env)->ExceptionClear(env);
        field = (*env)->GetFieldID(env, cls, "fd", "I");
    }
    if (field == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return (*env)->GetIntField(env, fileDescriptor, field);
}

/* Returns 0 for a model file open for reading, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjDecoderInit
        (JNIEnv *env, jclass cls, jobject fileDescriptor, jlong startOffset) {
    int fd = fileDescriptor != NULL ? descriptorOf(env, fileDescriptor) : -1;
    inited = fd >= 0 && startOffset >= 0 && lseek(fd, 0, SEEK_CUR) >= 0;
    return inited ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjDecoderInitByPath
        (JNIEnv *env, jclass cls, jstring path) {
    const char *chars = path != NULL ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    inited = chars != NULL && access(chars, R_OK) == 0;
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, path, chars);
    }
    return inited ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjStartDecode
        (JNIEnv *env, jclass cls) {
    if (!inited) {
        return -1;
    }
    decoding = 1;
    voicedFrames = 0;
    frameFill = 0;
    frameSquares = 0;
    return 0;
}

/* Takes the first length samples of data (the callers pass the length as "offset"). */
JNIEXPORT jint JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetData
        (JNIEnv *env, jclass cls, jshortArray data, jint length, jboolean isEof) {
    jshort *samples;
    int count, i;
    if (decoding != 1) {
        return decoding ? 0 : -1;
    }
    count = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    if (length < count) {
        count = length;
    }
    if (count <= 0 || (samples = (*env)->GetShortArrayElements(env, data, NULL)) == NULL) {
        if (isEof) {
            finish(env);
        }
        return 0;
    }
    for (i = 0; i < count; i++) {
        frameSquares += (double) samples[i] * samples[i];
        if (++frameFill == FRAME) {
            if (frameSquares / FRAME > VOICED * VOICED) {
                voicedFrames++;
            }
            frameFill = 0;
            frameSquares = 0;
        }
    }
    (*env)->ReleaseShortArrayElements(env, data, samples, JNI_ABORT);
    if (isEof) {
        finish(env);
    }
    return 0;
}

/* Ends the utterance with its final result. */
static void finish(JNIEnv *env) {
    jmethodID onResult;
    jstring text;
    char heard[64] = "";
    decoding = 2;
    if (voicedFrames > 0) {
        snprintf(heard, sizeof(heard), "heard %.1f s of voice", voicedFrames * FRAME / 16000.0);
    }
    if (callbackObject != NULL && onResultName != NULL) {
        onResult = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callbackObject),
                onResultName, "(Ljava/lang/String;FI)V");
        if (onResult == NULL) {
            (*env)->ExceptionClear(env);
        } else if ((text = (*env)->NewStringUTF(env, heard)) != NULL) {
            (*env)->CallVoidMethod(env, callbackObject, onResult, text, (jfloat) (heard[0] ? 1 : 0), (jint) 1);
            (*env)->DeleteLocalRef(env, text);
        }
    }
}

JNIEXPORT jint JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjStopDecode
        (JNIEnv *env, jclass cls) {
    if (!decoding) {
        return -1;
    }
    if (decoding == 1) {
        finish(env);
    }
    decoding = 0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetMaxTimeInMilliSec
        (JNIEnv *env, jclass cls, jint time) {
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetVadEnabled
        (JNIEnv *env, jclass cls, jboolean enabled) {
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetVadThreshold
        (JNIEnv *env, jclass cls, jint postProbThreshold, jint mergeThreshold) {
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetWakeUpWords
        (JNIEnv *env, jclass cls, jstring wakeUpWords) {
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjClearWakeUpWords
        (JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetHTKDir
        (JNIEnv *env, jclass cls, jstring outputPlpPaths) {
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetUtterance
        (JNIEnv *env, jclass cls, jstring utterance) {
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetWAVDir
        (JNIEnv *env, jclass cls, jstring path) {
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetDoClientVadEnabled
        (JNIEnv *env, jclass cls, jboolean enabled) {
}

JNIEXPORT void JNICALL Java_com_evrovan_speech_butterfly_BFASRJNIInterface_bfjSetAutoStopEnabled
        (JNIEnv *env, jclass cls, jboolean enabled) {
}
