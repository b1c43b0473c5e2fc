/*
 * Builds the user centre entirely in code, with no layout file: a FrameLayout root holds a padded
 * vertical column of avatar, name, level, entry buttons and sign-out. When the gift check passes,
 * a hidden full-screen share overlay and then a corner gift icon are stacked above that column.
 * onCreate either redirects to login and stops, or builds everything. The gift fields stay null
 * unless the gift check passed, so the two public hide methods first test them for null.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.activity.usercenter.UserCenterDetailActivity;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.skinstore.widge.QQSurfaceView;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.widget.GifGiftShareView;
import com.tencent.qqpinyin.widget.gifview.GifView;

/**
 * The signed-in user's centre, opened after a login and from the keyboard's "my" board: avatar
 * and name (a tap opens the profile), level, and the way on to the level card, the typing
 * statistics, the dictionary and phrase sync, and signing out. Without a login it hands its intent
 * (extras such as "giftid" included) to the login screen, which comes back here on success.
 * A gift link ("giftid") shows the gift icon while the gift's resources are there; a tap opens
 * the gift share overlay (GifGiftShareView), and the icon hides a moment later.
 */
public class UserCenterActivity extends CustomTitleBarActivity {

    /**
     * Milliseconds, the unit postDelayed uses, between the overlay opening and the gift icon going
     * away.
     */
    private static final long GIFT_ICON_HIDE_DELAY = 500L;

    /**
     * The corner gift icon; it is null unless the gift check in onCreate passed.
     */
    private ImageView giftIcon;
    /**
     * The overlay each icon tap hands to a new GifGiftShareView; it is null under the same
     * condition as giftIcon.
     */
    private RelativeLayout giftShareView;
    /**
     * Taken from the launching intent's "giftid" extra; when it is null or empty, no gift views
     * are built.
     */
    private String giftId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = UserManager.getInstance().getCurrentUser();
        // Without a signed-in user, copying the intent keeps its extras for the login screen. The
        // return then stops the rest of onCreate, which reads fields of the user.
        if (user == null) {
            Intent login = new Intent(getIntent());
            login.setClass(this, UserCenterLoginActivity.class);
            startActivity(login);
            finish();
            return;
        }
        giftId = getIntent().getStringExtra("giftid");

