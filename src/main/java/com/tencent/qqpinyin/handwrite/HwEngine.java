package com.tencent.qqpinyin.handwrite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native handwriting recognizer (the gpen_handwrite library that
 * HwEngineManager copies out of the raw resources). The recognizer and its character model are an
 * outside engine that is not rebuilt here: this class accepts the settings and the strokes and
 * answers with the basic stroke characters the strokes make, one per stroke by its direction
 * (横 一, 竖 丨, 撇 丿, 点 丶, a stroke that turns 折 乙): the strokes in the order written first,
 * then each of their stroke characters alone.
 */
public class HwEngine {
    private static HwEngine instance;

    private String classifierPath;
    private int version;
    private int target;
    private int layout;
    private int mode;
    private final List<String> result = new ArrayList<String>();
    private final List<int[]> stroke = new ArrayList<int[]>();
    private final StringBuilder strokes = new StringBuilder();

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
     * One point as an x, y pair; (-1, 0) ends a stroke and (-1, -1) ends the writing. Returns 1
     * when a stroke ended with candidates, 2 when the writing ended with candidates, 0 otherwise;
     * -1 before a model was loaded.
     */
    public int processHandwrite(int[] points) {
        if (classifierPath == null) {
            return -1;
        }
        return addPoint(points[0], points[1]);
    }

    synchronized int addPoint(int x, int y) {
        if (x != -1) {
            stroke.add(new int[] { x, y });
            return 0;
        }
        if (y == 0 && !stroke.isEmpty()) {
            strokes.append(strokeChar(stroke));
            stroke.clear();
            result.clear();
            result.add(strokes.toString());
            for (int i = 0; i < strokes.length(); i++) {
                String one = strokes.substring(i, i + 1);
                if (!result.contains(one)) {
                    result.add(one);
                }
            }
            return 1;
        }
        if (y == -1 && strokes.length() > 0) {
            strokes.setLength(0);
            return 2;
        }
        return 0;
    }

    /**
     * The basic stroke a line of points makes: a path much longer than the line from its first to
     * its last point turns (乙); otherwise the direction of that line decides, with rising
     * strokes (提) taken as 横.
     */
    private static char strokeChar(List<int[]> points) {
        int[] first = points.get(0);
        int[] last = points.get(points.size() - 1);
        int dx = last[0] - first[0];
        int dy = last[1] - first[1];
        double chord = Math.hypot(dx, dy);
        double path = 0;
        for (int i = 1; i < points.size(); i++) {
            path += Math.hypot(points.get(i)[0] - points.get(i - 1)[0], points.get(i)[1] - points.get(i - 1)[1]);
        }
        if (chord == 0) {
            return '丶';
        }
        if (path > 1.4 * chord) {
            return '乙';
        }
        if (Math.abs(dx) >= 2 * Math.abs(dy) || (dy < 0 && dx > 0)) {
            return '一';
        }
        if (Math.abs(dy) >= 2 * Math.abs(dx)) {
            return '丨';
        }
        return dx < 0 ? '丿' : '丶';
    }

    public synchronized List<String> getResult() {
        return new ArrayList<String>(result);
    }

    public synchronized int resetResult() {
        result.clear();
        stroke.clear();
        strokes.setLength(0);
        return 0;
    }
}
