/*
 * Forwards a popup-action request. The params become an ActionInfo that carries this task as its
 * callback, and the ActionInfo is posted on the default EventBus. No reply is sent here, so the
 * page hears back only if a subscriber uses that callback.
 */
package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.home.model.ActionInfo;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

import org.greenrobot.eventbus.EventBus;

public class JsPopupActionWindow extends JsHandler {
    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsPopupActionWindowCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "popupActionWindow";
    }

    public static class JsPopupActionWindowCall extends JsTask {

        public JsPopupActionWindowCall(String name, JsCallback jsFunction) {
            super("popupActionWindow", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            ActionInfo actionInfo = ActionInfo.fromJson(params);
            // The callback must be attached before posting, because subscribers can run inside
            // post.
            actionInfo.setCallback(this);
            EventBus.getDefault().post(actionInfo);
        }
    }
}