        FrameLayout root = new FrameLayout(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels, also used as the size unit below: the avatar is 5 times this and the
        // gift icon 4 times. For example, at density 2.0 the padding is 32 px and the avatar 160
        // px square.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        root.addView(content);

        // One listener is shared by the avatar and the name, so tapping either opens the profile
        // screen.
        View.OnClickListener openProfile = new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this, UserCenterDetailActivity.class));
            }
        };
        ImageView portrait = new ImageView(this);
        // The avatar is read from a file under the app's data directory; decodeFile returns null
        // when it is missing or unreadable, and the image view then stays empty.
        Bitmap face = BitmapFactory.decodeFile(getApplicationInfo().dataDir + getString(R.string.user_face_path));
        if (face != null) {
            portrait.setImageBitmap(BitmapHelper.toCircleAvatar(face));
        }
        portrait.setOnClickListener(openProfile);
        content.addView(portrait, new LinearLayout.LayoutParams(padding * 5, padding * 5));
        TextView name = new TextView(this);
        name.setText(user.getName());
        name.setTextSize(18);
        name.setOnClickListener(openProfile);
        content.addView(name);
        // The level line is added only when the account has a non-empty level.
        if (!TextUtils.isEmpty(user.getLevel())) {
            TextView level = new TextView(this);
            level.setText(getString(R.string.friends_level_title) + " " + user.getLevel());
            content.addView(level);
        }
        addEntry(content, R.string.friends_level_title, FriendsLevelInfoActivity.class);
        addEntry(content, R.string.statistics_words_title, StatisticsWordsActivity.class);
        addEntry(content, R.string.person_dict_name, UserDictSyncActivity.class);
        Button logout = new Button(this);
        logout.setText(R.string.log_out_title);
        logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Signs out of the account API and of the local user manager, then closes this
                // screen.
                AccountApi.Holder.getInstance(UserCenterActivity.this).logout();
                UserManager.getInstance().logout();
                finish();
            }
        });
        content.addView(logout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        GiftEventManager gift = GiftEventManager.getInstance();
        // The gift views are built only when all three hold: a gift id, an active gift event, and
        // its resources ready.
        if (!TextUtils.isEmpty(giftId) && gift.isActive() && gift.areResourcesReady()) {
            giftShareView = buildGiftShareView();
            // The overlay starts hidden and is added before the icon, so the FrameLayout draws the
            // icon above it.
            giftShareView.setVisibility(View.GONE);
            root.addView(giftShareView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            giftIcon = new ImageView(this);
            giftIcon.setImageDrawable(gift.getFirstFrame());
            giftIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each tap creates a fresh GifGiftShareView over the same overlay view.
                    new GifGiftShareView(UserCenterActivity.this, giftId).show(giftShareView);
                }
            });
            root.addView(giftIcon, new FrameLayout.LayoutParams(padding * 4, padding * 4, Gravity.TOP | Gravity.END));
        }
        setContentView(root);
    }

    /**
     * Adds a full-width button that opens target. Every entry gets UserDictSyncActivity's my-board
     * action, not only the sync screen.
     */
    private void addEntry(LinearLayout content, int textId, final Class<?> target) {
        Button entry = new Button(this);
        entry.setText(textId);
        entry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, target);
                intent.setAction(UserDictSyncActivity.ACTION_FROM_MY_BOARD);
                startActivity(intent);
            }
        });
        content.addView(entry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The overlay GifGiftShareView fills: the gift's picture, gif or video, the avatar and the share buttons. */
    private RelativeLayout buildGiftShareView() {
        RelativeLayout share = new RelativeLayout(this);
        // Black at alpha 0xB0 (176 of 255, about 69 %), which dims the screen behind the overlay.
        share.setBackgroundColor(0xB0000000);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        addShareChild(share, new ImageView(this), R.id.iv_bg, center);
        // The three background views are all centred; each later one gets its own copy of center
        // rather than the same params object.
        addShareChild(share, new GifView(this), R.id.gf_usercenter_bg, new RelativeLayout.LayoutParams(center));
        addShareChild(share, new QQSurfaceView(this), R.id.sv_uc_bg, new RelativeLayout.LayoutParams(center));
        // Null params makes addShareChild use plain wrap-content params.
        addShareChild(share, new ImageView(this), R.id.iv_portarit, null);
        addShareChild(share, new ImageView(this), R.id.iv_icon, null);
        LinearLayout buttons = new LinearLayout(this);
        // ids and icons are parallel arrays, where index i pairs a button id with its drawable, so
        // both must keep the same length and order; the last pair is the close button.
        int[] ids = { R.id.iv_share_weixin, R.id.iv_share_friends, R.id.iv_share_weibo, R.id.iv_share_qq,
                R.id.iv_share_qqzone, R.id.iv_keyeaster_close };
        int[] icons = { R.drawable.ic_share_quick_weixin, R.drawable.ic_share_quick_friends, R.drawable.ic_share_quick_weibo,
                R.drawable.ic_share_quick_qq, R.drawable.ic_share_quick_qqzone, R.drawable.btn_close };
        for (int i = 0; i < ids.length; i++) {
            ImageView button = new ImageView(this);
            button.setId(ids[i]);
            button.setImageResource(icons[i]);
            buttons.addView(button);
        }
        RelativeLayout.LayoutParams bottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row of share buttons sits at the bottom centre of the overlay.
        bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.addRule(RelativeLayout.CENTER_HORIZONTAL);
        share.addView(buttons, bottom);
        return share;
    }

    /**
     * Sets the child's id and adds it. A child added with no layout rules lands at the overlay's
     * top-left corner.
     */
    private static void addShareChild(RelativeLayout share, View child, int id, RelativeLayout.LayoutParams params) {
        child.setId(id);
        share.addView(child, params != null ? params : new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Hides the gift icon a moment after the share overlay has opened. */
    public void hideGiftIconDelayed() {
        // Without a built gift icon there is nothing to hide.
        if (giftIcon != null) {
            // The runnable runs on the main thread GIFT_ICON_HIDE_DELAY (500) ms later.
            giftIcon.postDelayed(new Runnable() {
                public void run() {
                    giftIcon.setVisibility(View.GONE);
                }
            }, GIFT_ICON_HIDE_DELAY);
        }
    }

    /** Closes the share overlay and shows the gift icon again. */
    public void hideGiftShare() {
        // Hides the overlay, when it exists.
        if (giftShareView != null) {
            giftShareView.setVisibility(View.GONE);
        }
        // Brings the icon back, when it exists.
        if (giftIcon != null) {
            giftIcon.setVisibility(View.VISIBLE);
        }
    }
}
