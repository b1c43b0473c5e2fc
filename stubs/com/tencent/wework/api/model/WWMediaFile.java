// Stand-in for the WeWork open API's file message: a path or the file's bytes.
package com.tencent.wework.api.model;

public class WWMediaFile extends WWMediaMessage {
    public String fileName;
    public String filePath;
    public byte[] fileData;
}
