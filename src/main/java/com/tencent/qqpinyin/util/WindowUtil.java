/*
 * Wraps PopupWindow and Dialog show and dismiss calls so that any exception they raise is
 * swallowed instead of reaching the caller.
 */
package com.tencent.qqpinyin.util;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

public class WindowUtil {

    public static void showPopupSafely(PopupWindow window, View anchor,
                                       int gravity, int x, int y) {
        try {
            // A null anchor, or one with no window token because it is not attached yet, skips the
            // show, since showing against a view without a token fails.
            if (anchor == null || anchor.getWindowToken() == null) return;
            window.showAtLocation(anchor, gravity, x, y);
        } catch (Exception e) {

        }
    }

    public static void dismissPopupSafely(PopupWindow window) {
        try {
            // The dismiss is skipped for a null window or one that is not showing.
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        } catch (Exception e) {
        }

    }

    public static void dismissDialogSafely(Dialog dialog) {
        try {
            // There is no null check here, so a null dialog's NullPointerException is caught along
            // with other exceptions.
            dialog.dismiss();
        } catch (Exception e) {

        }
    }
}
