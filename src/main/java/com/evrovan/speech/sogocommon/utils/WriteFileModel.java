/*
 * Holds the path, file name, bytes and append flag for one file write. Its toString shows only the
 * data length, not the bytes.
 */
package com.evrovan.speech.sogocommon.utils;

public class WriteFileModel {

    public WriteFileModel(String path, String fileName, byte[] data, boolean isAppend) {
        this.path = path;
        this.fileName = fileName;
        this.data = data;
        this.isAppend = isAppend;
    }

    /**
     * These fields are package-private, so classes in this package read them directly.
     */
    String path;
    String fileName;
    byte[] data;
    boolean isAppend;

    @Override
    public String toString() {
        return "WriteFileModel{" +
                "path='" + path + '\'' +
                ", fileName='" + fileName + '\'' +
                ", data=" + data.length +
                ", isAppend=" + isAppend +
                '}';
    }
}
