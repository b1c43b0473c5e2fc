/*
 * Builds the JSON body for a reply. Setters return the same instance so calls can chain,
 * addAttachments appends id and type pairs, and toJson renders the object through JsonUtils.
 * Attachment types come from mapMediaType, which turns media item type codes into the string codes
 * the request carries.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.home.bean.IMediaItem;

import java.util.ArrayList;

public class ReplyPostRequest {
    @SerializedName("pid")
    private String pid;
    @SerializedName("cid")
    private String cid;
    @SerializedName("content")
    private String content;

    @SerializedName("replyCid")
    private String replyCid;
    @SerializedName("attachments")
    private ArrayList<Attachment> attachments;

    /**
     * Marked transient, so Gson and Java serialization skip it and it lives only on the object.
     */
    private transient String extra;


    /**
     * Pairs items and aids by index while looping over aids, so items needs at least aids.size()
     * entries or get throws. For example, two items and two ids give two attachments, each typed
     * from its own item. Repeated calls append and never replace.
     */
    public ReplyPostRequest addAttachments(ArrayList<? extends IMediaItem> items, ArrayList<String> aids) {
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

    /**
     * Every id gets the type of the one item passed in. For example, three ids with one item yield
     * three attachments sharing a single type.
     */
    public ReplyPostRequest addAttachments(IMediaItem item, ArrayList<String> aids) {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        for (int i = 0; i < aids.size(); i++) {
            String aid = aids.get(i);
            String type = mapMediaType(item.getType());
            Attachment attachment = new Attachment(aid, type);
            attachments.add(attachment);
        }
        return this;
    }

    public ReplyPostRequest setContent(String content) {
        this.content = content;
        return this;
    }

    public ReplyPostRequest setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public ReplyPostRequest setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public ReplyPostRequest setReplyCid(String replyCid) {
        this.replyCid = replyCid;
        return this;
    }

    public ReplyPostRequest setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    /**
     * 1000 gives "1", 1001 gives "2" and 1003 gives "3". Any other code, such as 1002, falls to
     * the default "1".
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
            default:
                break;
        }
        return typeStr;
    }
}
