package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.home.model.ActionInfo;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;

import org.greenrobot.eventbus.EventBus;

public class JsPopupActionWindow extends JsCallFactory {
    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsPopupActionWindowCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "popupActionWindow";
    }

    public static class JsPopupActionWindowCall extends JsCall {

        public JsPopupActionWindowCall(String name, JsFunction jsFunction) {
            super("popupActionWindow", name, jsFunction);
        }

        @Override
        public void onCall(String params) {
            ActionInfo actionInfo = ActionInfo.fromJson(params);
            actionInfo.setCallback(this);
            EventBus.getDefault().post(actionInfo);
        }
    }
}
