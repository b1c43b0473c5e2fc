/*
 * Process-wide holder for whether the user may post. requestPost fetches the status URL on a
 * background task and stores success (status 1) and the server message, but only when the response
 * parses with code 0 and carries data. Until then, and after any failed request, the earlier
 * values stay and isSuccess reads false.
 */
package com.tencent.qqpinyin.home.module;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.home.net.ApiResponse;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.home.net.StatusResponse;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.task.TaskExecutor;

public class PostManager {
    /**
     * volatile so that a value written on the background thread is seen by callers on other
     * threads.
     */
    private volatile boolean success = false;
    private static PostManager instance = new PostManager();
    private String message;

    private PostManager() {
    }

    public static PostManager getInstance() {
        return instance;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        if(TextUtils.isEmpty(message)) {
            // Falls back to a fixed message when the server has sent none.
            return "无法创建帖子";
        }
        return message;
    }

    public void requestPost(final Context context) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String result = RemoteServiceProxy.getInstance(context).getRemoteService().httpStringRequest(CommunityUrls.blacklistStatusUrl, null);
                ApiResponse<StatusResponse> r = ApiResponse.fromJson(result, StatusResponse.class);
                // An unparseable response leaves the stored values unchanged.
                if (r == null) {
                    return;
                }
                StatusResponse response = r.getData();
                // A non-zero code or missing data is ignored too, so only a valid reply can change
                // success.
                if (r.getCode() == 0 && response != null) {
                    success = response.getStatus() == 1;
                    message = r.getMsg();
                }
            }
        });
    }
}
