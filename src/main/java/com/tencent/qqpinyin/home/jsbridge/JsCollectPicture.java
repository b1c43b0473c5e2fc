package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.exp.api.ExpInterface;
import com.tencent.qqpinyin.home.model.AidTokenRequest;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;

// 收藏图片的 JS 方法的 Android JsCall 调用名："jsCollectPicture"
//
// - 参数中取 aid
// - 返回：
//  - 参数为空：false
//  - 已收藏：true
//
public class JsCollectPicture extends JsCallFactory {
    private Context context;

    public JsCollectPicture(Context context) {
        this.context = context;
    }

    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsCollectPictureCall(context, id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsCollectPicture";
    }

    public static class JsCollectPictureCall extends JsCall {
        private Context context;

        public JsCollectPictureCall(Context context, String name, JsFunction jsFunction) {
            super("jsCollectPicture", name, jsFunction);
            this.context = context;
        }

        @Override
        public void onCall(String params) {
            if (!TextUtils.isEmpty(params)) {
                AidTokenRequest aidTokenRequest = AidTokenRequest.fromJson(params);
                ExpInterface.ExpInterfaceProvider.getInstance(context).collect(aidTokenRequest
                        .getAid());
                sendResponse(new DataEnvelope(new ValueWrapper(true)).toJson3());
            } else {
                sendResponse(new DataEnvelope(new ValueWrapper(false)).toJson3());
            }
        }
    }
}
