/*
 * Answers the page's jsLogin call with whether the user is logged in, and starts a login when not.
 * The handler makes one JsLoginTask per call. The task reads an optional token from the data, then
 * either answers true at once when AccountApi reports a login, or asks RemoteServiceProxy to log
 * in and answers from the login callback. Each answer carries the token the page sent.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface.LoginCallbackStub;
import com.tencent.qqpinyin.home.model.BaseModel;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;

public class JsLoginHandler extends JsHandler{

    private Context context;

    public JsLoginHandler(Context context) {
        this.context = context;
    }

    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new JsLoginTask(context, data, callback);
    }

    @Override
    public String getName() {
        return "jsLogin";
    }

    public static class JsLoginTask extends JsTask {
        private Context context;
        public JsLoginTask(Context context, String data, JsCallback callback) {
            super("jsLogin", data, callback);
            this.context = context;
        }

        @Override
        public void handle(String data) {
            // Stays empty when data is empty. A null token from the parsed model is appended as
            // the text null, per StringBuilder rules.
            StringBuilder token = new StringBuilder();
            if(!TextUtils.isEmpty(data)) {
                BaseModel baseInfo = JsonUtils.fromJsonOrNew(data, BaseModel.class);
                token.append(baseInfo.getToken());
            }

            // Built before the login check but used only when a login is started. Success answers
            // true and any error answers false; the error code and message are not passed to the
            // page.
            LoginCallbackStub stub = new LoginCallbackStub() {
                @Override
                public void onSuccess() throws RemoteException {
                    DataEnvelope<ValueWrapper<Boolean>> respData = new DataEnvelope<>(new ValueWrapper(true));
                    respData.setToken(token.toString());
                    respond(respData.toJson());
                }

                @Override
                public void onError(int errorCode, String message) throws RemoteException {
                    DataEnvelope<ValueWrapper<Boolean>> respData = new DataEnvelope<>(new ValueWrapper(false));
                    respData.setToken(token.toString());
                    respond(respData.toJson());
                }
            };

            // Already logged in: answers true without touching the remote service.
            if(AccountApi.Holder.getInstance(context).isLogin()) {
                DataEnvelope<ValueWrapper<Boolean>> respData = new DataEnvelope<>(new ValueWrapper(true));
                respData.setToken(token.toString());
                respond(respData.toJson());
            } else {
                // The answer arrives later through stub's onSuccess or onError.
                RemoteServiceProxy.getInstance(context).login(context, stub, false);
            }
        }
    }


}
