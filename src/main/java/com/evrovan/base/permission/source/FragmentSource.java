/*
 * PermissionSource for a support-library Fragment that uses its host activity for the context and
 * for launches.
 */
package com.evrovan.base.permission.source;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class FragmentSource implements PermissionSource {
    private Fragment fragment;

    public FragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // Null while the fragment is not attached to an activity.
        return fragment.getActivity();
    }

    @Override
    public void startActivity2(Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With a detached fragment the null activity throws here, the exception is swallowed,
            // and nothing launches.
            fragment.getActivity().getApplication().startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // Unlike the other sources, there is no API-level check here before delegating.
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
