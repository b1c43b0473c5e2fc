// Stand-in for the WeWork open API's text message.
package com.tencent.wework.api.model;

public class WWMediaText extends WWMediaMessage {
    public String text;
}
