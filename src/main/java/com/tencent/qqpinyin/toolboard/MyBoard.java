/*
 * Builds the input method's "my" tool board panel. It inflates a day or night layout and then
 * shows either a login prompt or, when a stored user has a non-empty sgid, a greeting, a round
 * portrait, level icons and a pager of three stat tiles. The constructor sets mIsPort and then
 * calls init. init reads the user and derives activeDays, todayInput, the sync-age values and
 * level before it calls initLogin, because the helpers under initLogin read those fields. Each
 * click target logs an event, plays a key sound, dismisses the board, hides the input windows and
 * starts an activity. A missing portrait is fetched on a worker thread and applied back on the UI
 * thread.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.FriendsLevelInfoActivity;
import com.tencent.qqpinyin.activity.PersonalCenterLoginActivity;
import com.tencent.qqpinyin.activity.StatisticsWordsActivity;
import com.tencent.qqpinyin.activity.UserCenterActivity;
import com.tencent.qqpinyin.activity.UserDictSyncActivity;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.screenstyle.QQLinearLayout;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.util.ImageUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Board panel whose whole view tree is built in the constructor; nothing here rebuilds it, so a
 * new instance is needed to reflect a changed user, skin or orientation.
 */
public class MyBoard extends BaseBoard {

    private ViewPager              mViewPager;

    private RelativeLayout         unloginLayout      = null;
    private RelativeLayout         userInfo           = null;

    private LinearLayout           loginLayout        = null;
    ImageView                      userPic            = null;
    ImageView                      tipsToLogin        = null;
    private ImageView              clickToLogin       = null;

    private TextView               userName           = null;
    private TextView               userLevel          = null;
    private TextView               mDotTv             = null;
    private TextView               loginTextView      = null;

    private ImageView              userMore           = null;
    private LayoutInflater         inflater           = null;

    private BoardPagerAdapter      mAdapter;
    /**
     * Pages handed to BoardPagerAdapter; filled by setViewPagerAdapter.
     */
    private List                   mList;
    /**
     * Tile descriptors in display order; the index of each entry is also the case used by its
     * click handler in setPageItemView.
     */
    private List                   mPageItemList;

    private QQLinearLayout         mLevelImagesLl;
    private LinearLayout           mLevelHeadLl;
    private LinearLayout           mMiddleLl;

    /**
     * True when the configuration was portrait at construction; setTipsToLogin and setPageItemView
     * use it to pick paddings and layout params.
     */
    private boolean                mIsPort            = true;

    /**
     * User read from ConfigSetting in init; null or with an empty sgid means the logged-out layout
     * is shown.
     */
    User                           mCurrentUser       = null;
    private int                    level              = 0;
    private double                 activeDays         = 0;
    private double                 todayInput         = 0;
    /**
     * Whole days or hours since the last dictionary sync, as set by initSyncRound; syncNumTxt
     * holds the same value with a "d" or "h" suffix.
     */
    private double                 syncNum            = 0;
    private String                 syncNumTxt         = "";
    private int                    curRank            = 0;
    private ConfigSetting          mConfigSetting;

    /**
     * Passed as the bgRes of every PageItem to mark that no background resource is used.
     */
    private static int             NORES              = -1;

    public MyBoard(ToolboardManager manager, IQSParam param) {
        // The board id 101 and the manager go to BaseBoard, which is expected to provide mContext,
        // mView, mQSParam and mSoundManager used below.
        super(101, manager, param);
        mSoundManager = SoundManager.getInstance(mContext);
        mConfigSetting = ConfigSetting.getInstance();
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The night skin has its own layout file, so the skin check must happen before any
        // findViewById in init.
        if(ToolboardConst.isNightSkin()){
            mView = inflater.inflate(R.layout.toolboard_my_night, null);
        }
        else
        {
            mView = inflater.inflate(R.layout.toolboard_my, null);
        }

        // Orientation is sampled before init runs, because init reaches code that reads mIsPort.
        mIsPort = (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);


        init();
        // Cleared after init so the panel shows no background of its own.
        mView.setBackgroundDrawable(null);
    }

