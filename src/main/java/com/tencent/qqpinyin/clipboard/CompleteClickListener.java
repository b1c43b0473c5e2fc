/*
 * Validates the edited text on tap and, when it passes, hands an edited copy of the dialog's item
 * to the callback; the dialog stays open.
 */
package com.tencent.qqpinyin.clipboard;

import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.ThrottledToast;

final class CompleteClickListener implements View.OnClickListener {
    final ClipEditDialog dialog;

    CompleteClickListener(ClipEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // Nothing happens if the edit field has not been found yet.
        if (dialog.editText == null) {
            return;
        }

        String content = dialog.editText.getText().toString();
        boolean isBlank = ClipEditDialog.isBlank(content);
        // Blank text, like text rejected by hasInvalidXmlChar below, shows a throttled toast and
        // keeps the edit view open.
        if (isBlank) {
            ThrottledToast.showThrottled(dialog.context, R.string.upload_enterOrspace_content,
                    Toast.LENGTH_LONG);
            return;
        }

        if (FullScreenLocalClipFragment.hasInvalidXmlChar(content)) {
            ThrottledToast.showThrottled(dialog.context, R.string.upload_emoji_content,
                    Toast.LENGTH_LONG);
            return;
        }

        // A fresh copy leaves the original item unchanged, and originalContent records the text
        // from before this edit.
        dialog.editedItem = new ClipItem();
        ClipItem.copyFrom(dialog.item, dialog.editedItem);
        dialog.editedItem.originalContent = dialog.item.content;
        dialog.editedItem.content = dialog.editText.getText().toString();
        if (dialog.callback != null) {
            dialog.callback.onUpdateConfirmed(dialog.editedItem);
        }
    }
}
