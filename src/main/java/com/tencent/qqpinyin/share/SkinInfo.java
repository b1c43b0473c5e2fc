/*
 * Holds the file paths for one skin. setDataPaths splits a "|"-separated list and keeps its first
 * entry as the main background, and pickRandomPath picks one of the other entries and remembers it
 * for getSelectedPath. Most getters return null for an unset or empty path, except getDataPath,
 * which returns an empty string.
 */
package com.tencent.qqpinyin.share;

import java.util.Random;

public final class SkinInfo {
    private String skinId;
    private String skinName;

    private String packagePath;

    private String dataPath;
    private String previewPath;
    private String qisPath;
    /**
     * The raw "|"-separated string as passed in; dataPathArray holds its parts.
     */
    private String dataPaths;
    private String selectedPath;
    private String thumbnailPath;
    private String[] dataPathArray;

    public final void setSkinId(String id) {
        this.skinId = id;
    }

    public final String getSkinName() {
        return skinName;
    }

    public final void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    /**
     * 获取第一张背景图的path。
     *
     * @return 背景图的path，没有时返回空字符串。
     */
    public final String getDataPath() {
        // Returns an empty string rather than null when unset, unlike the other path getters in
        // this class.
        return dataPath != null && dataPath.length() > 0 ? dataPath : "";
    }

    public final String getSelectedPath() {
        // Holds whatever pickRandomPath last chose; it stays null until that method succeeds.
        return selectedPath;
    }

    public final void setDataPaths(String path) {
        // A null argument leaves all earlier values as they were.
        if (path != null) {
            this.dataPaths = path;
            // The bar is escaped because split takes a regex, where | means alternation. For
            // example, "a|b|c" gives [a, b, c], and dataPath becomes "a".
            this.dataPathArray = dataPaths.split("\\|");
            if (dataPathArray != null && dataPathArray.length > 0) {
                this.dataPath = dataPathArray[0];
            }
        }
    }

    /**
     * 属于随机类型的皮肤才调用
     *
     * @return 随机一张背景图
     */
    public final String pickRandomPath() {
        // Needs at least two entries; with fewer, the method returns null and leaves selectedPath
        // unchanged.
        if (dataPathArray != null && dataPathArray.length > 1) {
            Random random = new Random();
            int randomValue = random.nextInt();
            int seed = dataPathArray.length - 1;
            // Index 0 is never chosen. For example, 3 entries give seed 2, nextInt(2) returns 0 or
            // 1, and the index becomes 1 or 2.
            int index = seed > 0 ? random.nextInt(seed) + 1 : randomValue;
            selectedPath = dataPathArray[index];
            return selectedPath;
        }
        return null;
    }

    public final String getPreviewPath() {
        // Like the getters below, this treats an empty path as missing and returns null.
        return previewPath != null && previewPath.length() > 0 ? previewPath : null;
    }

    public final void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public final String getQisPath() {
        return qisPath != null && qisPath.length() > 0 ? qisPath : null;
    }

    public final void setQisPath(String qisPath) {
        this.qisPath = qisPath;
    }

    public final String getThumbnailPath() {
        return thumbnailPath != null && thumbnailPath.length() > 0 ? thumbnailPath : null;
    }

    public final void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public final String getPackagePath() {
        return packagePath != null && packagePath.length() > 0 ? packagePath : null;
    }

    public final void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }
}
