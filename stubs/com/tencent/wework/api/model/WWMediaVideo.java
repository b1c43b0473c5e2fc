// Stand-in for the WeWork open API's video message: a path or the video's bytes.
package com.tencent.wework.api.model;

public class WWMediaVideo extends WWMediaMessage {
    public String fileName;
    public String filePath;
    public byte[] fileData;
}
