/*
 * Builds the JSON body for a new topic post through chained setters. addAttachments appends
 * attachments whose types come from mapMediaType, and toJson renders the whole object through
 * JsonUtils.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.home.bean.IMediaItem;

import java.util.ArrayList;

public class TopicPostRequest {
    @SerializedName("pid")
    private String pid;

    @SerializedName("tid")
    private String tid;

    @SerializedName("content")
    private String content;

    @SerializedName("attachments")
    private ArrayList<Attachment> attachments;

    /**
     * Marked transient, so Gson and Java serialization leave it out of the output.
     */
    private transient String extra;

    /**
     * Indexes items by the aids loop, so items needs at least as many entries as aids. Each call
     * appends to any earlier attachments.
     */
    public TopicPostRequest addAttachments(ArrayList<? extends IMediaItem> items, ArrayList<String> aids) {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        for (int i = 0; i < aids.size(); i++) {
            IMediaItem item = items.get(i);
            String aid = aids.get(i);
            String type = mapMediaType(item.getType());
            Attachment attachment = new Attachment(aid, type);
            attachments.add(attachment);
        }
        return this;
    }

    public TopicPostRequest setContent(String content) {
        this.content = content;
        return this;
    }

    public TopicPostRequest setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public TopicPostRequest setTid(String tid) {
        this.tid = tid;
        return this;
    }

    public TopicPostRequest setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    /**
     * Same as the reply mapping, except 1004 is sent as "5". Any other unmatched code, such as
     * 1002, falls back to "1".
     */
    private String mapMediaType(int type) {
        String typeStr = "1";
        switch (type) {
            case 1000:
                typeStr = "1";
                break;
            case 1001:
                typeStr = "2";
                break;
            case 1003:
                typeStr = "3";
                break;
            case 1004:
                typeStr = "5";
                break;
            default:
                break;
        }
        return typeStr;
    }
}
