/*
 * Pairs an attachment id with a type code string, which Gson writes under the keys aid and type.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;

public class Attachment {
    @SerializedName("aid")
    private String aid;
    @SerializedName("type")
    private String type;

    public Attachment(String aid, String type) {
        this.aid = aid;
        this.type = type;
    }
}
