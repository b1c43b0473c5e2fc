package com.evrovan.base.permission.source;

import android.content.Context;
import android.content.Intent;

/**
 * Abstracts where a request comes from: its context, how it launches activities, and its rationale
 * check.
 */
public interface PermissionSource {

    Context getContext();

    void startActivity2(Intent intent);

    boolean shouldShowRationale(String permission);
}
