/*
 * Answers getMineMarginTop with two pixel offsets for the page layout, computed by
 * AutoLayoutScaler from design widths of 280 and 303. The answer is a bare JSON object with keys
 * marginTop and loaddingMarginTop, not wrapped in a DataEnvelope like the other handlers' answers,
 * and the call's data is ignored.
 */
package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;

import org.json.JSONException;
import org.json.JSONObject;

public class MineMarginTopHandler extends JsHandler {

    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new MineMarginTopTask(data, callback);
    }

    @Override
    public String getName() {
        return "getMineMarginTop";
    }

    public static class MineMarginTopTask extends JsTask {

        public MineMarginTopTask(String data, JsCallback callback) {
            super("getMineMarginTop", data, callback);
        }

        @Override
        public void handle(String s) {

            JSONObject jsonObject = new JSONObject();
            // If put throws, the object sent holds only the keys added before the failure.
            try {
                int marginTop = AutoLayoutScaler.scaleWidth(280.0F);
                int loaddingMarginTop = AutoLayoutScaler.scaleWidth(303.0F);
                jsonObject.put("marginTop", marginTop);
                jsonObject.put("loaddingMarginTop", loaddingMarginTop);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            respond(jsonObject.toString());
        }
    }
}
