package com.tencent.qqpinyin.handwrite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native handwriting recognizer (the gpen_handwrite library that
 * HwEngineManager copies out of the raw resources). The recognizer itself is an outside engine
 * that is not rebuilt here: this class keeps its calls working, accepts the settings and the
 * strokes, and recognizes no characters, so handwriting yields an empty result list.
 */
public class HwEngine {
    private static HwEngine instance;

    private String classifierPath;
    private int version;
    private int target;
    private int layout;
    private int mode;
    private final List<String> result = new ArrayList<String>();

    public static synchronized HwEngine getInstance() {
        if (instance == null) {
            instance = new HwEngine();
        }
        return instance;
    }

    /**
     * Takes the language model path; 0 when the file is there, -1 otherwise.
     */
    public int initializeClassifier(String path) {
        if (path == null || !new java.io.File(path).exists()) {
            return -1;
        }
        classifierPath = path;
        return 0;
    }

    public int setVersion(int version) {
        this.version = version;
        return 0;
    }

    public int setTargetAndMode(int target, int layout, int mode) {
        this.target = target;
        this.layout = layout;
        this.mode = mode;
        return 0;
    }

    /**
     * Strokes as x, y pairs ending with -1, -1 per stroke. Returns the number of candidates found,
     * which is always 0 here; -1 before a model was loaded.
     */
    public int processHandwrite(int[] points) {
        if (classifierPath == null) {
            return -1;
        }
        result.clear();
        return result.size();
    }

    public List<String> getResult() {
        return new ArrayList<String>(result);
    }

    public int resetResult() {
        result.clear();
        return 0;
    }
}
