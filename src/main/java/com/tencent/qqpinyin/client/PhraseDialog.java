/*
 * Dialog that sizes its window from the display before it is created: 95% of the width, and 30% of
 * the height in delete mode or 42% otherwise, with landscape always getting 55%.
 */
package com.tencent.qqpinyin.client;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

public class PhraseDialog extends Dialog {
    private Context context;
    /**
     * Stored only for callers through the getter and setter; nothing in this class reads it.
     */
    private int mSingleChoice = 0;
    private boolean mIsDelete  = false;

    public PhraseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PhraseDialog(Context context, int theme, boolean isDelete) {
        super(context, theme);
        this.context = context;
        mIsDelete = isDelete;
    }

    public int getSingleChoice () {
        return mSingleChoice;
    }

    public void setSingleChoice (int choice) {
        mSingleChoice = choice;
    }

    protected void onCreate(Bundle savedInstanceState) {
        Display dm = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        // Example on a 1920 px tall display: 0.30 gives 576, and 0.42 gives 806.4, truncated to
        // 806.
        if (mIsDelete) {
            params.height = (int) (dm.getHeight() * 0.30);
        } else {
            params.height = (int) (dm.getHeight() * 0.42);
        }
        // Landscape overrides either portrait value; a 1080 px tall display gives 594.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = (int) (dm.getHeight() * 0.55);
        }
        params.width = (int) (dm.getWidth() * 0.95);

        // The attributes are applied before super.onCreate builds the dialog.
        getWindow().setAttributes(params);
        super.onCreate(savedInstanceState);
    }
}
