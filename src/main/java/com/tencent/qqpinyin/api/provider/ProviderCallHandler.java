/*
 * Runs the provider's call() methods, picking an action by method name. "set_toolbar_red_dot" sets
 * a toolbar item's red-dot flag from the bundle's "id" and "value". The two privacy methods act
 * only when isUpgradeVersion finds a stored earlier version. The returned Bundle is always new and
 * empty, and unknown names do nothing.
 */
package com.tencent.qqpinyin.api.provider;

import android.os.Bundle;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

public class ProviderCallHandler {

    public static Bundle handleCall(String methodName, String arg, Bundle bundle){
        Bundle result = new Bundle();
        if ("set_toolbar_red_dot".equals(methodName)) {
            // The bundle must be non-null here. Missing "id" or "value" entries read as 0 and
            // false.
            int toolbarItem = bundle.getInt("id");
            boolean value = bundle.getBoolean("value");
            SettingsManager.getInstance().setToolbarRedDot(
                    toolbarItem, value);
        }else if ("update_privacy_info".equals(methodName)) {
            if(isUpgradeVersion()){
                PrivacyStateUtils.resetPrivacyState(QQPYInputMethodApplication.getApplictionContext());
            }
        }else if ("update_privacy_info_new".equals(methodName)) {
            if(isUpgradeVersion()){
                PrivacyStateUtils.saveOldUserUpgrade(QQPYInputMethodApplication.getApplictionContext(),true);
            }
        }
        return result;
    }

    // true for users upgraded from a version before 6071, or from 6071 with a sub version set
    private static boolean isUpgradeVersion() {
        boolean isUpgrade = false;
        int versionCode = SettingsManager.getInstance().getSoftVersionNo();
        // Worked cases: stored version 6070 gives true, 6072 gives false, 0 (none stored) gives
        // false, and 6071 gives true only when the stored sub version is above 0.
        if (versionCode > 0 && versionCode < 6071) {
            isUpgrade = true;
        } else if (versionCode == 6071) {
            int subVersionCode = SettingsManager.getInstance().getUpgradeSubVersion();
            if (subVersionCode > 0 && subVersionCode > 0) {
                isUpgrade = true;
            }
        }
        return isUpgrade;
    }
}
