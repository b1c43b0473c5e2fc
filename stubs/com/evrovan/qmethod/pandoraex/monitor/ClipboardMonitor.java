// Stand-in for the privacy monitor's clipboard wrappers: each makes the ClipboardManager call it
// names and hands the result on.
package com.evrovan.qmethod.pandoraex.monitor;

import android.content.ClipData;
import android.content.ClipboardManager;

public class ClipboardMonitor {

    public static ClipData getPrimaryClip(ClipboardManager cm) {
        return cm.getPrimaryClip();
    }

    public static void setPrimaryClip(ClipboardManager cm, ClipData clip) {
        cm.setPrimaryClip(clip);
    }

    public static void addPrimaryClipChangedListener(ClipboardManager cm, ClipboardManager.OnPrimaryClipChangedListener listener) {
        cm.addPrimaryClipChangedListener(listener);
    }

    public static void removePrimaryClipChangedListener(ClipboardManager cm, ClipboardManager.OnPrimaryClipChangedListener listener) {
        cm.removePrimaryClipChangedListener(listener);
    }
}
