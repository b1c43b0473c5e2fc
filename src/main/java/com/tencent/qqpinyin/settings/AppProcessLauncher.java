/*
 * Starts the background task service with a single task per call. Each public helper packs its
 * arguments into a Bundle under shared keys, then passes it to startTask. startTask adds the task
 * type and starts AppProcessService, whose onStartCommand switches on that type and reads the same
 * keys back. The key strings and type numbers are therefore a contract between the two classes and
 * must change together. Errors from starting or stopping the service are printed and swallowed, so
 * callers never see them.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AppProcessLauncher {

    /**
     * Intent extra key for the task number. The service reads it with a default of 0, and 0
     * matches no task, so an intent without it does nothing.
     */
    public static final String TASK_TYPE = "task_type";
    public static final String TASK_EXTRA_ID = "id";
    public static final String TASK_EXTRA_NAME = "name";
    public static final String TASK_EXTRA_PINGBACK_KEY = "pingback_key";
    /**
     * Task numbers the service switches on. Each must stay distinct and nonzero, because 0 is what
     * the service sees when the extra is absent.
     */
    public static final int TASK_REPORT_APP_OPEN = 1;
    public static final int TASK_LOG_INSTALL = 2;
    public static final int TASK_SYNC_QUICK_PHRASES = 3;
    public static final int TASK_REFRESH_SKIN_STORE = 4;
    public static final int TASK_REPORT_SKIN_EXPOSURE = 5;
    public static final int TASK_REPORT_SKIN_CLICK = 6;
    public static final int TASK_OPEN_KEYBOARD_SETTINGS = 7;
    public static final int TASK_REPORT_SKIN_INSTALL_START = 8;
    public static final int TASK_REPORT_SKIN_INSTALL_COMPLETE = 9;
    public static final int TASK_REPORT_SKIN_TAG = 10;
    public static final int TASK_LAUNCH_KEYBOARD_SKIN = 11;
    public static final int TASK_UPDATE_SKIN_STORAGE = 12;
    public static final int TASK_REPORT_TERTIARY_FINISHED = 13;
    public static final int TASK_UPDATE_USER_PROFILE = 14;
    public static final int TASK_LOG_ONCE = 15;

    public static void reportAppOpen(Context context) {
        Bundle bundle = new Bundle();
        startTask(context, TASK_REPORT_APP_OPEN, bundle);
    }

    public static void syncQuickPhrases(Context context) {
        Bundle bundle = new Bundle();
        startTask(context, TASK_SYNC_QUICK_PHRASES, bundle);
    }

    public static void refreshSkinStore(Context context) {
        Bundle bundle = new Bundle();
        startTask(context, TASK_REFRESH_SKIN_STORE, bundle);
    }

    /**
     * The service ignores this report when billboardId is null or empty.
     */
    public static void reportSkinExposure(Context context, String billboardId, String backendTag) {
        Bundle bundle = new Bundle();
        bundle.putString(TASK_EXTRA_ID, billboardId);
        bundle.putString(TASK_EXTRA_NAME, backendTag);
        startTask(context, TASK_REPORT_SKIN_EXPOSURE, bundle);
    }

    /**
     * Unlike the exposure report, the service passes these values on without an empty check, so
     * null ids reach the statistics call.
     */
    public static void reportSkinClick(Context context, String billboardId, String backendTag) {
        Bundle bundle = new Bundle();
        bundle.putString(TASK_EXTRA_ID, billboardId);
        bundle.putString(TASK_EXTRA_NAME, backendTag);
        startTask(context, TASK_REPORT_SKIN_CLICK, bundle);
    }

    /**
     * The literal key "packageName" must match the literal the service reads for both
     * install-start and install-complete.
     */
    public static void reportSkinInstallStart(Context context, String skinId, String needInputVersion, String targetPackageName) {
        Bundle bundle = new Bundle();
        bundle.putString(TASK_EXTRA_ID, skinId);
        bundle.putString(TASK_EXTRA_NAME, needInputVersion);
        bundle.putString("packageName", targetPackageName);
        startTask(context, TASK_REPORT_SKIN_INSTALL_START, bundle);
    }

    public static void reportSkinInstallFinish(Context context, String skinId, String needInputVersion, String targetPackageName) {
        Bundle bundle = new Bundle();
        bundle.putString(TASK_EXTRA_ID, skinId);
        bundle.putString(TASK_EXTRA_NAME, needInputVersion);
        bundle.putString("packageName", targetPackageName);
        startTask(context, TASK_REPORT_SKIN_INSTALL_COMPLETE, bundle);
    }

    public static void openKeyboardSkin(Context context) {
        Bundle bundle = new Bundle();
        startTask(context, TASK_LAUNCH_KEYBOARD_SKIN, bundle);
    }

    /**
     * The service saves the user's skins only when at least one of the two flags is true.
     */
    public static void updateUserProfile(Context context, boolean isNameEdit, boolean isPortraitEdit) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_name_edit", isNameEdit);
        bundle.putBoolean("is_portrait_edit", isPortraitEdit);
        startTask(context, TASK_UPDATE_USER_PROFILE, bundle);
    }

    /**
     * 拉取DIY素材数据
     *
     * @param context 上下文环境
     * @param notify  拉取完成后是否发送跳转皮肤DIY的广播
     */
    public static void notifySkinUpdate(Context context, boolean notify) {
        Bundle bundle = new Bundle();
        // Key "isNotify" is read by the service, with false as its default.
        bundle.putBoolean("isNotify", notify);
        startTask(context, TASK_UPDATE_SKIN_STORAGE, bundle);
    }

    /**
     * The service skips this report when tagId is null or empty.
     */
    public static void reportSkinTag(Context context, String tagId, String tagName) {
        Bundle bundle = new Bundle();
        bundle.putString(TASK_EXTRA_ID, tagId);
        bundle.putString(TASK_EXTRA_NAME, tagName);
        startTask(context, TASK_REPORT_SKIN_TAG, bundle);
    }

    /**
     * A null bundle is allowed and just adds no extras. The task type is put after the bundle, so
     * a TASK_TYPE entry inside the bundle is overwritten. Any exception from startService, such as
     * the platform refusing a background start, is printed and the task is dropped.
     */
    public static void startTask(Context context, int taskType, Bundle bundle) {
        try {
            Intent intent = new Intent(context, AppProcessService.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.putExtra(TASK_TYPE, taskType);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the service by class. Any exception is printed and ignored.
     */
    public static void stopService(Context context) {
        try {
            Intent intent = new Intent(context, AppProcessService.class);
            context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
