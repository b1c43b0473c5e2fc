/*
 * Shows a tab of saved kaomoji-style text entries in a staggered grid. Embedded emoji markers are
 * rendered as inline images, and tapping an entry commits its text to the editor. getView builds
 * either an empty-state label or the grid and its adapter. buildSpannable and
 * createBubbleBackground are called for each bound item, and onModeChanged and onShow later
 * refresh the adapter and reset the scroll position.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.ItemGroup;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.widget.staggeredview.MultiColumnListView;

import java.io.IOException;
import java.util.List;

public class PhotoYanTab extends YanTab {
    /**
     * Entries come from the item group when the tab is constructed. The tab is marked loaded right
     * away because no further fetch is needed.
     */
    private List<String> photoList = null;
    private MultiColumnListView gridView;
    private QuickAdapter<String> adapter;
    private float screenScale;
    private int textColor;
    private TextView emptyView;

    public PhotoYanTab(SkinComponents skinProvider, ItemGroup itemGroup) {
        super(skinProvider);
        this.photoList = itemGroup.getItems();
        loaded = true;
    }

    /**
     * Both parameters are ignored. The colour is always the toolboard skin's hint text colour.
     */
    private int getTextColor(Context applicationContext, SkinComponents mSkinComponents) {
        ToolboardSkin skin = SkinManager.getInstance().getToolboardConfig();
        return skin.getHintTextColor();
    }

    /**
     * screenScale is stored here, and buildSpannable reads it later. Calling buildSpannable before
     * getView would therefore scale by 0.
     */
    @Override
    public View getView() {
        screenScale = ScreenScaler.getMinScale();
        Context context = skinProvider.getContext();
        View panelView = LayoutInflater.from(context).inflate(R.layout.panel_photo_yan_view, null, false);
        textColor = NightModeFilter.tintColor(0xFF3C4048);
        if (CollectionUtils.isEmpty(photoList)) {
            emptyView = (TextView) panelView.findViewById(R.id.tv_yan_empty);
            int emptyTextColor = getTextColor(context, skinProvider);
            emptyView.setTextColor(emptyTextColor);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            gridView = (MultiColumnListView) panelView.findViewById(R.id.staggered_grid_view);
            boolean fullScreenFloatingKeyboard = FloatingKeyboardController.isFloatingEnabled();
            boolean isPortrait = skinProvider.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // The grid uses 2 columns in portrait or with the floating keyboard, and 3 columns
            // only in landscape without the floating keyboard.
            final int columnNum = isPortrait || fullScreenFloatingKeyboard ? 2 : 3;
            gridView.setColumnNumbers(columnNum);
            adapter = new QuickAdapter<String>(skinProvider.getContext(), R.layout.panel_photo_yan_item_view, true) {
                protected void bindItem(AdapterHelper helper, String imagePath, int position) {
                    // Only the first row shows the top spacer. With 3 columns, positions 0, 1 and
                    // 2 show it, and position 3 starts the second row without it.
                    boolean isTopLine = helper.getPosition() < columnNum;
                    helper.setVisible(R.id.v_top_space_view, isTopLine);
                    // A new bubble background is built on every bind, so each item gets its own
                    // drawable state rather than sharing one.
                    StateListDrawable bg = createBubbleBackground(context);
                    helper.setText(R.id.tv_content, buildSpannable(context, imagePath));
                    helper.setTextColor(R.id.tv_content, textColor);
                    helper.setBackground(R.id.fl_yan_photo_bg, bg);
                    // The entry text is stored in the view's tag, so the single shared click
                    // listener can tell which entry was tapped.
                    helper.setTag(R.id.fl_yan_photo_bg, R.id.fl_yan_photo_bg, imagePath);
                    helper.setOnClickListener(R.id.fl_yan_photo_bg, clickListener);
                }

                private View.OnClickListener clickListener;

                @Override
                protected void convert(AdapterHelper helper, String item, int position) {
                    bindItem(helper, item, position);
                }

                @Override
                protected void init() {
                    super.init();
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String imagePath = (String) v.getTag(R.id.fl_yan_photo_bg);
                            if (imagePath != null) {
                                commitPhoto(skinProvider, imagePath);
                            }
                        }
                    };
                }
            };
            gridView.setAdapter(adapter);
        }
        return panelView;
    }

    /**
     * Splits the text into plain and emoji segments. For a segment containing the marker, it drops
     * its first six characters, the length of "Emoji:", to get the name, then loads the matching
     * PNG from assets. The image is placed as an ImageSpan over the name text, so the name is
     * drawn as a picture.
     */
    public SpannableStringBuilder buildSpannable(Context context, String content) {
        // Images are scaled relative to a base scale of 1.5. For example, scale 3.0 gives adjust
        // 2.0, turning a 40×40 asset into 80×80, while scale 1.5 keeps the asset size.
        double adjust = screenScale / 1.5f;
        List<String> list = YanPageView.splitEmojiText(content);
        SpannableStringBuilder msgBuilder = new SpannableStringBuilder();
        SpannableString spannableString;
        if (CollectionUtils.isNotEmpty(list)) {
            for (String msg : list) {
                if (msg.contains("Emoji:")) {
                    msg = msg.substring(6);
                    if (!TextUtils.isEmpty(msg)) {
                        spannableString = new SpannableString(msg);
                        try {
                            String imagePath = "expression/emoji/" + msg + ".png";
                            Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(imagePath));
                            bitmap = NightModeFilter.tintBitmap(Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * adjust), (int) (bitmap.getHeight() * adjust), false));
                            ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BOTTOM);
                            spannableString.setSpan(imageSpan, 0, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            msgBuilder.append(spannableString);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    msgBuilder.append(msg);
                }
            }
        }
        return msgBuilder;
    }

    @Override
    public void onModeChanged(int newMode) {
        super.onModeChanged(newMode);
        // The adapter is refilled only when there are entries, matching getView, which creates the
        // adapter only in that case.
        if (CollectionUtils.isNotEmpty(photoList)) {
            adapter.replaceAll(photoList);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (gridView != null) {
            // The scroll reset is posted, not called directly, so it runs after pending layout and
            // the grid starts at its first entry when shown.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(0);
                }
            });
        }
    }

    /**
     * Builds the rounded bubble behind each entry with a 1-unit stroke. The radius is 4 × scale,
     * for example 6 at scale 1.5. The pressed colour is blended before night tinting, so both
     * states are tinted the same way.
     */
    private StateListDrawable createBubbleBackground(Context context) {
        final float radius = ScreenScaler.getMinScale() * 4;
        int normalColor;
        int pressedColor;
        // The default skin uses opaque white, with a pressed state about half-covered in light
        // grey. Other skins use translucent white and darken it by about 10% black when pressed.
        if (BoardSwitches.isDefaultSkinActive()) {
            normalColor = 0xffffffff;
            pressedColor = ColorBlendUtils.compositeOver(normalColor, 0x7FCCD0D7);
            normalColor = NightModeFilter.tintColor(normalColor);
            pressedColor = NightModeFilter.tintColor(pressedColor);
        } else {
            normalColor = 0x99ffffff;
            pressedColor = ColorBlendUtils.compositeOver(normalColor, 0x1A000000);
            normalColor = NightModeFilter.tintColor(normalColor);
            pressedColor = NightModeFilter.tintColor(pressedColor);
        }

        // The frame colour's alpha is halved before tinting, so the border is drawn at about half
        // opacity.
        int frameColor = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(0xFF969CA6, 0.5f));
        Drawable normalDrawable = DrawableFactory.createRoundedRectWithStroke(normalColor, radius, frameColor, 1);
        Drawable pressedDrawable = DrawableFactory.createRoundedRectWithStroke(pressedColor, radius, frameColor, 1);
        StateListDrawable bubble = DrawableFactory.createPressedSelectedCheckedSelector(normalDrawable, pressedDrawable);
        return bubble;
    }

    /**
     * Commits the entry text through the expression panel and always logs two pingback events. It
     * then logs two more, chosen by which package check matches the target app. A missing
     * EditorInfo is treated as an empty package name.
     */
    public void commitPhoto(SkinComponents skinProvider, String imagePath) {
        skinProvider.getExpressionPanel().commitEmojiText(imagePath);
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b62");
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b132");
        EditorInfo editInfo = ExpressionInputController.getEditorInfo();
        String packageName = editInfo == null ? "" : editInfo.packageName;
        if (ExpressionInputController.isWeixinPackage(packageName)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b135");
        } else if (ExpressionInputController.isQqPackage(packageName)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b138");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b141");
        }
    }
}
