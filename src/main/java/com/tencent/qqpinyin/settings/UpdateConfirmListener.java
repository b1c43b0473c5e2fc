/*
 * Starts the dictionary download when the update dialog's confirm button is pressed, using the
 * owning UpdateCheckHandler's guid, version, anchor view and IM context.
 */
package com.tencent.qqpinyin.settings;

import android.content.DialogInterface;

final class UpdateConfirmListener implements android.content.DialogInterface.OnClickListener {
    final UpdateCheckHandler owner;

    UpdateConfirmListener(UpdateCheckHandler updateHandler) {
        this.owner = updateHandler;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.manager.downloadDict(owner.guid, owner.version, owner.anchorView,
                owner.imContext);
    }
}
