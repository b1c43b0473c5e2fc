/*
 * Posts a comment, or a reply to a comment, in the background. It first asks the server for a
 * comment id, then uploads at most one image and one voice clip, each through a token request
 * followed by a file upload. It then sends the text together with the returned attachment ids. The
 * builder-style setters fill fields that the worker thread reads later, so they must all be called
 * before start. Every failure reports false and a message through the optional callback. A success
 * either posts sticky EventBus events or forwards the server data to the reply listener.
 */
package com.tencent.qqpinyin.home.media_selector.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.home.bean.IMediaItem;
import com.tencent.qqpinyin.home.bean.VoiceItem;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.home.model.PidRequest;
import com.tencent.qqpinyin.home.net.AidList;
import com.tencent.qqpinyin.home.net.ApiResponse;
import com.tencent.qqpinyin.home.net.CidInfo;
import com.tencent.qqpinyin.home.net.JsonPayload;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.home.net.ReplyPostRequest;
import com.tencent.qqpinyin.home.net.TokenRequest;
import com.tencent.qqpinyin.home.net.UploadToken;
import com.tencent.qqpinyin.task.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentUploader {

    /**
     * Sent as pid when this is a new comment. After a success it is also filled into the post
     * detail URL format.
     */
    private String tag;
    /**
     * Id of the comment being replied to. When empty, the comment goes to /comment/post with tag;
     * otherwise it goes to /comment/reply with this value as the reply cid.
     */
    private String replyId;
    private String content;
    // 回复评论监听
    private PidRequest replyListener;
    /**
     * May be null; every result branch checks it before reporting.
     */
    private CommentCallback callback;
    /**
     * Saved by start and used on the worker thread to reach RemoteServiceProxy.
     */
    private Context context;

    /**
     * Only the element at index 0 is uploaded, but the whole list is still passed to
     * addAttachments together with the resulting ids.
     */
    private ArrayList<IMediaItem> images;
    /**
     * A single optional clip; null skips the voice upload.
     */
    private VoiceItem voice;

    public CommentUploader setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * 帖子：帖子Pid
     */
    public CommentUploader setTag(String tag) {
        this.tag = tag;
        return this;
    }

    // 回复监听
    public CommentUploader setReplyListener(PidRequest replyListener) {
        this.replyListener = replyListener;
        return this;
    }

    /**
     * 回复评论：评论Cid
     */
    public CommentUploader setReplyId(String replyId) {
        this.replyId = replyId;
        return this;
    }

    public CommentUploader setImages(ArrayList<IMediaItem> images) {
        this.images = images;
        return this;
    }


    public CommentUploader setVoice(VoiceItem voice) {
        this.voice = voice;
        return this;
    }


    /**
     * Stores context and callback, then schedules publish. isReady always returns true, so the
     * task is always submitted and start returns before any network call.
     */
    public void start(Context context, CommentCallback callback) {
        this.context = context;
        this.callback = callback;
        if (this.isReady()) {
            this.publish();
        }
    }

    /**
     * Runs the whole sequence inside one TaskExecutor task. Each step that gets no data reports
     * false with the server msg and code and then returns, so later steps never run. For example,
     * msg "bad" with code 3 becomes "bad(3)".
     */
    private void publish() {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The get_cid request sends no body. The cid it returns identifies this
                    // comment in the token requests and in the final post.
                    String httpPid = RemoteServiceProxy.getInstance(context).getRemoteService().httpStringRequest(CommunityUrls.apiHost + "/api/community/comment/get_cid", null);

                    ApiResponse<CidInfo> pidResponse = ApiResponse.fromJson(httpPid, CidInfo.class);

                    // A null parsed response has no msg or code to report, so a fixed text is used
                    // instead.
                    if (pidResponse == null) {
                        if (callback != null)
                            callback.onResult(false, "httpPid is null");
                        return;
                    }
                    CidInfo cidInfo = pidResponse.getData();
                    if (isNull(cidInfo)) {
                        if (callback != null) {
                            callback.onResult(false, pidResponse.getMsg() + "(" + pidResponse.getCode() + ")");
                        }
                        return;
                    }
                    // Stays empty when there are no images, so the post then carries no image ids.
                    ArrayList<String> imageAids = new ArrayList<>();
                    if (images != null && !images.isEmpty()) {
                        // ftype 1 marks this as an image token request, and the cid is sent as
                        // bid.
                        String contentData = buildUploadParams(cidInfo.getCid(), 1);
                        String httpToken = RemoteServiceProxy.getInstance(context).getRemoteService().httpStringRequest(CommunityUrls.apiHost + "/api/community/upload/get_token", contentData);


                        ApiResponse<UploadToken> tokenResponse = ApiResponse.fromJson(httpToken, UploadToken.class);
                        UploadToken uploadToken = tokenResponse.getData();
                        if (isNull(uploadToken)) {
                            if (callback != null) {
                                callback.onResult(false, tokenResponse.getMsg() + "(" + tokenResponse.getCode() + ")");
                            }
                            return;
                        }
                        // Only the first selected image is uploaded with this token.
                        IMediaItem item = images.get(0);
                        List<String> data = buildFileList(item);

                        // The token goes both into the JSON body and into the query string of the
                        // upload URL.
                        String params = TokenRequest.tokenToJson(uploadToken.getToken());
                        String uploadResult = RemoteServiceProxy.getInstance(context).getRemoteService().httpFileUploadRequest(uploadToken.getUploadUrl() + "?token=" + uploadToken.getToken(), params, data);

                        ApiResponse<AidList> aidListResponse = ApiResponse.fromJson(uploadResult, AidList.class);

                        AidList aidList = aidListResponse.getData();
                        if (isNull(aidList)) {
                            if (callback != null) {
                                callback.onResult(false, aidListResponse.getMsg() + "(" + aidListResponse.getCode() + ")");
                            }
                            return;
                        }
                        // Replaces the empty list with the id list returned by the server.
                        imageAids = aidList.getAids();
                    }


                    ArrayList<String> voiceAids = new ArrayList<>();
                    if (voice != null) {
                        // ftype 2 asks for a voice token. The clip label is sent as content and
                        // the duration as its decimal string.
                        String contentData = buildMediaParams(cidInfo.getCid(), 2, voice.getLabel(), voice.getDuration() + "");
                        String httpToken = RemoteServiceProxy.getInstance(context).getRemoteService().httpStringRequest(CommunityUrls.apiHost + "/api/community/upload/get_token", contentData);
                        ApiResponse<UploadToken> response = ApiResponse.fromJson(httpToken, UploadToken.class);


                        UploadToken uploadToken = response.getData();
                        if (isNull(uploadToken)) {
                            if (callback != null) {
                                callback.onResult(false, response.getMsg() + "(" + response.getCode() + ")");
                            }
                            return;
                        }
                        // The upload list holds a single JSON file description, the one for the
                        // clip.
                        ArrayList<String> imageLists = new ArrayList<>();
                        imageLists.add(buildFileParams(voice));
                        String params = TokenRequest.tokenToJson(uploadToken.getToken());
                        String uploadResult = RemoteServiceProxy.getInstance(context).getRemoteService().httpFileUploadRequest(uploadToken.getUploadUrl() + "?token=" + uploadToken.getToken(), params, imageLists);

                        ApiResponse<AidList> aidListResponse = ApiResponse.fromJson(uploadResult, AidList.class);
                        AidList aidList = aidListResponse.getData();
                        if (isNull(aidList)) {
                            if (callback != null) {
                                callback.onResult(false, aidListResponse.getMsg() + "(" + aidListResponse.getCode() + ")");
                            }
                            return;
                        }
                        voiceAids.addAll(aidList.getAids());
                    }


                    ReplyPostRequest request;
                    String result;
                    // Both branches share content, attachments and cid. They differ only in
                    // whether tag is sent as pid or replyId as reply cid, and in the endpoint they
                    // call.
                    if (TextUtils.isEmpty(replyId)) {
                        request = new ReplyPostRequest().setContent(content)
                                .addAttachments(images, imageAids)
                                .addAttachments(voice, voiceAids)
                                .setPid(tag)
                                .setCid(cidInfo.getCid());
                        result = RemoteServiceProxy.getInstance(context).getRemoteService().httpStringRequest(CommunityUrls.apiHost + "/api/community/comment/post", request.toJson());
                    } else {
                        request = new ReplyPostRequest().setContent(content)
                                .addAttachments(images, imageAids)
                                .addAttachments(voice, voiceAids)
                                .setReplyCid(replyId)
                                .setCid(cidInfo.getCid());
                        result = RemoteServiceProxy.getInstance(context).getRemoteService().httpStringRequest(CommunityUrls.apiHost + "/api/community/comment/reply", request.toJson());
                    }

                    ApiResponse<JsonObject> postResponse = ApiResponse.fromJson(result, JsonObject.class);
                    if (callback != null) {
                        // Code 0 means success. The side effects run only in that case, but the
                        // callback below is told the outcome either way.
                        if (postResponse.getCode() == 0) {
                            if (replyListener == null) {

                                // Without a tag, the unformatted URL format string itself is used
                                // as the action.
                                String ctype = CommunityUrls.postDetailUrlFormat;
                                if (!TextUtils.isEmpty(tag)) {
                                    ctype = String.format(CommunityUrls.postDetailUrlFormat, tag);
                                }
                                // setExtra runs before the request object is posted as a sticky
                                // event, so subscribers see the home URL on it.
                                request.setExtra(CommunityUrls.homeUrl);
                                String action = ctype;
                                JsonPayload data = new JsonPayload(postResponse.getData(), action);

                                // Sticky posts keep the last payload and request available to
                                // subscribers that register later.
                                EventBus.getDefault().postSticky(data);
                                EventBus.getDefault().postSticky(request);
                            } else {
                                // The response data must be non-null here; otherwise toString
                                // throws and the catch reports the generic failure.
                                replyListener.sendMessage(postResponse.getData().toString());
                            }
                        }

                        callback.onResult(postResponse.getCode() == 0, postResponse.getMsg() + "(" + postResponse.getCode() + ")");
                    }

                } catch (Exception e) {
                    // Any exception from the requests, the parsing or the listener ends up here
                    // and is reported with a fixed retry message.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(false, "系统出小差了，请重试~");
                    }
                }
            }
        });
    }

    /**
     * Image token requests send an empty content and duration.
     */
    private String buildUploadParams(String pid, int fileType) {
        return buildMediaParams(pid, fileType, "", "");
    }

    /**
     * Builds the JSON body for get_token. btype is fixed at 2 here, while PostUploader sends 1.
     */
    private String buildMediaParams(String pid, int fileType, String title, String length) {
        Map<String, Object> data = new HashMap<>();
        data.put("bid", pid);
        data.put("btype", 2);
        data.put("ftype", fileType);
        data.put("content", title);
        data.put("duration", length);
        return JsonUtils.toJson(data);
    }

    /**
     * An item whose id is null or empty yields an empty list, so the upload request then carries
     * no file.
     */
    private List<String> buildFileList(IMediaItem item) {
        List<String> files = new ArrayList<>();
        if (item != null && !TextUtils.isEmpty(item.getId())) {
            files.add(buildFileParams(item));
        }
        return files;
    }

    /**
     * Describes one file for httpFileUploadRequest. The item id is used as the local path, the
     * part name is always files, and the MIME type is sent as fileType.
     */
    private String buildFileParams(IMediaItem item) {
        String filePath = item.getId();
        String mime = item.getMimeType();
        String fileName = buildFileName(mime);
        Map<String, String> data = new HashMap<>();
        data.put("fileName", fileName);
        data.put("name", "files");
        data.put("filePath", filePath);
        data.put("fileType", mime);
        return JsonUtils.toJson(data);
    }

    /**
     * The extension is the text after the last slash of the MIME type, so image/jpeg gives the
     * current millisecond count plus .jpeg. Without a slash, lastIndexOf returns -1 and the whole
     * MIME string is used. A null MIME type throws.
     */
    private String buildFileName(String mime) {
        return System.currentTimeMillis() + "." + mime.substring(mime.lastIndexOf("/") + 1, mime.length());
    }

    /**
     * Called from the worker thread, not from the thread that called start.
     */
    public interface CommentCallback {
        void onResult(boolean isSuccess, String message);
    }

    private boolean isNull(Object obj) {
        return obj == null;
    }

    private boolean isReady() {
        return true;
    }
}
