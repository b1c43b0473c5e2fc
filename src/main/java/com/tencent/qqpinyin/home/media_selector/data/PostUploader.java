/*
 * Publishes a new community post in the background. It asks the server for a post id, uploads each
 * image and voice item through a token request plus a file upload, and then sends the post with
 * all the returned attachment ids. The steps run in order inside one TaskExecutor task, and any
 * helper that fails has already reported to the callback before publish returns early. On success
 * it posts a sticky TaskState naming the pages to refresh and sends a local broadcast. Both item
 * lists must be set to non-null values before start, because the upload steps iterate over them
 * directly.
 */
package com.tencent.qqpinyin.home.media_selector.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.home.bean.IMediaItem;
import com.tencent.qqpinyin.home.bean.VoiceItem;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.home.net.AidList;
import com.tencent.qqpinyin.home.net.ApiResponse;
import com.tencent.qqpinyin.home.net.PidInfo;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.home.net.TaskState;
import com.tencent.qqpinyin.home.net.TokenRequest;
import com.tencent.qqpinyin.home.net.TopicPostRequest;
import com.tencent.qqpinyin.home.net.UploadToken;
import com.tencent.qqpinyin.task.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PostUploader {

    /**
     * Whatever is set here goes into the request as its content, not as its pid; the pid that is
     * sent comes from the server.
     */
    private String pid;
    /**
     * Sent as tid. It defaults to "1" and is filled into the topic detail URL format on success.
     */
    private String type = "1";
    private Context context;
    private UploadCallback callback;
    private ArrayList<IMediaItem> mediaItems;
    private ArrayList<VoiceItem> voiceItems;

    public PostUploader setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public PostUploader setMediaItems(ArrayList<IMediaItem> mediaItems) {
        this.mediaItems = mediaItems;
        return this;
    }

    public PostUploader setVoiceItems(ArrayList<VoiceItem> voiceItems) {
        this.voiceItems = voiceItems;
        return this;
    }

    public PostUploader setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * isReady always returns true, so start always submits the task and returns before any request
     * is made.
     */
    public void start(Context context, UploadCallback callback) {
        this.context = context;
        this.callback = callback;
        if (this.isReady()) {
            this.publish();
        }
    }

    private void publish() {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null pid info has already been reported, so this returns without a second
                    // callback.
                    PidInfo pidInfo = requestPid();
                    if (isNull(pidInfo)) {
                        return;
                    }
                    ArrayList<String> images = new ArrayList<>();
                    // uploadImages and uploadVoices return true on failure, after calling the
                    // callback. Their id lists are filled in item order.
                    if (uploadImages(pidInfo, images)) {
                        return;
                    }
                    ArrayList<String> voices = new ArrayList<>();
                    if (uploadVoices(pidInfo, voices)) {
                        return;
                    }
                    submitPost(pidInfo, images, voices);
                } catch (Exception e) {
                    // Exceptions end up here, including the one a null item list causes, and are
                    // reported with a fixed retry message.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(false, "系统出小差了，请重试~");
                    }
                }
            }
        });
    }

    /**
     * get_pid sends no body. If the data object is missing, the server msg and code are reported
     * and null is returned; for example, msg "busy" with code 2 becomes "busy(2)".
     */
    private PidInfo requestPid() {
        String httpPid = RemoteServiceProxy.getInstance(context).getRemoteService().httpStringRequest(CommunityUrls.apiHost + "/api/community/post/get_pid", null);

        ApiResponse<PidInfo> response = ApiResponse.fromJson(httpPid, PidInfo.class);
        PidInfo pidInfo = response.getData();
        Log.d("uploader", "onBindComplete: pid : " + httpPid);
        if (isNull(pidInfo)) {
            if (callback != null) {
                callback.onResult(false, response.getMsg() + "(" + response.getCode() + ")");
            }
            return null;
        }
        return pidInfo;
    }

    private boolean isNull(Object obj){
        return obj == null;
    }

    private void submitPost(PidInfo pidInfo, ArrayList<String> images, ArrayList<String> voices) {
        // The type value becomes tid and the server pid becomes the request pid. Each item list is
        // paired with the ids gathered for it.
        TopicPostRequest request = new TopicPostRequest().setContent(pid)
                .addAttachments(mediaItems, images)
                .addAttachments(voiceItems, voices)
                .setPid(pidInfo.getPid())
                .setTid(type);
        Log.d("uploader", "onBindComplete: local data : " + request.toJson());
        String result = RemoteServiceProxy.getInstance(context).getRemoteService().httpStringRequest(CommunityUrls.apiHost + "/api/community/post/send", request.toJson());//发布帖子
        Log.d("uploader", "onBindComplete: post result : " + result);
        // checkResponse reports and returns true only for a positive code that comes with a
        // message. Anything else falls through to the normal parsing below.
        boolean isInvalid = checkResponse(result);
        if (isInvalid) {// Error check
            return;
        }
        ApiResponse<JsonObject> pidResponse = ApiResponse.fromJson(result, JsonObject.class);
        if (callback != null) {
            // The side effects run only for code 0, but the callback hears the outcome either way.
            if (pidResponse.getCode() == 0) {
                request.setExtra(CommunityUrls.homeUrl);

                // The TaskState always carries the home and post URLs as keys. It also carries the
                // topic detail URL for type when the server pid is not "1".
                TaskState taskState = new TaskState(pidResponse.getData(), CommunityUrls.homeUrl);
                taskState.addKey(CommunityUrls.postUrl);
                if (!"1".equals(pidInfo.getPid())) {
                    taskState.addKey(String.format(CommunityUrls.topicDetailUrlFormat, type));
                }
                EventBus.getDefault().postSticky(taskState);
                // A local broadcast, delivered only within this app process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.tencent.qqpinyin.posts.DYNAMICM_INFO_CHANGED"));
            }
            callback.onResult(pidResponse.getCode() == 0, pidResponse.getMsg() + "(" + pidResponse.getCode() + ")");
        }
    }
    /**
     * For example, {"code":5,"msg":"x"} calls back with "x" and returns true. Code 0, a negative
     * code, an empty msg, a null callback or unparsable text all return false.
     */
    private boolean checkResponse(String result){
        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("code");
            String msg  = object.optString("msg");
            if(code>0&&!TextUtils.isEmpty(msg)){
                if (callback != null) {
                    callback.onResult(false, msg);
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null voiceItems list throws at isEmpty. Each clip gets its own ftype 2 token carrying its
     * label and duration, then a one-file upload. The first failure stops the loop.
     */
    private boolean uploadVoices(PidInfo pidInfo, ArrayList<String> voices)  {
        if(!voiceItems.isEmpty()){
            for (VoiceItem item : voiceItems) {
                String contentData = buildMediaParams(pidInfo.getPid(), 2, item.getLabel(), item.getDuration() + "");
                String tokenResult = RemoteServiceProxy.getInstance(context).getRemoteService().httpStringRequest(CommunityUrls.apiHost + "/api/community/upload/get_token", contentData);

                ApiResponse<UploadToken> response = ApiResponse.fromJson(tokenResult, UploadToken.class);

                UploadToken uploadToken = response.getData();
                Log.d("uploader", "onBindComplete: voice token : " + tokenResult);
                if (isNull(uploadToken)) {
                    if (callback != null) {
                        callback.onResult(false, response.getMsg() + "(" + response.getCode() + ")");
                    }
                    return true;
                }
                ArrayList<String> fileList = new ArrayList<>();
                fileList.add(buildFileParams(item));
                Log.d("uploader", "onBindComplete: voice file : " + fileList.get(0));
                String postToken = TokenRequest.tokenToJson(uploadToken.getToken());
                String uploadResult = RemoteServiceProxy.getInstance(context).getRemoteService().httpFileUploadRequest(uploadToken.getUploadUrl() + "?token=" + uploadToken.getToken(), postToken, fileList);
                ApiResponse<AidList> aidListResponse = ApiResponse.fromJson(uploadResult, AidList.class);
                AidList aidList = aidListResponse.getData();
                if (isNull(aidList)) {
                    if (callback != null) {
                        callback.onResult(false, aidListResponse.getMsg() + "(" + aidListResponse.getCode() + ")");
                    }
                    return true;
                }
                voices.addAll(aidList.getAids());
                Log.d("uploader", "onBindComplete: voice " + uploadResult);
            }
        }
        return false;
    }

    /**
     * Each non-1004 item requests its own ftype 1 token and is uploaded on its own. The loop stops
     * at the first failure, and the ids gathered so far stay in the list.
     */
    private boolean uploadImages(PidInfo pidInfo, ArrayList<String> images) {
        for (IMediaItem item : mediaItems) {
            // items of type 1004 are passed on by their url without uploading
            if (item.getType() == 1004) {
                images.add(item.getUrl());
            } else {
                String data = buildUploadParams(pidInfo.getPid(), 1);
                String httpToken = RemoteServiceProxy.getInstance(context).getRemoteService().httpStringRequest(CommunityUrls.apiHost + "/api/community/upload/get_token", data);
                Log.d("uploader", "onBindComplete: image token : " + httpToken);

                ApiResponse<UploadToken> response = ApiResponse.fromJson(httpToken, UploadToken.class);
                UploadToken uploadToken = response.getData();
                if (isNull(uploadToken)) {
                    if (callback != null) {
                        callback.onResult(false, response.getMsg() + "(" + response.getCode() + ")");
                    }
                    return true;
                }
                // An item with an empty id gives an empty file list, so the upload is sent without
                // a file.
                List<String> fileList = buildFileList(item);
                String postToken = TokenRequest.tokenToJson(uploadToken.getToken());
                String uploadResult = RemoteServiceProxy.getInstance(context).getRemoteService().httpFileUploadRequest(uploadToken.getUploadUrl() + "?token=" + uploadToken.getToken(), postToken, fileList);
                Log.d("uploader", "onBindComplete: image upload : " + uploadResult);
                ApiResponse<AidList> aidListResponse = ApiResponse.fromJson(uploadResult, AidList.class);
                AidList aidList = aidListResponse.getData();
                if (isNull(aidList)) {
                    if (callback != null) {
                        callback.onResult(false, aidListResponse.getMsg() + "(" + aidListResponse.getCode() + ")");
                    }
                    return true;
                }
                images.addAll(aidList.getAids());
            }
        }
        return false;
    }

    private String buildUploadParams(String pid, int fileType) {
        return buildMediaParams(pid, fileType, "", "");
    }

    /**
     * btype is 1 here, while CommentUploader sends 2. The title and length go out as content and
     * duration.
     */
    private String buildMediaParams(String pid, int fileType, String title, String length) {
        Map<String, Object> data = new HashMap<>();
        data.put("bid", pid);
        data.put("btype", 1);
        data.put("ftype", fileType);
        data.put("content", title);
        data.put("duration", length);
        return JsonUtils.toJson(data);
    }

    private List<String> buildFileList(IMediaItem item) {
        List<String> files = new ArrayList<>();
        if (item != null && !TextUtils.isEmpty(item.getId())) {
            files.add(buildFileParams(item));
        }
        return files;
    }

    /**
     * The item id is sent as the local file path, and every part is named files.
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
     * The extension is the MIME subtype, so audio/mpeg gives the current millisecond count plus
     * .mpeg. A MIME type without a slash is used whole.
     */
    private String buildFileName(String mime) {
        return System.currentTimeMillis() + "." + mime.substring(mime.lastIndexOf("/") + 1, mime.length());
    }

    /**
     * Called from the worker thread, not from the thread that called start.
     */
    public interface UploadCallback {
        void onResult(boolean isSuccess, String message);
    }

    private boolean isReady() {
        return true;
    }

}
