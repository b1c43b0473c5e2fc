package com.evrovan.base.permission.jump;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.evrovan.base.permission.source.PermissionSource;

/**
 * Jumps to the system page where the app may be allowed to draw over other apps; the overlay
 * permission (request mode 1) cannot be granted through a runtime request.
 */
public class RationaleJumper {

    private final PermissionSource source;

    public RationaleJumper(PermissionSource source) {
        this.source = source;
    }

    public void start() {
        String packageName = source.getContext().getPackageName();
        source.startActivity2(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName)));
    }
}
