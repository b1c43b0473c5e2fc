/*
 * Shows a short toast whose text depends on the expression tab mode, and returns whether a note
 * was shown.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.thirdexp.ExpTabHelper;

/**
 * 气泡笔记模式
 */
public class BubbleNoteToast {

    /**
     * Returns false if the tab mode lookup throws or the mode is not 1, 2 or 3.
     */
    public static boolean showNoteToast(Context context) {
        int tabMode;
        try {
            tabMode = ExpTabHelper.getTabMode();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
            if (tabMode == 1) {
                Toast.makeText(context, R.string.bubble_func_open_note_1, Toast.LENGTH_SHORT).show();
            } else if (tabMode == 2) {
                Toast.makeText(context, R.string.bubble_func_open_note_2, Toast.LENGTH_SHORT).show();
            } else if (tabMode == 3) {
                Toast.makeText(context, R.string.bubble_func_open_note_3, Toast.LENGTH_SHORT).show();
            } else {
                return false;
            }
        } catch (Resources.NotFoundException e) {
            // A missing string resource is only logged and still counts as shown, so true is
            // returned.
            e.printStackTrace();
        }
        return true;
    }
}
