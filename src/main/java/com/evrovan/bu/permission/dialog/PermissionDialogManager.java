package com.evrovan.bu.permission.dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the permission dialogs that were opened, so a new one can close the earlier ones and only
 * one shows at a time.
 */
public class PermissionDialogManager {

    private static final PermissionDialogManager INSTANCE = new PermissionDialogManager();

    private final List<WeakReference<PermissionDialog>> dialogs = new ArrayList<>();

    private PermissionDialogManager() {
    }

    public static PermissionDialogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(PermissionDialog dialog) {
        dialogs.add(new WeakReference<>(dialog));
    }

    /** Dismisses every kept dialog that still shows, then forgets them all. */
    public void clear() {
        List<WeakReference<PermissionDialog>> open;
        synchronized (this) {
            open = new ArrayList<>(dialogs);
            dialogs.clear();
        }
        for (WeakReference<PermissionDialog> ref : open) {
            PermissionDialog dialog = ref.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
