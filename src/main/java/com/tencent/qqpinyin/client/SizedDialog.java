/*
 * Dialog with the PhraseDialog style whose window, in onCreate, is placed at (0,0) and sized from
 * the display. Width is always 95% of the display width. Height is 30% of the display height when
 * dual, otherwise 42%, and 55% in landscape.
 */
package com.tencent.qqpinyin.client;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.qqpinyin.R;

public final class SizedDialog extends Dialog {
    private Context context;
    private boolean dual;
    private int unusedIndex = 0;

    public SizedDialog(Context context2, boolean z) {
        super(context2, R.style.PhraseDialog);
        this.context = context2;
        this.dual = z;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        if (this.dual) {
            // A 1920 px tall display gives 576 px when dual and 806 px otherwise.
            attributes.height = (int) (((double) defaultDisplay.getHeight()) * 0.3d);
        } else {
            attributes.height = (int) (((double) defaultDisplay.getHeight()) * 0.42d);
        }
        // Orientation 2 is ORIENTATION_LANDSCAPE and overrides either portrait height.
        if (this.context.getResources().getConfiguration().orientation == 2) {
            attributes.height = (int) (((double) defaultDisplay.getHeight()) * 0.55d);
        }
        attributes.width = (int) (((double) defaultDisplay.getWidth()) * 0.95d);
        // Window attributes are applied before super.onCreate runs.
        getWindow().setAttributes(attributes);
        super.onCreate(bundle);
    }
}
