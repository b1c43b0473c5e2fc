/*
 * Keeps this text field from opening any floating text menu. One action-mode callback that refuses
 * every mode is set for both selection and insertion. A long-click listener takes every long press
 * and pastes the clipboard at the cursor only while paste is enabled.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText for the keyboard's own panels, where no floating text menu can be shown: selecting
 * or long-pressing opens no menu. With paste enabled, a long press pastes the clipboard at the
 * cursor instead.
 */
public class NoMenuEditText extends EditText {

    private boolean pasteEnable;

    private final ActionMode.Callback noMenu = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false cancels the action mode before any menu is built, so no toolbar
            // appears.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    public NoMenuEditText(Context context) {
        super(context);
        init();
    }

    public NoMenuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoMenuEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setCustomSelectionActionModeCallback(noMenu);
        setCustomInsertionActionModeCallback(noMenu);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (pasteEnable) {
                    onTextContextMenuItem(android.R.id.paste);
                }
                // True marks the long press as handled even when paste is off, so TextView starts
                // no selection of its own.
                return true;
            }
        });
    }

    public void setPasteEnable(boolean enable) {
        pasteEnable = enable;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // False turns off the suggestion popup for misspelled or corrected words.
        return false;
    }
}
