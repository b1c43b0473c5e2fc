package com.tencent.qqpinyin.activity;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.tencent.qqpinyin.R;

/**
 * The long-press menu of the local skin list: item 1 applies the skin, item 2 deletes it
 * (see SkinListActivitiy.onContextItemSelected).
 */
final class ContextMenuListener implements View.OnCreateContextMenuListener {
    private final SkinListActivitiy activity;

    ContextMenuListener(SkinListActivitiy activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(Menu.NONE, 1, 0, activity.getString(R.string.alert_dialog_button_use));
        menu.add(Menu.NONE, 2, 1, activity.getString(R.string.del));
    }
}
