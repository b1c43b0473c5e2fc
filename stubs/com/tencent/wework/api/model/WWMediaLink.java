// Stand-in for the WeWork open API's web-link message.
package com.tencent.wework.api.model;

public class WWMediaLink extends WWMediaMessage {
    public String webpageUrl;
    public String thumbUrl;
}
