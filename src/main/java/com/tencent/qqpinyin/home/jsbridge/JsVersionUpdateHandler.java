/*
 * Answers jsVersionUpdate by showing a dialog, attached to the calling WebView's window, that
 * tells the user the app version is too old. The task answers ok right away without waiting for
 * the user's choice, and shows nothing when no WebView is attached. Confirming dismisses the
 * dialog and opens the settings screen through RouterBus with request set to update; cancelling
 * only dismisses it.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;

/**
 * 版本检测更新
 */
public class JsVersionUpdateHandler extends JsHandler {
    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new JsVersionUpdateTask(data, callback);
    }

    @Override
    public String getName() {
        return "jsVersionUpdate";
    }

    public static class JsVersionUpdateTask extends JsTask {
        public JsVersionUpdateTask(String data, JsCallback callback) {
            super("jsVersionUpdate", data, callback);
        }

        @Override
        public void handle(String data) {
            // The WebView's context is used so the dialog can attach to the window that holds the
            // page.
            if (getWebView() != null) {
                showUpdateDialog(getWebView().getContext());
            }
            DataEnvelope<ValueWrapper<String>> respData = new DataEnvelope<>(new ValueWrapper("ok"));
            respond(respData.toJson());
        }

        /**
         * A null context returns without showing anything. The dialog uses ExpTagAlertDialogStyle
         * through a ContextThemeWrapper, which also serves as the navigation context for the
         * settings screen.
         */
        public void showUpdateDialog(final Context context) {
            if (context == null) return;
            final ContextThemeWrapper themedContext = new ContextThemeWrapper(
                    context, R.style.ExpTagAlertDialogStyle);
            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            builder.setTitle("版本升级提示");
            builder.setMessage("当前版本过低，升级至最新版本，即可使用此功能呦！");
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissed before navigating, so the dialog does not stay over the
                            // settings screen.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            RouterBus.getInstance()
                                    .build("app://SettingsActivity")
                                    .with("request", "update")
                                    .navigation(themedContext);
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
            // Any exception while building or showing, such as a missing WebView or a bad window
            // token, is caught and printed. The ok answer is unaffected because handle sends it
            // after this method returns.
            try {
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                // 255 * 0.5 is 127.5, which the cast truncates to 127.
                dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL,
                        (int) (255 * 0.5));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // The attached-dialog type plus the WebView's window token ties the dialog to that
                // window. The token comes from getWebView, which handle checked for null.
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                params.dimAmount = (float) 0.5;
                params.token = getWebView().getWindowToken();
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // The window stays focusable, so this flag makes it act as not needing the soft
                // input method and lets it sit above a shown keyboard.
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
