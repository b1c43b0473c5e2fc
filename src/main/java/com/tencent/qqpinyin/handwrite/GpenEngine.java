package com.tencent.qqpinyin.handwrite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native pen recognizer library (libgpen_api_so, which HandwriteEngine copies
 * out of the raw resources and loads). The recognizer is an outside engine that is not rebuilt
 * here: this class keeps HandwriteEngine's calls working, accepts the settings, and recognizes no
 * characters, so every result list is empty.
 */
public class GpenEngine {
    private static GpenEngine instance;

    private String libraryPath;
    private int version;
    private int[] targets = new int[0];
    private int target;
    private int mode;
    private int speed;
    private final List<String> results = new ArrayList<String>();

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

    public int setTargets(int[] targets) {
        if (targets == null) {
            return -1;
        }
        this.targets = targets.clone();
        return 0;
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
     * The candidates of the last recognition: always empty here, and null before the library was
     * initialized.
     */
    public List<String> getResults() {
        if (libraryPath == null) {
            return null;
        }
        return new ArrayList<String>(results);
    }

    public int resetResult() {
        results.clear();
        return 0;
    }
}
