package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;

import com.tencent.qqpinyin.settings.SkinInfo;

/**
 * Confirms deleting a skin that is not in use: its files and record go, and so does its entry
 * in the list.
 */
final class DeleteSkinListener implements DialogInterface.OnClickListener {
    private final SkinListActivitiy activity;
    private final SkinInfo info;
    private final int listPos;

    DeleteSkinListener(SkinListActivitiy activity, SkinInfo info, int listPos) {
        this.activity = activity;
        this.info = info;
        this.listPos = listPos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.skinManager.deleteSkin(info.skinId);
        if (activity.skinList != null && listPos < activity.skinList.size()) {
            activity.skinList.remove(listPos);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
