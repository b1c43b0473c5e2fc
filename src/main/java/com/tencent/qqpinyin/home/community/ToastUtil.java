/*
 * Shows long-duration toasts centred on screen, built by the app-wide toast helper in
 * com.tencent.qqpinyin.util, and converts dp to pixels.
 */
package com.tencent.qqpinyin.home.community;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.Toast;
import com.tencent.qqpinyin.R;


/**
 * 首页相关的居中 Toast 工具。
 */
public class ToastUtil {

    /**
     * 显示带自定义 Toast 布局的提示（位于屏幕居中）。
     */
    private static void showToastWithLayout(Context ctx, String text, int layoutRes) {
        // The helper shares this class's simple name, hence the fully qualified call.
        Toast toast = com.tencent.qqpinyin.util.ToastUtil.makeLayoutToast(ctx, text, Toast.LENGTH_LONG, layoutRes);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(Context ctx, String text, int iconRes) {
        Toast toast = com.tencent.qqpinyin.util.ToastUtil.makeToast(ctx, text, Toast.LENGTH_LONG, iconRes);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // ── 工具方法 ─────────────────────────────────────────────────────

    /** 将 dp 值转换为 px */
    public static int dpToPx(int dp) {
        // Uses the system display density and truncates: 10 dp at density 2.75 gives 27.5,
        // returned as 27.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // ── 业务快捷方法 ──────────────────────────────────────────────────

    /** 发送失败提示 */
    public static void showFailToast(Context ctx, String text) {
        // Uses the send-failure layout in place of an icon.
        showToastWithLayout(ctx, text, R.layout.home_send_fail_layout);
    }
}
