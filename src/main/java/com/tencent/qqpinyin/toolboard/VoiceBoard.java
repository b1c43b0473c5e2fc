/*
 * Drives the offline voice tool board, a panel that offers to download, enable, configure or
 * uninstall an offline speech package and shows its state. The constructor inflates a day or night
 * layout and calls init, which binds views and listeners and then calls setVisible. setVisible
 * reads two facts, whether the package is installed and the stored use flag, and switches the
 * panel between three layouts. Every click listener, the scene dialog's callbacks and the
 * download-finished callback end by calling setVisible, so the visible state always comes from
 * those two facts. The two custom drawables paint the scene underline and the voice icon in colors
 * that follow the active skin.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.util.ToastManager;
import com.tencent.qqpinyin.voice.SceneOffVoiceDialog;
import com.tencent.qqpinyin.voice.VoiceDownloadManager;
import com.tencent.qqpinyin.voice.VoiceProxy;

public class VoiceBoard extends BaseBoard implements VoiceDownloadManager.DownloadCallback {
    private VoiceProxy mVoiceProxy = null;
    private Button download = null;
    private TextView unInstall = null;
    private TextView help = null;
    private View icon = null;
    private TextView state = null;
    private TextView scene = null;
    private RelativeLayout mHelpTip = null;
    private ImageView mHelpTipIv = null;
    private TextView goback = null;
    private TextView disOne = null;
    private TextView disTwo = null;
    private TextView title = null;
    private View line = null;
    private TextView tvhelp;

    VoiceDownloadManager mVoiceDownloadManager = null;
    SceneOffVoiceDialog dialog = null;

    /**
     * Fixed ARGB colors in day and night pairs, used when no colorful or custom skin color
     * replaces them.
     */
    int COLOR_NIGHT_BG = 0xffd3e3eb;
    int COLOR_BG = Color.WHITE;
    int COLOR_TEXT_NIGHT_BG = 0xff37a6fb;
    int COLOR_TEXT_BG = 0xff258bfd;
    int COLOR_NIGHT_ICON = 0xff37a5fa;
    int COLOR_ICON = 0xff258bfd;
    int COLOR_NIGHT_ICON_UN = 0xff5c626d;
    int COLOR_ICON_UN = 0xff9496a2;
    /**
     * Glyph code drawn with mTypeface as the icon in mIconDrawable; unInstallTv is likewise drawn
     * as the text of the uninstall view.
     */
    char voiceIcon = '\uee30';

    private char unInstallTv = '\uee29';

    private View.OnClickListener mDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The installed check runs before the SD card check, but nothing changes when the card
            // is missing, because the method returns right after the toast.
            mSoundManager.playSoundOfKeyPress(true, null, 5);
            boolean bUse = ConfigSetting.getInstance().getOffVoiceSceneIsUse();
            boolean bInstalled = VoiceProxy.isPackageInstalling(mContext,
                    "com.evrovan.speech.offlineservice");
            if (!QSDCard.exist()) {
                ToastManager.getInstance(mQSParam).show("SD卡不存在，请安装SD卡进行下载！", 0);
                return;
            }
            // A download starts when the package is absent or the use flag is already on; only an
            // installed package that is switched off takes the else branch, which turns the flag
            // on and refreshes the panel without downloading.
            if (!bInstalled || bUse) {
                mVoiceDownloadManager.download(true);
                DataLogger.getInstance().log(
                        DataLogger.OFF_VOICE_BOARD_DOWNLOAD_AND_USE_CLICK);
            } else {
                ConfigSetting.getInstance().setOffVoiceSceneIsUse(true);
                ConfigSetting.getInstance().commit(1);
                setVisible();
                ToastManager.getInstance(mQSParam)
                        .show("离线语音已启用！", 100);
            }

        }
    };

    private View.OnClickListener mUnInstallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSoundManager.playSoundOfKeyPress(true, null, 5);
            // Uninstall is requested only for an installed package, but setVisible and the log
            // call run either way.
            boolean bInstalled = VoiceProxy.isPackageInstalling(mContext,
                    "com.evrovan.speech.offlineservice");
            if (bInstalled) {
                mVoiceDownloadManager.uninstallOfflineService();
            }
            setVisible();
            DataLogger.getInstance().log(DataLogger.OFF_VOICE_BOARD_UNINSTALL_CLICK);
        }
    };

    private View.OnClickListener mHelpTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSoundManager.playSoundOfKeyPress(true, null, 5);
            // On API 14 and above with accessibility active, a toast replaces the help page, so
            // the help overlay is never shown in that mode.
            if(Build.VERSION.SDK_INT >= 14
                    && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable())// 辅助模式下，用提示代替帮助页
            {
                ToastManager
                        .getInstance(mQSParam)
                        .show("长按空格启动语音！长按空格上滑可选择语种或取消输入，或下载离线语音！",
                                100);
            }
            else
            {
                showHelpTips();
            }
            DataLogger.getInstance().log(DataLogger.OFF_VOICE_BOARD_HELP_CLICK);
        }
    };

    private View.OnClickListener mHelpGobackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSoundManager.playSoundOfKeyPress(true, null, 5);
            setVisible();
        }
    };
    private View.OnClickListener mSceneTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSoundManager.playSoundOfKeyPress(true, null, 5);
            // A new dialog is created on each click and kept in the field, so the checked-change
            // and item-click listeners and onWindowHidden can dismiss it.
            dialog = SceneOffVoiceDialog.createDialog(mContext, mQSParam);
            dialog.setOnCheckedChangeListener(mOnCheckedChangeListener);
            dialog.setOnItemClickListener(mOnItemClickListener);
            dialog.show();

            DataLogger.getInstance().log(DataLogger.OFF_VOICE_BOARD_SETTING_CLICK);
        }
    };

    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            mSoundManager.playSoundOfKeyPress(true, null, 5);
            // The switch state is committed before setVisible runs, because setVisible reads the
            // stored flag to choose the layout.
            ConfigSetting.getInstance().setOffVoiceSceneIsUse(b);
            ConfigSetting.getInstance().commit(1);
            if (null != dialog) {
                dialog.dismiss();
            }
            setVisible();
            if (b) {
                ToastManager.getInstance(mQSParam)
                        .show("离线语音已开启！", 100);
            } else {
                ToastManager.getInstance(mQSParam)
                        .show("离线语音已关闭！", 100);
            }

        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView adapterView, View view,
                                int position, long l) {
            mSoundManager.playSoundOfKeyPress(true, null, 5);
            // Positions 0, 1 and 2 map to scenes 1, 2 and 3; any other position stores nothing,
            // but the commit, dismiss and refresh below still run.
            if (position == 0) {
                ConfigSetting.getInstance().setOffVoiceScene(1);
            } else if (position == 1) {
                ConfigSetting.getInstance().setOffVoiceScene(2);
            } else if (position == 2) {
                ConfigSetting.getInstance().setOffVoiceScene(3);
            }
            ConfigSetting.getInstance().commit(1);
            if (null != dialog) {
                dialog.notifyChange();
            }
            if (null != dialog) {
                dialog.dismiss();
            }
            setVisible();
        }
    };

    // ----------------------自定义drawable--------------------------
    // 场景设置下方的线条及角标
    private Drawable mSceneDrawable = new Drawable() {

        // Starts as the day or night text color; draw replaces it with the skin font color on
        // colorful skins, and that value stays for later draws.
        private int color;
        // Gap between the bottom of the bounds and the drawn line, scaled by mAbsFactorY when
        // used.
        private int diffY = 10;

        {
            color = ToolboardConst.isNightSkin() ? COLOR_TEXT_NIGHT_BG : COLOR_TEXT_BG;
        }

        private Path getPath() {
            float factorY = QSInputMgr.mAbsFactorY * 22;
            float factorX = QSInputMgr.mAbsFactorX * 22;

            Path path = new Path();
            path.moveTo(getBounds().left, getBounds().bottom - diffY * QSInputMgr.mAbsFactorY);
            path.lineTo(getBounds().right, getBounds().bottom - diffY * QSInputMgr.mAbsFactorY);
            path.lineTo(getBounds().right, getBounds().bottom - factorY - diffY * QSInputMgr.mAbsFactorY);
            path.lineTo(getBounds().right - factorX, getBounds().bottom - diffY * QSInputMgr.mAbsFactorY);

            return path;
        }

        private void lineColor(Canvas canvas) {
            // drawLine uses the stroke width even though the style is FILL, while drawPath fills
            // the triangle; so the line is 3 scaled units thick and the triangle is solid.
            float lineStroke = 3 * QSInputMgr.mAbsFactorY;

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(lineStroke);

            canvas.drawLine(getBounds().left, getBounds().bottom - diffY * QSInputMgr.mAbsFactorY, getBounds().right,
                    getBounds().bottom - diffY * QSInputMgr.mAbsFactorY, paint);
            canvas.drawPath(getPath(), paint);
        }

        @Override
        public void draw(Canvas canvas) {
            if (isColorfulSkin()) {
                color = getFontColor();
            }
            lineColor(canvas);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    };
    // 语音图标
    private Drawable mIconDrawable = new Drawable() {

        private void circleColor(Canvas canvas) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(ToolboardConst.isNightSkin() ? COLOR_NIGHT_BG
                    : COLOR_BG);
            paint.setStyle(Paint.Style.FILL);
            // Integer halves of width and height make the circle fit the smaller side, so a 60 by
            // 40 bound gets radius 20.
            canvas.drawCircle(getBounds().centerX(),
                    getBounds().centerY(),
                    Math.min(getBounds().width() / 2, getBounds().height() / 2),
                    paint);

        }

        private void textColor(Canvas canvas) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            int color = 0;
            // This local shadows the method of the same name; it is set only after the skin color
            // has been picked, and later tells which color branch to use.
            boolean isCustomSkinBackgroundNeeded = false;
            boolean bInstall = VoiceProxy.isPackageInstalling(mContext,
                    "com.evrovan.speech.offlineservice");
            boolean bUse = ConfigSetting.getInstance().getOffVoiceSceneIsUse();
            //get fore color
            if (isCustomSkinBackgroundNeeded()) {
                // Colorful skins use the key or skin background color, other custom skins use the
                // font color, and checkWhiteColor then adjusts the result.
                color = isColorfulSkin() ? (
                        isColorfulSkinBorder() ? getKeyBackgroundColor() : getSkinBackgroundColor()
                ) : getFontColor();
                color = CustomerSkinUtil.checkWhiteColor(color);
                isCustomSkinBackgroundNeeded = true;
            }
            // Full color means the package is installed and in use; every other case gets a dimmed
            // color, either the custom color at 0.6 alpha or the fixed gray pair.
            if (bInstall && bUse) {
                if (!isCustomSkinBackgroundNeeded) {
                    paint.setColor(ToolboardConst.isNightSkin() ? COLOR_NIGHT_ICON : COLOR_ICON);
                } else {
                    paint.setColor(color);
                }
            } else {
                int colorUn;
                if (isCustomSkinBackgroundNeeded) {
                    colorUn = CustomerSkinUtil.changeColorAlpha(color, 0.6f);
                } else {
                    colorUn = ToolboardConst.isNightSkin() ? COLOR_NIGHT_ICON_UN : COLOR_ICON_UN;
                }
                paint.setColor(colorUn);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(mTypeface);
            // The text size scales with the smaller of right and bottom, at a ratio of 12 to 35.
            paint.setTextSize(ToolboardManager.dpToPx(0,
                    Math.min(getBounds().right, getBounds().bottom)) * 12f / 35);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics mFontMetrics = paint.getFontMetrics();
            // 文字垂直居中的基线位置
            float patternHeight = getBounds().bottom -
                    (getBounds().bottom + mFontMetrics.top - mFontMetrics.bottom) / 2 - mFontMetrics.bottom;
            canvas.drawText(voiceIcon + "", getBounds().exactCenterX(), patternHeight, paint);
        }

        @Override
        public void draw(Canvas canvas) {
            circleColor(canvas);
            textColor(canvas);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    };

    public VoiceBoard(ToolboardManager manager, IQSParam param) {
        // mView must be inflated before init, because init looks up every child view in it.
        super(5, manager, param);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (ToolboardConst.isNightSkin()) {
            mView = inflater.inflate(R.layout.board_voice_night, null);

        } else {
            mView = inflater.inflate(R.layout.board_voice, null);
        }
        init();
        boolean bInstall = VoiceProxy.isPackageInstalling(mContext,
                "com.evrovan.speech.offlineservice");
        // Once the package is installed, the downloaded files under the SD card folder are
        // removed.
        if (QFile.exists(QSDCard.getPath() + mContext.getString(R.string.sogou_voice_apk_path))
                && bInstall) {
            QFile.removeAllFilesFromFolderForHuawei(QSDCard.getPath() + mContext.getString(R.string.sogou_voice_apk_path), true);
        }
        // Runs after init, so the background is applied to views that already have their skin
        // colors.
        initBackground();
    }

    private StateListDrawable getStateListDrawable(int color, Context context) {
        StateListDrawable ret = new StateListDrawable();
        // Every outer corner gets a radius of 3 pixels; the inner radii have no effect because the
        // inset is null.
        float[] radii = new float[]{3f, 3f, 3f, 3f, 3f, 3f, 3f, 3f};
        RoundRectShape roundRect = new RoundRectShape(
                radii, null, new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
        ShapeDrawable pressedShape = new ShapeDrawable(roundRect);
        pressedShape.getPaint().setColor(CustomerSkinUtil.changeColorAlpha(color, 0.4f));
        // StateListDrawable picks the first entry that matches and an empty state set matches
        // everything, so the pressed entry must be added first or it would never be shown.
        ret.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
        ShapeDrawable normalShape = new ShapeDrawable(roundRect);
        normalShape.getPaint().setColor(color);
        ret.addState(new int[]{}, normalShape);
        return ret;
    }

    /**
     * Chooses between three layouts: installed and in use shows uninstall, the scene link and the
     * underline; installed but off shows the button labeled to enable; not installed shows the
     * button labeled to download and enable. Whatever the case, it hides the help overlay and
     * shows the shared title, descriptions, icon and state.
     */
    final void setVisible() {
        boolean bInstall = VoiceProxy.isPackageInstalling(mContext,
                "com.evrovan.speech.offlineservice");
        boolean bUse = ConfigSetting.getInstance().getOffVoiceSceneIsUse();
        if (bInstall && bUse) {
            unInstall.setVisibility(View.VISIBLE);
            download.setVisibility(View.INVISIBLE);
            scene.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            scene.setText(VoiceProxy.getOffVoiceSceneDis());
        } else if (bInstall && !bUse) {
            unInstall.setVisibility(View.INVISIBLE);
            download.setVisibility(View.VISIBLE);
            download.setText("启用");
            scene.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
        } else {
            unInstall.setVisibility(View.INVISIBLE);
            download.setVisibility(View.VISIBLE);
            scene.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
            download.setText("下载并启用");
            // While the package is absent the use flag is forced on, so after install the first
            // branch applies without a separate enable step.
            ConfigSetting.getInstance().setOffVoiceSceneIsUse(true);
            ConfigSetting.getInstance().commit(1);
        }
        state.setText(mVoiceDownloadManager.getOffClientState());
        mHelpTip.setVisibility(View.INVISIBLE);
        help.setVisibility(View.VISIBLE);
        disOne.setVisibility(View.VISIBLE);
        disTwo.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        icon.setVisibility(View.VISIBLE);
        state.setVisibility(View.VISIBLE);
        // The icon drawable is set again on each refresh; its draw method reads the install and
        // use state itself, so the icon dims or brightens with the current state.
        icon.setBackgroundDrawable(mIconDrawable);
    }

    /**
     * Shows the help overlay and hides every main view; only setVisible, reached through the back
     * listener, restores them.
     */
    final void showHelpTips() {
        mHelpTip.setVisibility(View.VISIBLE);
        download.setVisibility(View.INVISIBLE);
        unInstall.setVisibility(View.INVISIBLE);
        help.setVisibility(View.INVISIBLE);

        icon.setVisibility(View.INVISIBLE);
        state.setVisibility(View.INVISIBLE);
        scene.setVisibility(View.INVISIBLE);
        line.setVisibility(View.INVISIBLE);
        disOne.setVisibility(View.INVISIBLE);
        disTwo.setVisibility(View.INVISIBLE);
        title.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies only to colorful skins: the button is filled with the font color and its text uses a
     * background color, secondary texts use the font color at 0.4 alpha, and main texts use the
     * font color as is.
     */
    private void updateForColorfulSkin() {
        if (isColorfulSkin()) {
            int colorBlue = getFontColor();
            int colorTextView = CustomerSkinUtil.changeColorAlpha(colorBlue, 0.4f);
            download.setBackgroundDrawable(getStateListDrawable(colorBlue, mContext));
            int cWhite = isColorfulSkinBorder() ? getKeyBackgroundColor() : getSkinBackgroundColor();
            download.setTextColor(cWhite);
            unInstall.setTextColor(colorTextView);
            help.setTextColor(colorTextView);
            state.setTextColor(colorTextView);
            goback.setTextColor(colorBlue);
            disOne.setTextColor(colorBlue);
            disTwo.setTextColor(colorBlue);
            title.setTextColor(colorBlue);
            scene.setTextColor(colorBlue);
            tvhelp.setTextColor(colorBlue);
        }
    }

    /**
     * On wallpaper skins the button gets a white rounded background with text in the checked font
     * color.
     */
    private void updateForWallpaperSkin() {
        if (isWallpaperSkin()) {
            int color = CustomerSkinUtil.checkWhiteColor(getFontColor());
            download.setBackground(getStateListDrawable(Color.WHITE, mContext));
            download.setTextColor(color);
        }
    }

    @Override
    public void downloadFinish() {
        // A Handler created here uses the looper of the thread that calls downloadFinish, and
        // setVisible then runs as a posted task on that thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setVisible();
            }
        });
    }

    @Override
    public void onWindowHidden() {
        // Closes a scene dialog still open from mSceneTextListener when the window is hidden.
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    @Override
    public void init() {
        super.init();
        tvhelp = (TextView) mView.findViewById(2131624339);
        mVoiceProxy = VoiceProxy.getInstance();
        mVoiceDownloadManager = VoiceDownloadManager.getInstance(mContext, mQSParam);
        // Registers this board for the download-finished callback, which refreshes the panel.
        mVoiceDownloadManager.setDownloadCallback(this);
        download = (Button) mView.findViewById(R.id.toolboard_download_off_voice);
        unInstall = (TextView) mView.findViewById(R.id.unintall_off_voice);
        help = (TextView) mView.findViewById(R.id.help_off_voice);

        icon = mView.findViewById(R.id.image_off_voice);
        state = (TextView) mView.findViewById(R.id.voice_state);
        scene = (TextView) mView.findViewById(R.id.scene_set);
        line = mView.findViewById(R.id.scene_set_line);
        mHelpTip = (RelativeLayout) mView.findViewById(R.id.off_voice_helptips);
        mHelpTipIv = (ImageView) mView.findViewById(R.id.off_voice_helptips_press);
        goback = (TextView) mView.findViewById(R.id.goback_off_voice);

        disOne = (TextView) mView.findViewById(R.id.description_one);
        disTwo = (TextView) mView.findViewById(R.id.description_two);
        title = (TextView) mView.findViewById(R.id.off_voice_title);


        goback.setOnClickListener(mHelpGobackListener);
        scene.setOnClickListener(mSceneTextListener);
        download.setOnClickListener(mDownloadListener);
        unInstall.setOnClickListener(mUnInstallListener);
        help.setOnClickListener(mHelpTextListener);
        line.setBackgroundDrawable(mSceneDrawable);
        // 设置typeface
        unInstall.setTypeface(mTypeface);
        unInstall.setText(unInstallTv + "");
        // 设置可见控件
        setVisible();
        updateForColorfulSkin();
        updateForWallpaperSkin();
    }
}
