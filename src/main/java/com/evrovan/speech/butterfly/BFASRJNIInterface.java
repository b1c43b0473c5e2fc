/*
 * Exposes a native speech-decoding library, loaded as "butterfly", through static Java methods
 * with the same parameters as the native ones. The class holds no state. The static initializer
 * links the library when the class is loaded, and each public method forwards one call to its
 * matching native method. If linking failed, or a native symbol is missing, the call throws
 * UnsatisfiedLinkError. Each wrapper catches it and logs it; int methods then return -1 and void
 * methods simply return, so callers learn of the failure only through that -1 or the log.
 */
package com.evrovan.speech.butterfly;

import android.util.Log;

import com.evrovan.speech.util.LogUtil;

import java.io.FileDescriptor;

/**
 * Package-private and made only of static members, so it is used directly by classes in this
 * package and never instantiated.
 */
class BFASRJNIInterface {
    private static final String TAG = "BFASRJNIInterface";

    //java调用的native方法
    private static native void bfjSetCallbackObject(Object o);

    private static native void bfjSetCallbackMethodOnResult(String methodID);

    private static native void bfjSetCallbackMethodOnSpeechEnd(String methodID);

    private static native void bfjSetCallbackMethodOnWakeUp(String methodID);

    private static native void bfjDecoderDestroy();

    private static native int bfjDecoderInit(FileDescriptor fileDescriptor, long startOffset);

    private static native int bfjDecoderInitByPath(String path);

    private static native int bfjStartDecode();

    private static native int bfjSetData(short[] data, int offset, boolean is_eof);

    private static native int bfjStopDecode();

    private static native void bfjSetMaxTimeInMilliSec(int time);

    private static native void bfjSetVadEnabled(boolean enabled);

    private static native void bfjSetVadThreshold(int postProbThreshold, int mergeThreshold);

    private static native void bfjSetWakeUpWords(String wakeUpWords);

    private static native void bfjClearWakeUpWords();

    private static native void bfjSetHTKDir(String outputPlpPaths);

    private static native void bfjSetUtterance(String utterance);

    private static native void bfjSetWAVDir(String path);

    private static native void bfjSetDoClientVadEnabled(boolean enabled);

    private static native void bfjSetAutoStopEnabled(boolean enabled);


    static {
        try {
            // On Android the name "butterfly" is mapped to the platform library file name,
            // libbutterfly.so.
            System.loadLibrary("butterfly");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "Could not load native library");
        }
    }

    //native接口封装
    public static void setCallbackObject(Object o) {
        try {
            bfjSetCallbackObject(o);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjSetCallbackObject");
            e.printStackTrace();
        }
    }

    public static void setCallbackMethodOnSpeechEnd(String methodID) {
        try {
            bfjSetCallbackMethodOnSpeechEnd(methodID);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjSetCallbackMethodOnSpeechEnd");
            e.printStackTrace();
        }
    }

    public static void setCallbackMethodOnResult(String methodID) {
        try {
            bfjSetCallbackMethodOnResult(methodID);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjSetCallbackMethodOnResult");
            e.printStackTrace();
        }
    }

    public static void setCallbackMethodOnWakeUp(String methodID) {
        try {
            bfjSetCallbackMethodOnWakeUp(methodID);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjSetCallbackMethodOnWakeUp");
            e.printStackTrace();
        }
    }

    public static void destroyDecoder() {
        try {
            bfjDecoderDestroy();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjDecoderDestroy");
            e.printStackTrace();
        }
    }

    public static int initDecoder(FileDescriptor fileDescriptor, long startOffset) {
        // -1 is the result when the native call cannot be linked; a -1 returned by the native code
        // itself looks the same to the caller.
        int ret = -1;
        try {
            LogUtil.log("BFASRJNIInterface #initDecoder(FileDescriptor fileDescriptor,long startOffset) ");
            // The descriptor and start offset are passed through unchanged, letting native code
            // read from a position inside an already opened file.
            ret = bfjDecoderInit(fileDescriptor, startOffset);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjDecoderInit");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same pattern as initDecoder: the native return code is passed back as it is, or -1 if
     * linking failed.
     */
    public static int startDecode() {
        int ret = -1;
        try {
            LogUtil.log("BFASRJNIInterface # bfjStartDecode()");
            ret = bfjStartDecode();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjStartDecode");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The buffer, offset and end-of-input flag go to native code unchanged; no bounds are checked
     * on the Java side.
     */
    public static int setData(short[] data, int offset, boolean is_eof) {
        int ret = -1;
        try {
            ret = bfjSetData(data, offset, is_eof);
        } catch (UnsatisfiedLinkError e) {
            // Unlike the other wrappers, this one prints no stack trace and adds only the error
            // text to the log line, so each failed call leaves one line.
            Log.e(TAG, "Failed to bfjSetData," + e);
        }
        return ret;
    }

    public static int stopDecode() {
        int ret = -1;
        try {
            LogUtil.log("BFASRJNIInterface # stopDecode()");
            ret = bfjStopDecode();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjStopDecode");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Void setters like this one give no sign of failure to the caller; a missing library shows
     * only in the log.
     */
    public static void setMaxTimeInMilliSec(int time) {
        try {
            bfjSetMaxTimeInMilliSec(time);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjSetMaxTimeInMilliSec");
            e.printStackTrace();
        }
    }

    public static void setVadEnabled(boolean enabled) {
        try {
            bfjSetVadEnabled(enabled);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to setVadEnabled");
            e.printStackTrace();
        }
    }


    /**
     * Both thresholds are ints passed as they are; no range is checked here.
     */
    public static void setVadThreshold(int postProbThreshold, int mergeThreshold) {
        try {
            bfjSetVadThreshold(postProbThreshold, mergeThreshold);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjSetVadThreshold");
            e.printStackTrace();
        }
    }


    /**
     * The word list is one String handed to native code as is; clearWakeUpWords takes no
     * arguments.
     */
    public static void setWakeUpWords(String wakeUpWords) {
        try {
            bfjSetWakeUpWords(wakeUpWords);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjSetWakeUpWords");
            e.printStackTrace();
        }
    }

    public static void clearWakeUpWords() {
        try {
            bfjClearWakeUpWords();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjClearWakeUpWords");
            e.printStackTrace();
        }
    }

    /**
     * The parameter name differs from the native one, but the same String is passed through
     * unchanged.
     */
    public static void setHTKDir(String outputPlpFilePath) {
        try {
            bfjSetHTKDir(outputPlpFilePath);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjSetSavePlp");
            e.printStackTrace();
        }
    }

    public static void setUtterance(String utterance) {
        try {
            bfjSetUtterance(utterance);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjSetUtterance");
            e.printStackTrace();
        }
    }

    public static void setWAVDir(String path) {
        try {
            bfjSetWAVDir(path);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjSetWAVDir");
            e.printStackTrace();
        }
    }



    public static void setDoClientVadEnabled(boolean enabled) {
        try {
            bfjSetDoClientVadEnabled(enabled);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to bfjSetDoClientVadEnabled");
            e.printStackTrace();
        }
    }

    /**
     * Last of the flag setters; like the others it forwards the boolean and logs if the native
     * method cannot be linked.
     */
    public static void setAutoStopEnabled(boolean enabled) {
        try {
            bfjSetAutoStopEnabled(enabled);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to setAutoStopEnabled");
            e.printStackTrace();
        }
    }

}
