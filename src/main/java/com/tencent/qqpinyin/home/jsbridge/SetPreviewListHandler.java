/*
 * Passes a list sent by the page, under the name setPreviewList, to the app as a PagedList event
 * on EventBus. The task answers error when the parsed data has no list, and answers ok after
 * posting it. Empty data returns with no answer at all.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.PagedList;
import com.tencent.qqpinyin.home.model.ValueWrapper;

import org.greenrobot.eventbus.EventBus;

public class SetPreviewListHandler extends JsHandler {

    private Context context;

    public SetPreviewListHandler(Context context){
        this.context = context;
    }

    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new SetPreviewListTask(context, data, callback);
    }

    @Override
    public String getName() {
        return "setPreviewList";
    }

    public static class SetPreviewListTask extends JsTask {

        private Context context;

        public SetPreviewListTask(Context context, String data, JsCallback callback) {
            super("setPreviewList", data, callback);
            this.context = context;
        }
        @Override
        public void handle(String data) {
            // Empty data ends the call here, so the page gets no answer.
            if(TextUtils.isEmpty(data)) {
                return;
            }
            PagedList pagedList = PagedList.fromJson(data);
            // A null list is refused with error, and nothing is posted.
            if(pagedList.getDataList() == null) {
                DataEnvelope<ValueWrapper<String>> respData = new DataEnvelope<>(new ValueWrapper("error"));
                respond(respData.toJson());
                return;
            }
            // Posted before answering, so subscribers using EventBus's default posting thread mode
            // have already run by the time ok is sent.
            EventBus.getDefault().post(pagedList);
            DataEnvelope<ValueWrapper<String>> respData = new DataEnvelope<>(new ValueWrapper("ok"));
            respond(respData.toJson());
        }
    }

}
