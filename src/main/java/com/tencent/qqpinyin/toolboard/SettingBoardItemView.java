/*
 * Renders one toolboard grid cell from a ToolboardItemBean and routes its taps. After inflation,
 * onFinishInflate caches the child views; bind then stores the item, manager and skin host, reads
 * the toolboard skin, and updateItem wires the click handler, icon, title, new-tip badge or red
 * dot, and the pressed background. A tap on an entry with a negative type opens an ad page in the
 * in-app browser, while any other type asks the ToolboardManager to switch boards and may log
 * type-specific pingback events. A handler can alternate the title color four times at 300 ms
 * intervals.
 */
package com.tencent.qqpinyin.toolboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.bitmap2.CacheFacade;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.quickphrase.QuickPhraseManager;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.QQRelativeLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.ExpItemAd;
import com.tencent.qqpinyin.toolboard.bean.ToolboardIconBean;
import com.tencent.qqpinyin.toolboard.bean.ToolboardItemBean;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CommonApiWrapper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.UiUtils;

public class SettingBoardItemView extends QQRelativeLayout {
    private SkinComponents host;
    private ToolboardIconBean itemInfo;
    private ToolboardItemBean item;
    private ImageView iconView;
    private TextView titleView;
    private TextView newTipView;
    private ToolboardManager listener;
    /**
     * Kept from the constructor and used for Glide, the browser launch and dp conversion.
     */
    private Context context;
    private ToolboardSkin theme;
    private final int defaultState = 1;
    private ImageView redDotView;//新增加的红点提醒。
    private QQRelativeLayout containerView;

