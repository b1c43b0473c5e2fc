package com.evrovan.base.permission.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.evrovan.base.permission.source.PermissionSource;

/**
 * Opens the app's page in the system settings, where a permission that the system no longer asks
 * for can be granted by hand.
 */
public class SettingGuide {

    private final PermissionSource source;

    public SettingGuide(PermissionSource source) {
        this.source = source;
    }

    public void start() {
        String packageName = source.getContext().getPackageName();
        source.startActivity2(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }
}