    /**
     * Runs on the worker thread started by setUserPic. It fetches the image bytes, writes them to
     * the file path named by a string resource, and records that path on mCurrentUser. It returns
     * true only when bytes arrived and were written. A null fetch result, or any exception from
     * fetching or writing, leaves the user unchanged and returns false.
     */
    final boolean downloadFaceImage(String url) {
        boolean bFileOK = false;

        try {
            // The service instance and its proxy are set up before fetchBytes is called.
            UpdateService.getInstance(mContext);
            UpdateService.initProxy();
            byte[] bytes = UpdateService.fetchBytes(url);

            if (bytes != null) {
                String dirs = mContext.getString(R.string.my_default_portrait_fn);
                FileOutputStream fos = new FileOutputStream(dirs);
                fos.write(bytes, 0, bytes.length);
                fos.close();
                mCurrentUser.setPortraitFilePath(dirs);
                bFileOK = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bFileOK;
    }

    /**
     * Picks a greeting from the current local hour. Hours 6 to 11 give the first string, 12 to 13
     * the second, 14 to 17 the third, and every other hour (18 to 23 and 0 to 5) falls to the
     * last. For example, 13:30 gives hour 13 and the second greeting.
     */
    public static String getDateSx() {
        String ret = "";
        Date date = new Date();
        int temp = date.getHours();
        if (temp >= 6 && temp < 12) {
            ret = "上午好";
        } else if (temp >= 12 && temp < 14) {
            ret = "中午好";
        } else if (temp >= 14 && temp < 18) {
            ret = "下午好";
        } else {
            ret = "晚上好";
        }
        return ret;
    }

    /**
     * Returns how many level icons of width imageWidth fit beside the portrait, the "more" arrow
     * and the level header. The width left after a fixed 50 px margin on each side is divided by
     * imageWidth. Example: screen 1080, portrait 150, arrow 40, header 200 gives
     * (1080-150-40-200-100)/46 = 12. imageWidth must be non-zero, and a crowded row can yield zero
     * or a negative count.
     */
    private int getMaxLevelImageCount(int imageWidth) {
        // UNSPECIFIED specs measure each view at its natural size, independent of any parent
        // constraint.
        int mWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int mHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int mMargin = 50;
        int screenWidth = ImageUtil.initScreenMetrics(mContext)[0];

        userPic.measure(mWidthSpec, mHeightSpec);
        int userPicWidth = userPic.getMeasuredWidth();

        userMore.measure(mWidthSpec, mHeightSpec);
        int userMoreWidth = userMore.getMeasuredWidth();

        mLevelHeadLl.measure(mWidthSpec, mHeightSpec);
        int headWidth = mLevelHeadLl.getMeasuredWidth();


        int count = (screenWidth - userPicWidth - userMoreWidth - headWidth - 2 * mMargin) / imageWidth;

        return count;
    }

    /**
     * Returns a new square bitmap holding userpic cropped to a circle, or null when userpic is
     * null. Callers rely on that null: decodeFile returning null makes bitmap and newbm both null,
     * so their recycle check is skipped. The side is 101 px times the smaller scale factor, e.g.
     * factor 1.5 gives 151 px.
     */
    final Bitmap getUserPic(Bitmap userpic) {
        Bitmap newBitmap = null;
        int w, h;
        if (userpic == null) {
            return null;
        }
        w = (int) (101 * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY));
        h = (int) (101 * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY));
        newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        Rect dstRect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(dstRect);
        // The first oval is drawn with the default opaque paint and acts as the mask for the
        // SRC_IN draw that follows.
        canvas.drawOval(rectF, mPaint);
        // With SRC_IN, the scaled picture is kept only where the oval already painted pixels,
        // giving the round crop.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap bmUserpic = Bitmap.createScaledBitmap(userpic, w, h, true);
        canvas.drawBitmap(bmUserpic, dstRect, rectF, mPaint);

        // The scaled copy is no longer needed once drawn; the caller's original bitmap is left for
        // the caller to recycle.
        bmUserpic.recycle();

        // In the day skin a 1 px ring in translucent black outlines the circle; the night skin has
        // no ring.
        if (!ToolboardConst.isNightSkin()) {
            mPaint.setColor(0x2d000000);
            mPaint.setStrokeWidth(1);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(rectF, mPaint);
        }

        return newBitmap;

    }

