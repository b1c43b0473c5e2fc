/*
 * Reports which apps from a fixed list of sharing packages are installed. The task checks each
 * entry of SHARE_PACKAGES through PackageManager and responds with a JSON array of the installed
 * names, in list order. Params are ignored. When none are installed, an empty array is sent.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.common.view.JsonUtils;

import java.util.ArrayList;
import java.util.List;

// 获取已安装的分享渠道列表的 JS 方法。
//
// JS 方法名：getShareList()
//
// Android JsCall 调用名：getShareList
// 返回数据参考：["com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"]
//
public class JsGetShareList extends JsHandler {
    /**
     * Kept by the handler and passed into each task, because the PackageManager lookup needs it.
     */
    private Context context;

    public JsGetShareList(Context context) {
        this.context = context;
    }

    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsGetShareListCall(context, id, jsFunction);
    }

    @Override
    public String getName() {
        return "getShareList";
    }

    public static class JsGetShareListCall extends JsTask {

        // 要获取的分享渠道对应的包
        public static final String[] SHARE_PACKAGES = {
                "com.tencent.mm", // 微信
                "com.tencent.mobileqq", // QQ
                "com.sina.weibo" // 新浪微博
        };

        private Context context;

        public JsGetShareListCall(Context context, String name, JsCallback jsFunction) {
            super("getShareList", name, jsFunction);

            this.context = context;
        }

        @Override
        public void handle(String params) {
            // The list is built fresh on each call, so installs or removals between calls show up.
            List<String> packages = new ArrayList<>();

            for (String packageName : SHARE_PACKAGES) {
                // Example: if only the second package is present, the loop keeps one entry and the
                // page gets an array holding just that name.
                if (isInstalled(packageName, context)) {
                    packages.add(packageName);
                }
            }

            respond(JsonUtils.toJson(packages));
        }

        /**
         * A package counts as present when getApplicationInfo returns normally. Only
         * NameNotFoundException is mapped to false; any other exception propagates to the caller.
         */
        public boolean isInstalled(String packageName, Context context) {
            try {
                PackageManager pm = context.getPackageManager();
                // 0x2000 => PackageManager.GET_UNINSTALLED_PACKAGES
                pm.getApplicationInfo(packageName, 0x2000);
                return true;
            } catch (PackageManager.NameNotFoundException ex) {
                return false;
            }
        }
    }
}
