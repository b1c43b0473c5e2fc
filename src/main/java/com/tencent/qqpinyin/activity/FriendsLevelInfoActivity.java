/*
 * Reuses the level popup layout as a full screen. onCreate hides the growth-rule block and makes
 * both the close view and the root frame finish the screen. onResume fills the views from the user
 * held by ConfigSetting, so the card is refreshed each time the screen comes back to the front.
 * Without a user, the screen closes.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.home.helper.MineHelper;
import com.tencent.qqpinyin.settings.ConfigSetting;

/**
 * The signed-in user's level, opened from the keyboard's "my" board: name, avatar, level and its
 * badge, active days and the days left to the next level, in the level card that the home page
 * shows as a popup.
 */
public class FriendsLevelInfoActivity extends CustomTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_popup_friend_level_mine);
        setTitle(R.string.friends_level_title);
        findViewById(R.id.ll_growthRule).setVisibility(View.GONE);
        // One listener serves both views, so a tap on the close view or on the root frame closes
        // the screen.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.v_level_close).setOnClickListener(close);
        findViewById(R.id.fl_level_root_view).setOnClickListener(close);
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = ConfigSetting.getInstance().getUser();
        // With no signed-in user there is nothing to show, so the screen closes instead of showing
        // empty fields.
        if (user == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_level_nick_name)).setText(user.getName());
        ((TextView) findViewById(R.id.tv_level_name)).setText(user.getLevel());
        ((TextView) findViewById(R.id.tv_level_tips)).setText(
                getString(R.string.mine_level_tips, valueOrZero(user.getDaysToUpgrade())));
        ((TextView) findViewById(R.id.tv_activity_days)).setText(getString(R.string.mine_level_activity_tips,
                valueOrZero(user.getActiveDay()), valueOrZero(user.getContinueLoginDays())));
        // The badge is built only when the level text is all digits. String.valueOf turns a null
        // level into "null", which fails the check, so the icon keeps its layout default.
        if (TextUtils.isDigitsOnly(String.valueOf(user.getLevel()))) {
            ((ImageView) findViewById(R.id.iv_level_icon)).setImageBitmap(MineHelper.buildLevelBadge(this, user.getLevel()));
        }
        // Glide loads the avatar asynchronously, tied to this activity; with no URL, the layout's
        // image stays.
        if (!TextUtils.isEmpty(user.getPortraitUrl())) {
            Glide.with(this).load(user.getPortraitUrl()).into((ImageView) findViewById(R.id.iv_level_user_icon));
        }
    }

    /**
     * Format arguments fall back to "0" for null or empty counts, so the tips read 0 instead of
     * "null" or a blank.
     */
    private static String valueOrZero(String value) {
        return TextUtils.isEmpty(value) ? "0" : value;
    }
}
