// Stand-in for the WeWork open API's shared-media message; the WWMedia* kinds extend it.
package com.tencent.wework.api.model;

public class WWMediaMessage extends BaseMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public String appName;
    public String appPkg;
    public String appId;
    public String agentId;
}
