package com.tencent.qqpinyin.handwrite;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the native pen recognizer library (libgpen_api_so, which HandwriteEngine copies
 * out of the raw resources and loads). The recognizer is an outside engine that is not rebuilt
 * here: this class keeps HandwriteEngine's calls working, accepts the settings, and takes the
 * points RecognizeThread hands to setTargets; its candidates are the basic stroke characters of
 * the strokes, as HwEngine computes them.
 */
public class GpenEngine {
    private static GpenEngine instance;

    private String libraryPath;
    private int version;
    private final HwEngine strokes = new HwEngine();
    private int target;
    private int mode;
    private int speed;

    public static synchronized GpenEngine getInstance() {
        if (instance == null) {
            instance = new GpenEngine();
        }
        return instance;
    }

    /**
     * Takes the path of the copied library; 0 when the file is there, -1 otherwise.
     */
    public int initialize(String path) {
        if (path == null || !new File(path).exists()) {
            return -1;
        }
        libraryPath = path;
        return 0;
    }

    public int setVersion(int version) {
        this.version = version;
        return 0;
    }

    /**
     * One point as an x, y pair, as HwEngine.processHandwrite takes it: 1 or 2 when the strokes
     * give candidates, 0 otherwise, -1 before the library was initialized.
     */
    public int setTargets(int[] targets) {
        if (targets == null || libraryPath == null) {
            return -1;
        }
        return strokes.addPoint(targets[0], targets[1]);
    }

    public int setRecogSpeed(int speed) {
        this.speed = speed;
        return 0;
    }

    public int setTargetAndMode(int target, int mode) {
        this.target = target;
        this.mode = mode;
        return 0;
    }

    /**
     * The candidates of the last recognition, null before the library was initialized.
     */
    public List<String> getResults() {
        if (libraryPath == null) {
            return null;
        }
        return strokes.getResult();
    }

    public int resetResult() {
        return strokes.resetResult();
    }
}
