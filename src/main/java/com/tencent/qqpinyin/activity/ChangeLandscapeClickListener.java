package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.view.View;

/**
 * Picks a picture from the gallery for the landscape background; the result comes back to
 * SkinChangeBackgroundActivity.onActivityResult as request 2 and is cropped there.
 */
final class ChangeLandscapeClickListener implements View.OnClickListener {
    private final SkinChangeBackgroundActivity activity;

    ChangeLandscapeClickListener(SkinChangeBackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 2);
    }
}
