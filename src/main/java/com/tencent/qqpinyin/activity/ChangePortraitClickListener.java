package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.view.View;

/**
 * Picks a picture from the gallery for the portrait background; the result comes back to
 * SkinChangeBackgroundActivity.onActivityResult as request 1 and is cropped there.
 */
final class ChangePortraitClickListener implements View.OnClickListener {
    private final SkinChangeBackgroundActivity activity;

    ChangePortraitClickListener(SkinChangeBackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 1);
    }
}