    public SettingBoardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SettingBoardItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up before the superclass hook runs; bind must only be called
        // after inflation, because updateItem dereferences these views without null checks.
        initViews();
        super.onFinishInflate();
    }

    private void initViews() {
        this.iconView = (ImageView) findViewById(R.id.iv_icon);
        this.titleView = (TextView) findViewById(R.id.tv_text);
        this.newTipView = (TextView) findViewById(R.id.tv_new_tip);
        this.redDotView = (ImageView) findViewById(R.id.red_dot);
        this.containerView = (QQRelativeLayout) findViewById(R.id.container_bg);


    }

    /**
     * Stores the collaborators the click handler needs later, then fetches the current toolboard
     * skin so each bind picks up the skin active at that moment before updateItem applies it.
     */
    public void bind(ToolboardItemBean item, ToolboardManager listener, SkinComponents host) {
        this.host = host;
        this.item = item;
        this.listener = listener;
        theme = UiUtils.getToolBoardView(getContext());
        updateItem();
    }

    private void updateItem() {
        containerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Negative types mark ad entries; without adInfo there is nothing to open, so the
                // tap is ignored.
                if (item.getType() < 0) {
                    if (item.adInfo == null) {
                        return;
                    }
                    PingbackLogger.logKeyValue("c106", item.adInfo.id+"");
                    // 打开极简浏览器
                    ExpItemAd ad = new ExpItemAd();
                    ad.keyEasterTitle = item.adInfo.title;
                    ad.actUrl = item.adInfo.url;
                    // Share fields are copied only when shareFlag is exactly 1; otherwise the
                    // browser gets an ad with just a title and URL.
                    if(item.adInfo.shareFlag == 1){
                        ad.actShareTitle = item.adInfo.shareTitle;
                        ad.actShareSummary = item.adInfo.shareSummary;
                        ad.actSharePic = item.adInfo.iconUrl;
                        ad.actShareUrl = item.adInfo.url;
                    }
                    // The board is dismissed and the input view hidden before the browser activity
                    // starts, so the keyboard is not left open behind the page.
                    ToolboardManager.dismissBoard();
                    host.getInputController().hideInputView();
                    QQBrowserActivity.startWithAd(context, ad, true);
                } else {
                    // 切换到其它键盘
                    listener.switchBoard(item.getType());
                    if(19 == item.getType()) {
                        com.tencent.qqpinyin.pingback.action.PingbackLogger logger = com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext());
                        logger.log("b562");
                        PingbackLogger.logEvent(new String[]{"c24"});
                    } else if(20 == item.getType()) {
                        com.tencent.qqpinyin.pingback.action.PingbackLogger logger = com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext());
                        // Which of two events is logged depends on the toolbox switch setting at
                        // tap time.
                        if (SettingsManager.getInstance().isToolboxSwitchOn()) {
                            logger.log("b652");
                        } else {
                            logger.log("b651");
                        }

                        PingbackLogger.logEvent(new String[]{"c12"});
                    } else if(21 == item.getType()) {
                        QuickPhraseManager.getInstance().setSelectedIndex(2);
                        PingbackLogger.logEvent(new String[]{"c13", "c14"});
                    } else if(25 == item.getType()){
                        PingbackLogger.logEvent(new String[]{"c114"});
                    } else if(24 == item.getType()) {
                        PingbackLogger.logEvent(new String[]{"c110"});
                    } else if(27 == item.getType()) {
                        PingbackLogger.logEvent(new String[]{"c117"});
                    }else {
                        item.getType();
                    }
                }
            }
        });

        itemInfo = item.getIconInfo();
        // loadIconBitmaps returns null only when the bean has no icon names, so the Glide fallback
        // below runs only in that case and only when the ad carries a non-empty icon URL.
        Bitmap[] bitmap = loadIconBitmaps(itemInfo.getIconNames());
        if(bitmap != null) {
            setItemIcon(bitmap);
        }
        else if(item.adInfo != null && !TextUtils.isEmpty(item.adInfo.iconUrl))
        {
            // The night-mode filter is applied to remotely loaded icons; setItemIcon clears it
            // again for skin icons.
            iconView.setColorFilter(NightModeFilter.getColorFilter());
            Glide.with(context).load(item.adInfo.iconUrl).dontAnimate().into(iconView);
        }
        if (item.getType() == 10) {
            // Type 10 gets a fixed landscape string; in portrait and for all other types the
            // bean's own text is shown.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.titleView.setText(R.string.toolbar_landscape_float);
            } else {
                titleView.setText(itemInfo.getText());
            }
        } else {
            titleView.setText(itemInfo.getText());
        }

        // The state list pairs the skin's normal text color with its secondary color, so the title
        // changes color with the view's state.
        ColorStateList colorList = ColorBlendUtils.createColorStateList(theme.getItemTextColor(), theme.getSecondaryColor());
        titleView.setTextColor(colorList);
        // Type 5 only shows tips inside the social or DingTalk editors; every other type passes
        // this check.
        boolean show = item.getType() != 5 || ExpressionInputController.isSocialEditor() || ExpressionInputController.isDingTalkEditor();
        // newTip 1 or 3 asks for the "new" badge and is shown only while the stored count for this
        // type equals 1; a value of 3 that fails this check can still fall through to the red dot
        // branch.
        if (show && (item.getNewTip() == 1 || item.getNewTip() == 3)
                && SettingsManager.getInstance().getNewTipCount(item.getType()) == 1) {

            float scale = ScreenScaler.getMinScale();

            int borderColor = NightModeFilter.tintColor(0xffff3838);
            int contentColor = NightModeFilter.tintColor(0x7fffffff);

            // Badge corner radius scales with the screen, for example a min scale of 1.5 gives 7 ×
            // 2 × 1.5 = 21 px.
            int radius = (int) (7.0f * 2 * scale);

            Drawable[] array = new Drawable[2];
            array[0] = DrawableFactory.createRoundRect(contentColor, radius);
            // The first layer fills the full bounds with contentColor; the second, inset by 2 ×
            // scale pixels on every side (3 px at scale 1.5), paints borderColor on top, leaving a
            // ring of contentColor that wide around it.
            array[1] = new android.graphics.drawable.InsetDrawable(DrawableFactory.createRoundRect(borderColor, radius), (int) (scale * 2.0f));
            Drawable drawable = new android.graphics.drawable.LayerDrawable(array);

            DeprecatedViewHelper.setBackground(newTipView, drawable);
            newTipView.setTextColor(NightModeFilter.tintColor(0xffffffff));
            newTipView.setText("new");
            newTipView.setVisibility(VISIBLE);
        } else if (show && (item.getNewTip() == 2 || item.getNewTip() == 3)
                && SettingsManager.getInstance().hasNewFeatureDot(item.getType())) {
            redDotView.setVisibility(VISIBLE);
            redDotView.setColorFilter(NightModeFilter.getColorFilter());
            newTipView.setVisibility(INVISIBLE);
        } else {
            newTipView.setVisibility(INVISIBLE);
        }

        float cornerRadius = CommonApiWrapper.dp2px(context, 4.0f);
        Drawable normalDrawable = DrawableFactory.createRoundRect(
                Color.TRANSPARENT,
                cornerRadius);

        // The default theme uses a night-tinted translucent overlay for the pressed state, other
        // themes use the skin's own pressed color; the normal state stays transparent.
        Drawable pressDrawable = DrawableFactory.createRoundRect(
                theme.isDefaultTheme() ? NightModeFilter.tintColor(0x1a000000) : theme.getPressedBackgroundColor(),
                cornerRadius);

        StateListDrawable drawable = DrawableFactory.createPressedSelector(normalDrawable, pressDrawable);
        DeprecatedViewHelper.setBackground(containerView, drawable);
    }

    private void setItemIcon(Bitmap[] bitmap) {
        int itemWidth = theme.getItemWidth();
        int itemHeight = theme.getItemHeight();
        // UiUtils picks one bitmap out of the loaded set based on the item type and the current
        // configuration, and the helper sizes it to the skin's item width and height.
        Bitmap iconBitmap = (Bitmap) UiUtils.selectByConfig(item.getType(), bitmap, context);
        Drawable drawable = BitmapHelper.createIconDrawable(context, iconBitmap,
                itemWidth, itemHeight);
        // Clears a color filter a previous bind may have set on the Glide path, since skin icons
        // are drawn without it.
        iconView.setColorFilter(null);
        iconView.setImageDrawable(drawable);
    }

    /**
     * Decodes each icon name relative to the current skin board folder through the shared cache;
     * the result has one slot per name in the same order, and an empty name array yields an empty
     * array, not null.
     */
    private Bitmap[] loadIconBitmaps(String[] icons) {
        if (icons == null)
            return null;

        Bitmap[] iconBitmaps = new Bitmap[icons.length];
        int i;
        int size = icons.length;

        for (i = 0; i < size; i++) {
            iconBitmaps[i] = CacheFacade.getOrDecode(UiUtils.getSkinBoardFolder(getContext()) + "/" + icons[i]);
        }

        return iconBitmaps;
    }

    /**
     * Counts color steps of the blink animation; normalColor is the color restored on even steps.
     */
    private int blinkCount = 0;
    private int normalColor = 0;

    @SuppressLint("HandlerLeak")
    private Handler blinkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    // Guards against a message arriving before the views were inflated.
                    if(titleView == null)
                    {
                        return;
                    }
                    // Steps 0 and 2 set normalColor and steps 1 and 3 set the highlight color,
                    // each rescheduling itself 300 ms later; once blinkCount reaches 4, further
                    // messages change nothing.
                    if(blinkCount < 4)
                    {
                        if(blinkCount % 2 == 0)
                        {
                            titleView.setTextColor(normalColor);
                        }
                        else
                        {
                            // 切换闪烁的颜色
                            titleView.setTextColor(theme.getHighlightTextColor());
                        }
                        blinkCount++;
                        blinkHandler.sendEmptyMessageDelayed(1, 300);
                    }
                    break;
                default:
                    break;
            }

        }
    };
}
