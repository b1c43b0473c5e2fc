/*
 * Lets page script make an HTTP request through the app's remote service and get the reply back as
 * JSON. The handler creates one JsHttpRequestTask per call under the name jsHttpRequest. The task
 * parses the request, runs it on TaskExecutor off the calling thread and responds from there. An
 * unparsable request, an empty reply or a non-JSON reply gets an error envelope; otherwise the
 * reply JSON goes back tagged with the request's token.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.RequestInfo;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.task.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class JsHttpRequestHandler extends JsHandler {

    /**
     * Handed to each task, which uses it to reach RemoteServiceProxy.
     */
    Context context;

    public JsHttpRequestHandler(Context context){
        this.context = context;
    }

    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new JsHttpRequestTask(data, callback, context);
    }

    @Override
    public String getName() {
        return "jsHttpRequest";
    }


    public static class JsHttpRequestTask extends JsTask {

        private Context context;

        public JsHttpRequestTask(String data, JsCallback callback, Context context) {
            super("jsHttpRequest", data, callback);
            this.context = context;
        }
        @Override
        public void handle(String data) {
            // A null result means the data could not be turned into a request, and the page gets
            // the error text instead of a request being sent.
            RequestInfo requestInfo = RequestInfo.fromJson(data);
            if(requestInfo == null) {
                DataEnvelope<ValueWrapper<String>> respData = new DataEnvelope<>(new ValueWrapper("param cannot be null"));
                respond(respData.toJson());
            } else {
                runHttpRequest(requestInfo);
            }
        }

        /**
         * The blocking request runs on TaskExecutor, and respond is then called from that worker
         * thread, not from handle's thread.
         */
        private void runHttpRequest(final RequestInfo request) {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String responseString = RemoteServiceProxy.getInstance(context).getRemoteService()
                            .httpStringRequest(request.getUrl(), request.getData(), request.getMethod());
                    // A null body and an empty body both count as no data.
                    if(TextUtils.isEmpty(responseString)) {
                        DataEnvelope<ValueWrapper<String>> respData = new DataEnvelope<>(new ValueWrapper("no data return"));
                        respond(respData.toJson());
                        return;
                    }
                    try {
                        // Parsing comes first, so a body that is not a JSON object falls to the
                        // catch block and gets the same no data return message.
                        JSONObject jsonObject = new JSONObject(responseString);
                        // This is a substring search over the raw text, so the key anywhere in the
                        // body, even nested, keeps the body as it is and only adds the token.
                        // Example: {"a":1} has no such key and becomes
                        // {"token":t,"data":{"a":1},"statusCode":200}.
                        if (responseString.contains("statusCode")) {
                            jsonObject.put("token", request.getToken());
                            respond(jsonObject.toString());
                        } else {
                            JSONObject result = new JSONObject();
                            result.put("token", request.getToken());
                            result.put("data", jsonObject);
                            result.put("statusCode", 200);
                            respond(result.toString());
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        DataEnvelope<ValueWrapper<String>> respData = new DataEnvelope<>(new ValueWrapper("no data return"));
                        respond(respData.toJson());
                    }
                }
            });
        }

        /**
         * Returns true to match handle, which responds later from the worker thread.
         */
        @Override
        public boolean isAsync() {
            return true;
        }
    }
}