    /**
     * Fills layout with icons for the numeric level in strLevel and shows strLevel in levelTv; an
     * empty string leaves both untouched. strLevel must parse as an int. The counts come from
     * base-4 style splits: crowns = level/64, moons = (level%64)/16, suns = (level%16)/4, stars =
     * level%4. Example: 23 gives 0 crowns, 1 moon, 1 sun and 3 stars, five icons in total.
     */
    private void initLevel(LinearLayout layout, TextView levelTv, String strLevel) {
        if (!TextUtils.isEmpty(strLevel)) {
            levelTv.setText(strLevel);
            // Old icons are removed first so repeated calls do not pile up images.
            layout.removeAllViews();

            int itemWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.screen_46_px);
            // This local level shadows the field of the same name and is counted down as icons are
            // added, which caps the total icon count at the level value.
            int level = Integer.valueOf(strLevel);
            int startCrownCount = level / 64;
            int require = level % 64;

            int startMoonCount = require / 16;
            require = level % 16;

            int startSunCount = require / 4;
            int startStarCount = level % 4;

            while (startCrownCount > 0 && level > 0) {
                ImageView view = new ImageView(mContext);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                // The margin choice here depends on startMoonCount: the extra right margin appears
                // only when exactly one moon is pending. For level 70 (1 crown, 0 moons) the crown
                // gets only a left margin.
                if ((startMoonCount - 1) == 0 && level > 0) {
                    param.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.screen_23_px), 0,
                            mContext.getResources().getDimensionPixelOffset(R.dimen.screen_23_px), 0);
                } else {
                    param.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.screen_23_px), 0, 0, 0);
                }
                view.setLayoutParams(param);
                view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_level_crown_icon));
                layout.addView(view);
                startCrownCount--;
                level--;
            }

            while (startMoonCount > 0 && level > 0) {
                ImageView view = new ImageView(mContext);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                // The last moon gets a right margin as well as a left one, spacing it from the sun
                // and star icons that follow.
                if ((startMoonCount - 1) == 0) {
                    param.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.screen_23_px), 0,
                            mContext.getResources().getDimensionPixelOffset(R.dimen.screen_23_px), 0);
                } else {
                    param.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.screen_23_px), 0, 0, 0);
                }
                view.setLayoutParams(param);
                view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_level_moon_icon));
                layout.addView(view);
                startMoonCount--;
                level--;
            }

            while (startSunCount > 0 && level > 0) {
                ImageView view = new ImageView(mContext);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_level_sun_icno));
                view.setLayoutParams(param);
                layout.addView(view);
                startSunCount--;
                level--;
            }

            while (startStarCount > 0 && level > 0) {
                ImageView view = new ImageView(mContext);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_level_star_icon));
                view.setLayoutParams(param);
                layout.addView(view);
                startStarCount--;
                level--;
            }

            // The dot text view is hidden whenever a level was shown.
            mDotTv.setVisibility(View.GONE);

        }
    }

    /**
     * Fills the logged-in header and pager. mCurrentUser must be non-null, and activeDays,
     * todayInput, syncNum and syncNumTxt must already be set, because setViewPager builds its
     * tiles from them.
     */
    private void initLogin() {
        // The greeting and the user's name are joined with a full-width comma.
        String userName = getDateSx() + "，" + mCurrentUser.getName();

        this.userName.setText(userName);

        // 设置用户头像
        setUserPic();

        // 设置等级
        initLevel(mLevelImagesLl, userLevel, mCurrentUser.getLevel());

        // 设置更多Click
        setUserMore();

        // 设置三个ViewPage
        setViewPager();

    }

    /**
     * Sets syncNum and syncNumTxt from the time elapsed since the last dictionary sync saved for
     * this user id. No saved sync or a non-positive elapsed time gives 0/"0h". More than 7 days is
     * clamped to 7/"7d". One day or more gives whole days, e.g. 30 h gives "1d". One hour or more
     * gives whole hours, e.g. 90 min gives "1h". Under an hour is shown as 1/"1h".
     */
    private void initSyncRound() {
        String userId = null;
        if (mCurrentUser == null) {
            userId = "";
        } else userId = mCurrentUser.getUserId();

        // When called from init, the user is non-null with a non-empty sgid, so this test is false
        // and the else branch always runs; an empty condition branch leaves the previous values.
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(mCurrentUser.getSgid())) {
        } else {
            long lastSync = ConfigSetting.getInstance().getLastSyncUserDictTime(
                                userId);
            // Despite its name, this holds elapsed milliseconds, which is why the divisions below
            // use 24*60*60*1000 for a day and 60*60*1000 for an hour.
            long minutes = System.currentTimeMillis() - lastSync;
            if (lastSync == 0 || minutes <= 0) {
                syncNumTxt = "0h";
                syncNum = 0;
            } else {
                if (minutes > 0) {
                    if (minutes / (24 * 60 * 60 * 1000) > 0) {
                        // Exactly 7 days is not greater than the limit and falls to the whole-day
                        // branch, which also yields 7/"7d".
                        if (minutes > 7 * (24 * 60 * 60 * 1000)) // > 7天
                        {
                            syncNumTxt = "7d";
                            syncNum = 7;
                        } else {
                            syncNum = (int) (minutes / (24 * 60 * 60 * 1000));
                            syncNumTxt = (int) (minutes / (24 * 60 * 60 * 1000)) + "d";
                        }
                    } else {
                        if (minutes / (60 * 60 * 1000) > 0) {
                            syncNum = (int) (minutes / (60 * 60 * 1000));
                            syncNumTxt = (int) (minutes / (60 * 60 * 1000)) + "h";
                        } else {
                            syncNumTxt = "1h";
                            syncNum = 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds tile number position (0 to 2) into the page view. It sets the label, gives the tile a
     * pressed and an unpressed background, and attaches the click handler for that index.
     * pageItem.itemId must exist inside view, or the lookups below fail.
     */
    private void setPageItemView(View view, int position) {
        final int i = position;
        final PageItem pageItem = (PageItem) mPageItemList.get(i);
        View dataView = view.findViewById(pageItem.itemId);
        TextView dataText = (TextView) dataView.findViewById(R.id.board_my_pager_item_text);
        // In landscape the label loses the layout's margins and is centred horizontally to fit the
        // shorter tile.
        if (!mIsPort) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                               LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            dataText.setLayoutParams(params);
        }
        dataText.setText(pageItem.text);

        View item = dataView.findViewById(R.id.board_my_pager_item);

        // Two drawables are built for the same item, one switched to the pressed look. The
        // negative attribute matches "not pressed", so exactly one state applies at any time.
        StateListDrawable border = new StateListDrawable();
        MyBoardPagerItemDrawable drawable = new MyBoardPagerItemDrawable(mContext, item, pageItem);
        MyBoardPagerItemDrawable drawablePress = new MyBoardPagerItemDrawable(mContext, item, pageItem);
        drawablePress.setPress(true);
        border.addState(new int[] { -android.R.attr.state_pressed },
                        drawable);
        border.addState(new int[] { android.R.attr.state_pressed },
                        drawablePress);
        item.setBackgroundDrawable(border);
        dataView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The index captured as i selects the target: 0 opens the level info screen, 1 the
                // word statistics screen and 2 the dictionary sync screen. This matches the order
                // in which setViewPagerAdapterDate adds the items.
                switch (i) {
                case 0: {
                    DataLogger.getInstance().log(DataLogger.PANEL_MY_GRADE_CLICK);
                    mSoundManager.playSoundOfKeyPress(true, null, 5);
                    // The board and the handwriting and IME windows are closed before the activity
                    // starts, so they are not left over it.
                    ToolboardManager.dismissBoard();
                    mQSParam.getViewManager().hideFullHWWin();
                    mQSParam.getPlatform().hideImeWindow();
                    intent.setClass(mContext, FriendsLevelInfoActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is what allows startActivity from a Context that is
                    // not an Activity; CLEAR_TOP reuses an existing instance of the target.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("from_my_board");
                    mContext.startActivity(intent);
                }
                break;
                case 1: {
                    DataLogger.getInstance().log(DataLogger.PANEL_MY_STATISTICS_CLICK);
                    mSoundManager.playSoundOfKeyPress(true, null, 5);
                    ToolboardManager.dismissBoard();
                    mQSParam.getViewManager().hideFullHWWin();
                    mQSParam.getPlatform().hideImeWindow();
                    intent.setClass(mContext, StatisticsWordsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("from_my_board");
                    mContext.startActivity(intent);
                }
                break;
                case 2: {
                    DataLogger.getInstance().log(DataLogger.PANEL_MY_SYNC_CLICK);
                    mSoundManager.playSoundOfKeyPress(true, null, 5);
                    ToolboardManager.dismissBoard();
                    mQSParam.getViewManager().hideFullHWWin();
                    mQSParam.getPlatform().hideImeWindow();
                    intent.setClass(mContext, UserDictSyncActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("from_my_board");
                    mContext.startActivity(intent);
                }
                break;
                }
            }
        });
    }

    /**
     * Sets up the logged-out view. It pads the prompt text, 30 scaled px in portrait and 8 in
     * landscape, shows a 602x294 background scaled by the smaller factor, and swaps the image
     * while the login button is pressed.
     */
    private void setTipsToLogin() {
        if (mIsPort) {
            loginTextView.setPadding(0, 0, 0, (int) (30 * QSInputMgr.mAbsFactorY));
        } else {
            loginTextView.setPadding(0, 0, 0, (int) (8 * QSInputMgr.mAbsFactorY));
        }
        // w and h are final so the touch listener below can reuse the same target size for both
        // pressed and normal images.
        final int w = (int) (602 * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY));
        final int h = (int) (294 * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY));

        Bitmap bitmap =  null;
        if(ToolboardConst.isNightSkin()){
             bitmap = BitmapFactory.decodeResource(
                                                      mContext.getResources(), R.drawable.my_login_night_bg);
        }else{
             bitmap = BitmapFactory.decodeResource(
                                                      mContext.getResources(), R.drawable.my_login_bg);
        }

        Bitmap newbm = Bitmap.createScaledBitmap(bitmap, w, h, true);
        tipsToLogin.setImageBitmap(newbm);
        // createScaledBitmap can return its source when no scaling is needed; recycling only a
        // distinct source keeps the displayed bitmap valid.
        if (bitmap != newbm) {
                bitmap.recycle();
        }

        clickToLogin.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN shows the pressed background and ACTION_UP restores the normal one,
                // decoding and scaling the image on each change.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Bitmap bitmap =  null;

                    if(ToolboardConst.isNightSkin()){
                        bitmap = BitmapFactory.decodeResource(
                                                                 mContext.getResources(), R.drawable.my_login_night_press_bg);
                    }else{
                        bitmap = BitmapFactory.decodeResource(
                                                                 mContext.getResources(), R.drawable.my_login_press_bg);
                    }
                    Bitmap newbm = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    tipsToLogin.setImageBitmap(newbm);
                    if (bitmap != newbm) {
                        bitmap.recycle();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    Bitmap bitmap =  null;

                    if(ToolboardConst.isNightSkin()){
                        bitmap = BitmapFactory.decodeResource(
                                                                 mContext.getResources(), R.drawable.my_login_night_bg);
                    }else{
                        bitmap = BitmapFactory.decodeResource(
                                                                 mContext.getResources(), R.drawable.my_login_bg);
                    }
                    Bitmap newbm = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    tipsToLogin.setImageBitmap(newbm);
                    if (bitmap != newbm) {
                        bitmap.recycle();
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener set below
                // still fires.
                return false;
            }
        });
        clickToLogin.setOnClickListener(loginListener);

    }

    /**
     * Writes the level label from the level field, e.g. level 5 gives the prefix followed by
     * "LV5".
     */
    private void setUserGrade() {
        String level = "等级：LV" + this.level;
        userLevel.setText(level);
    }

    /**
     * Scales the "more" arrow to 31x54 times the smaller factor and makes the whole user info
     * area, not only the arrow, open the user center.
     */
    @SuppressWarnings("deprecation")
    private void setUserMore() {
        int w = (int) (31 * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY));
        int h = (int) (54 * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY));

        Bitmap bitmap =  null;

        if(ToolboardConst.isNightSkin()){
             bitmap = BitmapFactory.decodeResource(
                                                      mContext.getResources(), R.drawable.my_user_more_night_icon);
        }else{
             bitmap = BitmapFactory.decodeResource(
                                                      mContext.getResources(), R.drawable.my_user_more_icon);
        }

        Bitmap newbm = Bitmap.createScaledBitmap(bitmap, w, h, true);
        userMore.setImageBitmap(newbm);
        if (bitmap != newbm) {
                bitmap.recycle();
        }

        userInfo.setOnClickListener(moreListener);

    }

    /**
     * Shows the portrait from three possible sources. A saved file path is decoded and cropped at
     * once. Otherwise, with a URL, the default image is shown right away while a worker thread
     * downloads the real one. With neither, only the default image is shown.
     */
    private void setUserPic() {
        if (!TextUtils.isEmpty(mCurrentUser.getPortraitFilePath())) {
            Bitmap bitmap = BitmapFactory.decodeFile(mCurrentUser.getPortraitFilePath());
            Bitmap newbm = getUserPic(bitmap);
            userPic.setImageBitmap(newbm);
            if (bitmap != newbm) {
                bitmap.recycle();
            }
        } else {
            if (!TextUtils.isEmpty(mCurrentUser.getPortraitUrl())) {
                // The download runs off the UI thread; on success the decode and setImageBitmap
                // are posted back to userPic so they run on the UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (downloadFaceImage(mCurrentUser.getPortraitUrl())) {
                            userPic.post(new Runnable() {

                                @Override
                                public void run() {
                                    // downloadFaceImage has just stored the new path on
                                    // mCurrentUser, so this reads the downloaded file.
                                    Bitmap bitmap = BitmapFactory.decodeFile(mCurrentUser.getPortraitFilePath());
                                    Bitmap newbm = getUserPic(bitmap);
                                    userPic.setImageBitmap(newbm);
                                    if (bitmap != newbm) {
                                        bitmap.recycle();
                                    }
                                }
                            });
                        }
                    }
                }).start();

                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                                             R.drawable.toolboard_default_user);
                Bitmap newbm = getUserPic(bitmap);
                userPic.setImageBitmap(newbm);
                if (bitmap != newbm) {
                    bitmap.recycle();
                }
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                                             R.drawable.toolboard_default_user);
                Bitmap newbm = getUserPic(bitmap);
                userPic.setImageBitmap(newbm);
                if (bitmap != newbm) {
                    bitmap.recycle();
                }
            }

        }
    }

    /**
     * The adapter is rebuilt on each call, and the pager starts on its first page.
     */
    private void setViewPager() {
        setViewPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Builds the pager pages from mPageItemList. There are ceil(count/3) pages, each holding up to
     * three tiles; the three items give ceil(1.0) = 1 page with indexes 0 to 2. The same inflated
     * pagerAll view receives every tile and is added as each page.
     */
    private void setViewPagerAdapter() {
        mList = new ArrayList();
        setViewPagerAdapterDate();
        View pagerAll = null;
        if(ToolboardConst.isNightSkin()){
            pagerAll = inflater.inflate(R.layout.toolboard_my_pager_night, null);
        }else{
            pagerAll = inflater.inflate(R.layout.toolboard_my_pager, null);
        }
        for (int i = 0; i < Math.ceil(mPageItemList.size() / 3f); i++) {
            for (int j = i * 3; j < i * 3 + 3 && j < mPageItemList.size(); j++) {
                setPageItemView(pagerAll, j);
            }
            mList.add(pagerAll);
        }
        mAdapter = new BoardPagerAdapter(mList);
    }

    /**
     * Builds the three tile descriptors in a fixed order (active days, today's input, sync age);
     * setPageItemView's click switch depends on this order. Each tile passes its numeric value as
     * dateNum and its display text, with active days falling back to "0" and input shown as a
     * whole number.
     */
    private void setViewPagerAdapterDate() {
        mPageItemList = new ArrayList();
        PageItem dayPageItem = new PageItem(R.id.board_my_day_pager_item, 0xffffa544, NORES, activeDays, "活跃天数",
                                            TextUtils.isEmpty(mCurrentUser.getActiveDay()) ? "0" : mCurrentUser.getActiveDay());
        PageItem inputPageItem = new PageItem(R.id.board_my_input_pager_item, 0xff74a4f4, NORES, todayInput, "今日输入",
                                              String.valueOf((int)todayInput));
        PageItem syncPageItem = new PageItem(R.id.board_my_sync_pager_item, 0xff5ad7b2, NORES, syncNum, "同步时间",
                                             syncNumTxt);
        mPageItemList.add(dayPageItem);
        mPageItemList.add(inputPageItem);
        mPageItemList.add(syncPageItem);

    }

    // 进入个人中心Click
    private View.OnClickListener moreListener   = new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        DataLogger.getInstance().log(DataLogger.PANEL_MY_ENTER_CENTER_CLICK);
                                                        mSoundManager.playSoundOfKeyPress(true, null, 5);
                                                        ToolboardManager.dismissBoard();
                                                        mQSParam.getViewManager().hideFullHWWin();
                                                        mQSParam.getPlatform().hideImeWindow();
                                                        Intent intent = new Intent();
                                                        intent.setClass(mContext, UserCenterActivity.class);
                                                        intent.setAction("from_my_board");
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        mContext.startActivity(intent);
                                                    }
                                                };

    // 跳转到登录界面Click
    private View.OnClickListener loginListener  = new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        DataLogger.getInstance().log(DataLogger.PANEL_MY_LOGIN_CLICK);
                                                        mSoundManager.playSoundOfKeyPress(true, null, 5);
                                                        ToolboardManager.dismissBoard();
                                                        mQSParam.getViewManager().hideFullHWWin();
                                                        mQSParam.getPlatform().hideImeWindow();
                                                        Intent intent = new Intent();
                                                        intent.setClass(mContext, PersonalCenterLoginActivity.class);
                                                        intent.setAction("from_my_board");
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        mContext.startActivity(intent);
                                                    }
                                                };
    /**
     * Describes one stat tile: the view id to bind, its colour, resource marker, numeric value,
     * label and display text. The whole object is handed to MyBoardPagerItemDrawable.
     */
    class PageItem {
        int    itemId     = -1;
        int    bgColor    = 0;
        int    bgSelColor = 0;
        int    bgRes      = -1;
        double dateNum    = 0;
        String text       = "";
        String dataText   = "";

        /**
         * The five-argument form leaves dataText as an empty string.
         */
        public PageItem(int id, int color, int res, double num, String text) {
            this.itemId = id;
            this.bgColor = color;
            this.bgRes = res;
            this.dateNum = num;
            this.text = text;
        }

        public PageItem(int id, int color, int res, double num, String text, String pageText) {
            this.itemId = id;
            this.bgColor = color;
            this.bgRes = res;
            this.dateNum = num;
            this.text = text;
            this.dataText = pageText;
        }


    }

    @Override
    public void init() {
        // The base class setup runs first, before this class uses mView.
        super.init();

        unloginLayout = (RelativeLayout) mView
        .findViewById(R.id.board_my_unlogin_layout);

        loginLayout = (LinearLayout) mView.findViewById(R.id.board_my_login_layout);
        userPic = (ImageView) mView.findViewById(R.id.board_my_user_image);
        userName = (TextView) mView.findViewById(R.id.board_my_user_to_name_text);
        userLevel = (TextView) mView.findViewById(R.id.board_my_user_grade_text);
        mLevelHeadLl = (LinearLayout) mView.findViewById(R.id.board_level_img_head_ll);
        mMiddleLl = (LinearLayout) mView.findViewById(R.id.board_middle_ll);
        mLevelImagesLl = (QQLinearLayout) mView.findViewById(R.id.board_level_img_one_ll);
        mDotTv = (TextView) mView.findViewById(R.id.board_doter_tv);
        userMore = (ImageView) mView.findViewById(R.id.board_my_user_to_image);
        mViewPager = (ViewPager) mView.findViewById(R.id.board_pager_vp);
        tipsToLogin = (ImageView) mView.findViewById(R.id.board_my_to_image);
        loginTextView = (TextView) mView.findViewById(R.id.board_my_to_login_txt);
        clickToLogin = (ImageView) mView.findViewById(R.id.board_my_to_login_bt);

        /* 用户信息ViewGroup*/
        userInfo = (RelativeLayout) mView.findViewById(R.id.user_info_layout);

        mCurrentUser = mConfigSetting.getUser();


        if (mCurrentUser == null || TextUtils.isEmpty(mCurrentUser.getSgid())) {
            unloginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            setTipsToLogin();
        } else {
            // The local count of words typed today is added to the server's figure; with no server
            // value the local count is used alone.
            int localPreIn = WordStatistics.getInstance().getTodayCount();
            unloginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            // An empty active-day string counts as 0; any other value must parse as a number.
            activeDays = TextUtils.isEmpty(mCurrentUser.getActiveDay())?0:Double.parseDouble(mCurrentUser.getActiveDay());
            // Example: a server value of "120" with a local count of 35 gives 155; with an empty
            // server value, 35.
            todayInput = TextUtils.isEmpty(mCurrentUser.getTodayInputWords())? localPreIn : Integer.valueOf(mCurrentUser.getTodayInputWords()) + localPreIn;
            initSyncRound();
            // An empty level counts as 0; otherwise the string must be an int, the same string
            // initLevel parses for the icons.
            level = TextUtils.isEmpty(mCurrentUser.getLevel()) ? 0 : Integer.valueOf(mCurrentUser.getLevel());
            initLogin();
        }
    }

}
