package com.tencent.qqpinyin.skinstore.activity;

import android.content.Context;
import android.content.Intent;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;

public class HomeRouter {

    public static void navigateHomeTab(Context context, int tabIndex) {
        // Tab index 3 selects "bubble_list" and any other index, e.g. 0, selects "skin_store";
        // here key_index is fixed at 1 and the caller's index travels as "position".
        String to = tabIndex == 3 ? "bubble_list" : "skin_store";
        RouterBus.getInstance()
                .build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", 1)
                .with("key_to", StringHelper.trimOrEmpty(to))
                .with("position", tabIndex)
                .navigation(context);
    }

    public static void openHome(Context context, int tabIndex) {
        // Defaults: empty target and param, position -1, not launched from the launcher.
        navigateHomeWithParams(context, tabIndex, "", -1, false, "");
    }

    public static void openHomeFromLauncher(Context context, int tabIndex, boolean isFromLauncher) {
        navigateHomeWithParams(context, tabIndex, "", -1, isFromLauncher, "");
    }

    /**
     * Both string arguments go through StringHelper.trimOrEmpty before being attached, unlike the
     * int and boolean extras.
     */
    public static void navigateHomeWithParams(Context context, int tabIndex, String to, int position, boolean fromLauncher, String param) {
        RouterBus.getInstance()
                .build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", tabIndex)
                .with("key_to", StringHelper.trimOrEmpty(to))
                .with("position", position)
                .with("param", StringHelper.trimOrEmpty(param))
                .with("is_from_laucher", fromLauncher)
                .navigation(context);
    }

}
