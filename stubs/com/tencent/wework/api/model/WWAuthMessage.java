// Stand-in for the WeWork open API's auth message; only its answer is read.
package com.tencent.wework.api.model;

public class WWAuthMessage {

    public static class Resp extends BaseMessage {
        public int errCode;
        public String state;
    }
}
