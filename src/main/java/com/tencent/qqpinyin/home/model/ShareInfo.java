/*
 * Describes a share request: target, titles, summary, link and image URLs with separate Weibo
 * variants, an action, a pid and an audit state, plus the inherited token. fromJson builds it.
 * setCallback must run before sendResponse, which wraps an int in a ValueWrapper inside a
 * DataEnvelope tagged with the inherited token and passes the JSON to the callback.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.base.web.callback.SoundConfig;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class ShareInfo extends BaseModel {

    @SerializedName("target")
    private int target;
    @SerializedName("shareTitle")
    private String shareTitle;
    @SerializedName("shareTitleWeibo")
    private String shareTitleWeibo;
    @SerializedName("shareSummary")
    private String shareSummary;
    @SerializedName("shareUrl")
    private String shareUrl;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("imageUrlWeibo")
    private String imageUrlWeibo;
    @SerializedName("action")
    private int action;
    @SerializedName("pid")
    private String pid;
    @SerializedName("auditState")
    private int auditState;


    /**
     * Transient, so Gson neither reads nor writes it.
     */
    private transient SoundConfig callback;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCallback(SoundConfig callback)
    {
        this.callback = callback;
    }

    /**
     * With no callback set this throws NullPointerException; the token comes from BaseModel, so a
     * reply carries whatever token the JSON supplied.
     */
    public void sendResponse(int payload){
        ValueWrapper pload = new ValueWrapper(payload);
        DataEnvelope<ValueWrapper> envelope = new DataEnvelope<>(pload);
        envelope.setToken(getToken());
        callback.respond(envelope.toJson());
    }

    /**
     * Target and action are the only parsed fields with setters, so callers can change them after
     * parsing.
     */
    public void setTarget(int target) {
        this.target = target;
    }

    public int getTarget() {
        return target;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareTitleWeibo() {
        return shareTitleWeibo;
    }

    public String getShareSummary() {
        return shareSummary;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlWeibo() {
        return imageUrlWeibo;
    }

    public String getPid() {
        return pid;
    }

    public int getAuditState() {
        return auditState;
    }

    public static ShareInfo fromJson(String json)
    {
        return JsonUtils.fromJsonOrNew(json, ShareInfo.class);
    }

}
