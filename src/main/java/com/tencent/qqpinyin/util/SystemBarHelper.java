package com.tencent.qqpinyin.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * System bar colours and insets: the keyboard window's navigation bar takes a panel's colour while
 * the panel shows and gets its own colour back afterwards; screens can have their root view laid
 * out clear of the system bars.
 */
public class SystemBarHelper {

    private static Integer savedNavigationBarColor;

    /** Colours the keyboard window's navigation bar, remembering the colour it had. */
    public static void setNavigationBarColor(SkinComponents host, int color) {
        Window window = keyboardWindow(host);
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (savedNavigationBarColor == null) {
            savedNavigationBarColor = window.getNavigationBarColor();
        }
        window.setNavigationBarColor(color);
    }

    /** Gives the keyboard window's navigation bar back the colour it had before. */
    public static void resetNavigationBarColor(SkinComponents host) {
        Window window = keyboardWindow(host);
        if (window == null || savedNavigationBarColor == null
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.setNavigationBarColor(savedNavigationBarColor);
        savedNavigationBarColor = null;
    }

    /** Lays the view out inside the system bars rather than under them. */
    public static void fitRootView(View root) {
        if (root == null) {
            return;
        }
        root.setFitsSystemWindows(true);
        root.requestApplyInsets();
    }

    private static Window keyboardWindow(SkinComponents host) {
        if (host == null) {
            return null;
        }
        Context context = host.getContext();
        while (context instanceof ContextWrapper && !(context instanceof InputMethodService)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof InputMethodService && ((InputMethodService) context).getWindow() != null) {
            return ((InputMethodService) context).getWindow().getWindow();
        }
        return null;
    }
}
