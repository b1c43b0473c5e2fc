/*
 * Shows the user card at the top of the toolboard's settings board. bind() reads the current user
 * from SettingsManager and picks one of three layouts: a gift banner while a gift event is active,
 * the signed-in details (nickname, avatar, level icons, today's word count, days to upgrade), or a
 * sign-out prompt. All child views are looked up in onFinishInflate, and settings is set there
 * too, so bind must only run after inflation. updateLoginInfo drives loadAvatar, updateGift and
 * drawLevelIcons. onClick hides the input window and opens the login or user-center activity,
 * depending on whether user is null.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.PersonalCenterLoginActivity;
import com.tencent.qqpinyin.activity.UserCenterActivity;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.screenstyle.QQLinearLayout;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.toolboard.theme.UserInfoSyncTask;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BitmapHelper;

import java.io.IOException;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class SettingBoardLoginInfoView extends QQLinearLayout implements View.OnClickListener{
	/**
	 * The user read by bind and replaced by the sync handler once fresh info arrives. onClick
	 * chooses its target activity only by whether this is null.
	 */
	User user;
	protected SkinComponents skinManager;
	private ToolboardStyle theme;
	private SettingsManager settings;

	private TextView giftInfo;
	private TextView giftInfoMore;
	private ImageView littleGiftImage;
	private ImageView userIcon;
	private ImageView speedupIcon;

	private TextView logoutTitle;
	private TextView logoutSubtitle;

	View levelIconContainer;
	TextView levelText;
	ImageView levelIcon;

	private TextView loginTitle;
	private View loginSubtitle;
	private TextView loginSubtitle1;
	private TextView loginSubtitle2;
	private TextView loginSubtitle3;
	private TextView loginWords;
	private TextView loginDays;
	private TextView dotText = null;
	private QQLinearLayout levelContainer;

	private View logoutContainer;
	private View loginContainer;
	private View divider;
	private TextView logoutMoreFlag;
	private TextView loginMoreFlag;
	private View clickableArea;

	/**
	 * Set by updateGift. updateLoginInfo reads it right after calling updateGift, so the speed-up
	 * icon stays hidden whenever the gift image is shown.
	 */
	private boolean giftEnabled = false;

	public SettingBoardLoginInfoView(Context context) {
		super(context);
	}

	public SettingBoardLoginInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Every child view is resolved once here. bind, updateLoginInfo and drawLevelIcons use
		// these fields without null checks.
		giftInfo = (TextView) findViewById(R.id.gift_info);
		giftInfoMore = (TextView) findViewById(R.id.gift_info_more);
		littleGiftImage = (ImageView) findViewById(R.id.iv_little_gift);
		userIcon = (ImageView) findViewById(R.id.iv_user_icon);
		speedupIcon = (ImageView) findViewById(R.id.iv_speedup);

		logoutSubtitle = (TextView) findViewById(R.id.tv_user_logout_subtitle);
		logoutTitle = (TextView) findViewById(R.id.tv_user_logout_title);

		loginContainer = findViewById(R.id.innercontainer_login);
		logoutContainer = findViewById(R.id.innercontainer_logout);

		levelText = (TextView)findViewById(R.id.tv_user_login_level);
		loginTitle = (TextView) findViewById(R.id.tv_user_login_title);
		loginSubtitle = findViewById(R.id.tv_user_login_subtitle);
		loginSubtitle1 = (TextView) findViewById(R.id.tv_user_login_subtitle1);
		loginSubtitle2 = (TextView) findViewById(R.id.tv_user_login_subtitle2);
		loginSubtitle3 = (TextView) findViewById(R.id.tv_user_login_subtitle3);
		loginWords = (TextView) findViewById(R.id.tv_user_login_words);
		loginDays = (TextView) findViewById(R.id.tv_user_login_days);

        levelContainer = (QQLinearLayout) findViewById(R.id.level_container);
		levelIconContainer = findViewById(R.id.user_level_icon_container);

		levelIcon = (ImageView) findViewById(R.id.iv_level_icon);
		// The night-mode filter is applied once, to the level icon, the avatar and the level badge
		// background. The white level text is passed through NightMode.applyToColor instead.
		levelIcon.setColorFilter(NightMode.getColorFilter());
		userIcon.setColorFilter(NightMode.getColorFilter());
		levelIconContainer.getBackground().setColorFilter(NightMode.getColorFilter());
		levelText.setTextColor(NightMode.applyToColor(0xFFFFFFFF));

		dotText = (TextView) findViewById(R.id.tv_dot);
        divider = findViewById(R.id.devideline);

        logoutMoreFlag = (TextView) findViewById(R.id.tv_moreflag_logout);
        loginMoreFlag = (TextView) findViewById(R.id.tv_moreflag_login);

        clickableArea = findViewById(R.id.ll_clickable);

		settings = SettingsManager.getInstance();
		// Taps play their own key sound through SoundEffectManager in onClick, so the framework click
		// sound is turned off.
		setSoundEffectsEnabled(false);
		super.onFinishInflate();
    }
	
	/**
	 * Copies the gift event's active flag into giftEnabled. When the event is active, the gift
	 * image is made clickable and visible. Its animation's start is posted to the view's queue
	 * rather than called directly, so it runs after the drawable has been set on the image.
	 */
	private void updateGift() {
		giftEnabled = GiftEventManager.getInstance().isActive();
		if (!giftEnabled) {
			littleGiftImage.setVisibility(View.GONE);
		} else {
			littleGiftImage.setOnClickListener(this);
			littleGiftImage.setVisibility(View.VISIBLE);
			final AnimationDrawable animation = GiftEventManager.getInstance().getAnimation();
			if (animation != null) {
				littleGiftImage.setImageDrawable(animation);
				littleGiftImage.post(new Runnable() {
					@Override
					public void run() {
						animation.start();
					}
				});
			}
		}
	}
	
	/**
	 * Stops the gift animation if the little gift image is running one.
	 */
	public void cancelAnimations() {
		if (littleGiftImage != null && littleGiftImage.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) littleGiftImage.getDrawable()).stop();
		}
	}

	/**
	 * Stores the theme and skin components and re-reads the user on every call. Four views share
	 * this class as their click listener. A user counts as signed in only when it is non-null and
	 * its sgid is non-empty.
	 */
	public final void bind(ToolboardStyle theme, SkinComponents skinManager) {
		this.theme = theme;
		this.skinManager = skinManager;
		user = settings.getUserInfo();

		userIcon.setOnClickListener(this);
		loginContainer.setOnClickListener(this);
		logoutContainer.setOnClickListener(this);
		clickableArea.setOnClickListener(this);

		boolean loginOK = user != null && !TextUtils.isEmpty(user.getSgid());

        if(loginOK) {
			// 等级为空时先同步用户信息，完成后刷新
			if(TextUtils.isEmpty(user.getLevel())) {
				// The handler is created on the thread that calls bind, so the refresh runs there.
				// The view is drawn at once with the current user (level hidden) and drawn again
				// only when the task reports what == 1.
				UserInfoSyncTask task = new UserInfoSyncTask();
				task.execute(new Handler[] { new Handler() {
					@Override
					public void handleMessage(final Message msg) {
						if (msg.what == 1) {
							user = SettingsManager.getInstance().getUserInfo();
							updateLoginInfo(user);
						}
						super.handleMessage(msg);
					}
				}});
			}
			updateLoginInfo(user);
		} else {
			// Signed out during a gift event: a bundled asset image is shown. In night mode the
			// source bitmap is recycled after NightMode.applyToBitmap produces the displayed one.
			// An IOException is only logged, and the banner text is still set.
			if (GiftEventManager.getInstance().isActive()) {
				try {
					littleGiftImage.setVisibility(View.VISIBLE);
					Bitmap bmp = BitmapFactory.decodeStream(getResources().getAssets().open("skin_configer/no_login_gift.png"));
					Bitmap image = bmp;
					if (NightMode.isEnabled()) {
						image = NightMode.applyToBitmap(bmp);
						bmp.recycle();
					}
					littleGiftImage.setImageBitmap(image);
				} catch (IOException e) {
					e.printStackTrace();
				}

				giftInfo.setVisibility(View.VISIBLE);
				giftInfoMore.setVisibility(View.VISIBLE);

				loginContainer.setVisibility(View.GONE);
				logoutContainer.setVisibility(View.GONE);
				speedupIcon.setVisibility(View.GONE);

                giftInfo.setTextColor(theme.getFillColor());
                giftInfoMore.setTypeface(theme.getIconTypeface());
                giftInfoMore.setTextColor(theme.getFillColor());
                giftInfoMore.setText(" \uee90");

				giftInfo.setText(String.format(getContext().getString(R.string.gift_logout_info), GiftEventManager
						.getInstance().getDescription()));
			} else {
				// Signed out with no gift event: only the sign-out prompt, with the title in the
				// fill colour and the subtitle and arrow glyph in the track colour.
				giftInfo.setVisibility(View.GONE);
				giftInfoMore.setVisibility(View.GONE);

				loginContainer.setVisibility(View.GONE);
				logoutContainer.setVisibility(View.VISIBLE);
				speedupIcon.setVisibility(View.GONE);

                logoutTitle.setTextColor(theme.getFillColor());
                logoutSubtitle.setTextColor(theme.getTrackColor());

                logoutMoreFlag.setTypeface(theme.getIconTypeface());
                logoutMoreFlag.setTextColor(theme.getTrackColor());
                logoutMoreFlag.setText(" \uee90");
			}
			// 只显示默认的
			setAvatar(theme.getDefaultAvatar());
		}

        // Runs in every branch. The divider is the theme's fill colour at 15% alpha.
        divider.setBackgroundColor(SkinStyleUtils.withAlpha(theme.getFillColor(), 0.15F));
	}

	/**
	 * Reapplies the night-mode filter on each call, so bitmaps that arrive later from Picasso are
	 * tinted the same way.
	 */
	private void setAvatar(Bitmap bitmap) {
		userIcon.setColorFilter(NightMode.getColorFilter());
		userIcon.setImageBitmap(bitmap);
	}

	/**
	 * Expects a non-null user. During a gift event it shows the banner, filled with the user's
	 * name and the event description. Otherwise it fills the signed-in container.
	 */
	private void updateLoginInfo(User user) {
		if(GiftEventManager.getInstance().isActive()) {
			giftInfo.setVisibility(View.VISIBLE);
			giftInfoMore.setVisibility(View.VISIBLE);

			loginContainer.setVisibility(View.GONE);
			logoutContainer.setVisibility(View.GONE);
			speedupIcon.setVisibility(View.GONE);

			loadAvatar();
			updateGift();

            giftInfo.setTextColor(theme.getFillColor());
            giftInfoMore.setTypeface(theme.getIconTypeface());
            giftInfoMore.setTextColor(theme.getFillColor());
            giftInfoMore.setText(" \uee90");

			giftInfo.setText(String.format(getContext().getString(R.string.gift_login_info), user.getName(),
					GiftEventManager.getInstance().getDescription()));
		} else {
			loginContainer.setVisibility(View.VISIBLE);
			logoutContainer.setVisibility(View.GONE);
			giftInfo.setVisibility(View.GONE);
			giftInfoMore.setVisibility(View.GONE);

			// Today's local count plus the server count. For example, 120 locally and "30" from
			// the server gives 150. A non-numeric server value makes Integer.valueOf throw
			// NumberFormatException.
			int words = WordStatistics.getInstance().getTodayCount();
			if(!TextUtils.isEmpty(user.getTodayInputWords())) {
				words += Integer.valueOf(user.getTodayInputWords());
			}

			// An empty level becomes 0. The rest of this method then hides the level row instead
			// of drawing icons.
			int level = (TextUtils.isEmpty(user.getLevel()) ? 0 : Integer.valueOf(user.getLevel()));
			String nickname = user.getName();
			String days = user.getDaysToUpgrade();

			loginTitle.setText(nickname);
            loginTitle.setTextColor(theme.getFillColor());

			loadAvatar();
			updateGift();
			speedupIcon.setColorFilter(NightMode.getColorFilter());
			// giftEnabled was just refreshed by updateGift above, so this line must stay after
			// that call.
			speedupIcon.setVisibility(user.isSpeedup_status() && !giftEnabled ? View.VISIBLE : View.GONE);
			if (TextUtils.isEmpty(user.getLevel())) {
				// INVISIBLE rather than GONE keeps the row's space, so the card does not jump when
				// the sync later supplies a level.
				levelContainer.setVisibility(View.INVISIBLE);
				levelText.setVisibility(View.INVISIBLE);

				loginSubtitle.setVisibility(View.INVISIBLE);
                loginMoreFlag.setVisibility(View.INVISIBLE);
			} else {
				levelContainer.setVisibility(View.VISIBLE);
				levelText.setVisibility(View.VISIBLE);

				loginSubtitle.setVisibility(View.VISIBLE);
                loginMoreFlag.setVisibility(View.VISIBLE);
				levelText.setText(level + "");
				int w = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				int h = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				// Measuring with UNSPECIFIED gives the nickname's natural single-line width. It is
				// then scaled by the same width factor as the other sizes.
				loginTitle.measure(w, h);
				// 昵称占的宽度
				int titlePx = (int) (loginTitle.getMeasuredWidth() * AppUtils.getWidthScale(getContext()));

				// level 一个view占的宽度
                w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

				int skinWidth = skinManager.getAnimator().getKeyboardView().getWidth();
				final float factor = AppUtils.getWidthScale(getContext());

				levelIconContainer.measure(w, h);
				int levelDp = levelIconContainer.getMeasuredWidth();

				int dotDp = 0;
				dotText.measure(w, h);
				dotDp = dotText.getMeasuredWidth();

				// The measured badge and dot widths plus a fixed 200 are scaled by factor, then
				// subtracted from the keyboard width along with two icon widths and two margins.
				// Example: skinWidth 1080, badge 60, dot 20, factor 1.5, icon 30, margin 5 gives
				// 1080 − 420 − 60 − 10 = 590.
				int padding = 200;
				int total = levelDp + dotDp + padding;
				padding = (int) (skinWidth - total * factor
					- getContext().getResources().getDimensionPixelOffset(R.dimen.board_my_level_image_width) * 2
					- getContext().getResources().getDimensionPixelOffset(R.dimen.user_level_image_margin) * 2);

				int left = padding;
				int level2 = level;
				int starCount = 0;
				// If the nickname is wider than the space left, it is capped to that width and two
				// icons are allowed. Otherwise the leftover width buys icons of (imageWidth + 4) ×
				// scale each, plus two. Example: 590 − 290 = 300; with icon 30 and scale 1.5, 300
				// / 51 + 2 = 7.88, truncated to 7.
				if (left < titlePx) {
					starCount = 2;
					loginTitle.setMaxWidth(left);
				} else {
					left = left - titlePx;
					starCount = (int) ((left)
						/ ((getContext().getResources().getDimensionPixelOffset(R.dimen.board_my_level_image_width) + 4) * AppUtils.getWidthScale(getContext())) + 2);
				}

				// levelIconContainer的大小=levelIcon和levelText大小之和
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams levelIconContainerMlp = (ViewGroup.MarginLayoutParams)levelIconContainer.getLayoutParams();
                        float scale = AppUtils.getWidthScale(getContext());
                        int textHeight = levelText.getHeight();
                        int textWidth = levelText.getWidth();

                        int iconWidth = levelIcon.getWidth();

                        int containerWidth = textWidth + iconWidth + (int)(10 * scale);
                        containerWidth = Math.max(containerWidth, (int)(44 * scale));
                        levelIconContainerMlp.width = containerWidth;
                        int iconHeight = levelIcon.getHeight();
                        int containerHeight = Math.max(textHeight, iconHeight);
                        levelIconContainerMlp.height = containerHeight;
                    }
                });

				// starCount, computed above, is passed as the total icon cap across all four icon
				// kinds.
				drawLevelIcons(levelContainer, level2, starCount);
				levelContainer.measure(-1, -1);
				levelContainer.getMeasuredWidth();

				dotText.setTextColor(theme.getTrackColor());

                loginSubtitle1.setTextColor(theme.getTrackColor());
                loginSubtitle2.setTextColor(theme.getTrackColor());
                loginSubtitle3.setTextColor(theme.getTrackColor());
                loginWords.setTextColor(theme.getTrackColor());
                loginDays.setTextColor(theme.getTrackColor());

				// Words and days share the track colour with the subtitles. days is shown as the
				// raw string from the user record.
				loginWords.setText(words + "");
				loginDays.setText(days);

                loginMoreFlag.setTypeface(theme.getIconTypeface());
                loginMoreFlag.setTextColor(theme.getTrackColor());
                loginMoreFlag.setText(" \uee90");
			}
		}
	}
	
	/**
	 * Prefers the local portrait file. If that file does not decode, the theme's default avatar is
	 * used, and no download is tried. With no file path, the default is shown first, then the
	 * portrait URL is fetched.
	 */
	private void loadAvatar() {
		// 如果用户头像本地文件已存在，优先显示
		if (!TextUtils.isEmpty(user.getPortraitFilePath())) {
			Bitmap b = BitmapFactory.decodeFile(user.getPortraitFilePath());
			if (b != null) {
				b = BitmapHelper.toCircleAvatar(b);
				setAvatar(b);
			} else {
				setAvatar(theme.getDefaultAvatar());
			}
		} else {
			userIcon.setColorFilter(NightMode.getColorFilter());
			Bitmap defaultBitmap = theme.getDefaultAvatar();
			userIcon.setImageBitmap(defaultBitmap);
	
			// Reads the user field when the bitmap arrives, so it saves to whatever path the user
			// has at that time. A failed load leaves the default avatar in place.
			Target callback = new Target() {
	
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
	
				@Override
				public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {
					if (!TextUtils.isEmpty(user.getPortraitFilePath())) {
						AppUtils.saveBitmap(b, user.getPortraitFilePath());
					}
					b = BitmapHelper.toCircleAvatar(b);
					setAvatar(b);
				}
	
				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}
			};
	
			// Picasso keeps only a weak reference to a Target. The view tag holds a strong one so
			// the callback is not collected before the load finishes.
			userIcon.setTag(callback);
			Picasso.with(getContext()).load(user.getPortraitUrl()).into(callback);
		}
	}

	// 按 64/16/4/1 级换算为皇冠、太阳、月亮、星星图标，最多显示 maxCount 个
	private void drawLevelIcons(QQLinearLayout levelContainer,
			int levelCount, int maxCount) {
		if (levelCount > 0) {
			// Clearing first drops the icons from an earlier call. The level badge is re-added so
			// it always stays the first child.
			levelContainer.removeAllViews();
			levelContainer.addView(levelIconContainer);

			Context context = getContext();
			int imageWidth = context.getResources().getDimensionPixelOffset(R.dimen.board_my_level_image_width);

			int crownCount = levelCount / 64;
			int sunCount = levelCount % 64 / 16;
			int moonCount = levelCount % 16 / 4;
			int starCount = levelCount % 4;

			for(; crownCount > 0 && maxCount > 0; crownCount--, maxCount--) {
				ImageView levelIcon = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
				// A crown also gets a right margin when exactly one sun follows. Otherwise it gets
				// a left margin only.
				if(sunCount - 1 == 0 && maxCount > 0) {
					lp.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.user_level_image_margin), 0,
						context.getResources().getDimensionPixelOffset(R.dimen.user_level_image_margin), 0);
				} else {
					lp.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.user_level_image_margin), 0,
						0, 0);
				}
				levelIcon.setLayoutParams(lp);
				levelIcon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.level_crown));
				levelIcon.setColorFilter(NightMode.getColorFilter());
				levelContainer.addView(levelIcon);
			}

			for(; sunCount > 0 && maxCount > 0; sunCount--, maxCount--) {
				ImageView levelIcon = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
				// The last sun gets margins on both sides, which separates the suns from the moons
				// that follow.
				if(sunCount - 1 == 0) {
					lp.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.user_level_image_margin), 0,
						context.getResources().getDimensionPixelOffset(R.dimen.user_level_image_margin), 0);
				} else {
					lp.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.user_level_image_margin), 0,
						0, 0);
				}

				levelIcon.setLayoutParams(lp);
				levelIcon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.level_sun));
				levelIcon.setColorFilter(NightMode.getColorFilter());
				levelContainer.addView(levelIcon);
			}

			// Moons and stars get no margins, so they sit flush against each other.
			for(; moonCount > 0 && maxCount > 0; moonCount--, maxCount--) {
				ImageView levelIcon = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
				levelIcon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.level_moon));
				levelIcon.setLayoutParams(lp);
				levelIcon.setColorFilter(NightMode.getColorFilter());
				levelContainer.addView(levelIcon);
			}

			for(; starCount > 0 && maxCount > 0; maxCount--, starCount--) {
				ImageView levelIcon = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
				levelIcon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.level_star));
				levelIcon.setLayoutParams(lp);
				levelIcon.setColorFilter(NightMode.getColorFilter());
				levelContainer.addView(levelIcon);
			}

			if(maxCount < 0) {
				dotText.setVisibility(View.VISIBLE);
			} else {
				dotText.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (user == null) {
    		SoundEffectManager.getInstance(getContext()).playKeyFeedback(true, null, 5);

			ToolboardManager.dismissBoard();
        	
        	skinManager.getAnimator().dismissToolPanels();
        	skinManager.getService().hideWindow();
			
			Intent intent = new Intent();
        	intent.setClass(getContext(), PersonalCenterLoginActivity.class);
        	intent.setAction("from_my_board");
        	// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is
        	// not an Activity. CLEAR_TOP reuses an existing instance in that task.
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	getContext().startActivity(intent);
        	PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b151");
		} else {
    		SoundEffectManager.getInstance(getContext()).playKeyFeedback(true, null, 5);

			ToolboardManager.dismissBoard();
        	
        	skinManager.getAnimator().dismissToolPanels();
        	skinManager.getService().hideWindow();
			
			Intent intent = new Intent();
        	intent.setClass(getContext(), UserCenterActivity.class);
        	intent.setAction("from_my_board");
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	getContext().startActivity(intent);
        	PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b152");
		}
		ToolboardManager.dismissBoard();

	}
}
