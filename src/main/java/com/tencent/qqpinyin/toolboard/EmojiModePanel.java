/*
 * Builds a toolboard panel that offers three emoji chat modes as image tiles, with a top bar
 * holding a back button and a share button. The constructor inflates the layout and picks portrait
 * or landscape artwork and a column count. It tints the bar through showBoard, then installs a
 * grid adapter. A tile click closes the board, turns on the chosen mode through the skin host's
 * animator and logs the choice. Hiding the panel may show a stick tip, driven by a saved counter,
 * and showing the panel dismisses that tip. The share button opens a share dialog, created on
 * first use, when a network is available.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.thirdexp.ExpTabHelper;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class EmojiModePanel extends BaseBoardPanel implements View.OnClickListener {
    private TextView titleView2;
    private ImageView backButton3;
    private ImageView shareButton;
    private GridView gridView;
    private View topLayout;
    private View topLine;
    private View bottomLine;
    private View rightLine;
    /**
     * Null until the first share press with a network, then kept and reused for later presses.
     */
    private EmojiModeShareDialog shareDialog;

    public EmojiModePanel(ToolboardManager manager, SkinComponents skinHostIn) {
        // The same value 27 is the toolbar item that hidePanel checks before showing its tip.
        super(27, manager, skinHostIn);

        LayoutInflater inflater = LayoutInflater.from(skinHostIn.getContext());

        Configuration c = skinHostIn.getContext().getResources().getConfiguration();
        int mOrientation = c.orientation;

        boolean isPortrait = true;
        // The portrait layout is kept whenever the floating keyboard is enabled, whatever the
        // device orientation. Only a docked keyboard in any orientation other than portrait,
        // including an undefined one, switches to landscape.
        if(!FloatingKeyboardController.isFloatingEnabled() && mOrientation != Configuration.ORIENTATION_PORTRAIT){
            isPortrait = false;
        }

        panelView = inflater.inflate(R.layout.panel_emoji_mode, null, false);
        gridView = (GridView) panelView.findViewById(R.id.gv_emoji_mode_board);
        backButton3 = (ImageView) panelView.findViewById(R.id.iv_emoji_mode_back);
        shareButton = (ImageView) panelView.findViewById(R.id.iv_emoji_mode_share);
        titleView2 = (TextView) panelView.findViewById(R.id.tv_emoji_mode_title);

        rightLine = panelView.findViewById(R.id.v_emoji_mode_right_line);
        topLayout = panelView.findViewById(R.id.ll_emoji_mode_top);
        topLine = panelView.findViewById(R.id.v_emoji_mode_top_line);
        bottomLine = panelView.findViewById(R.id.v_emoji_mode_bottom_line);
        // With three tiles, landscape puts them all in one row, while portrait stacks them in a
        // single column.
        gridView.setNumColumns(isPortrait ? 1 : 3);

        // This must run after the views are looked up, because it sets drawables and backgrounds
        // on the fields assigned above; calling it earlier would dereference null views.
        showBoard();

        backButton3.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        List<Integer> data = null;

        // The order of these drawables matters: list positions 0, 1 and 2 become mode ids 1, 2 and
        // 3 in the click listener, and those ids also index the report keys.
        if(isPortrait){
            data = Arrays.asList(new Integer[]{R.drawable.bg_srql_poem_port, R.drawable.bg_srql_three_port, R.drawable.bg_srql_reverse_port});
        } else {
            data = Arrays.asList(new Integer[]{R.drawable.bg_srql_poem_land, R.drawable.bg_srql_three_land, R.drawable.bg_srql_reverse_land});
        }

        gridView.setAdapter(new QuickAdapter<Integer>(skinHostIn.getContext(), R.layout.item_emoji_mode_panel, data) {
            private View.OnClickListener itemClickListener;

            @Override
            protected void init() {
                super.init();
                // One listener is made in init and shared by every tile; it tells tiles apart only
                // by the position stored in the view tag during convert.
                itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The tip toast is shown only when emoji mode is not already active. A
                            // failure is caught here so that the dismissal and activation below
                            // still run.
                            if (!skinHost.getAnimator().isEmojiModeActive()) {
                                hideBoard();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ToolboardManager.dismissBoard();
                        // The tag holds the adapter position, 0 to 2, and is unboxed here. For
                        // example, tapping the second tile reads 1 and yields mode id 2.
                        int appliedId = (int) v.getTag(R.id.iv_emoji_mode_item);
                        // 1 是诗人，2 是连发，3 是倒序
                        appliedId = appliedId + 1;
                        skinHost.getAnimator().setEmojiModeActive(true, appliedId);
                        reportModeClick(appliedId);
                    }
                };
            }

            @Override
            protected void convert(AdapterHelper mhelper, final Integer imageId, int position) {
                ImageView imageView = (ImageView) mhelper.getView(R.id.iv_emoji_mode_item);
                // The night-mode filter is reapplied each time a tile is bound, because recycled
                // views may come back with an older filter.
                imageView.setColorFilter(NightModeFilter.getColorFilter());

                mhelper.loadImage(R.id.iv_emoji_mode_item, Glide.with(context).load(imageId));

                // The tag is stored under the key R.id.iv_emoji_mode_item, which is the same key
                // the click listener reads back.
                mhelper.setTag(R.id.iv_emoji_mode_item, R.id.iv_emoji_mode_item, mhelper.getPosition());
                mhelper.setOnClickListener(R.id.iv_emoji_mode_item, itemClickListener);
            }
        });

    }
    /**
     * Chooses one of three toasts from ExpTabHelper.getTabMode(); any value other than 1, 2 or 3
     * shows nothing. A missing string resource is logged and ignored.
     */
    private void hideBoard() {
        try {
            int tabMode = ExpTabHelper.getTabMode();
            if (tabMode == 1) {
                Toast.makeText(context, R.string.emoji_mode_open_crazy_doutu_tips_1, Toast.LENGTH_SHORT).show();
            } else if (tabMode == 2) {
                Toast.makeText(context, R.string.emoji_mode_open_crazy_doutu_tips_2, Toast.LENGTH_SHORT).show();
            } else if (tabMode == 3) {
                Toast.makeText(context, R.string.emoji_mode_open_crazy_doutu_tips_3, Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void reportModeClick(int appliedId) {
        try {
            // From the tile click, appliedId is 1 to 3, so index 0 is not used on that path; for
            // example, id 3 reports "reverse". An index outside 0 to 3 throws, and the exception
            // is caught and logged below.
            String[] key = { "emoji", "poem", "threetimes", "reverse" };
            JSONObject o = new JSONObject();
            o.put("name", key[appliedId]);
            o.put("count", 1);
            com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue("c118", o.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBoard() {
        // In custom and remote skins the back and share icons use the disabled tint computed
        // below.
        boolean inWhiteModel = theme.isCustomSkin() || theme.isRemoteSkin();
        int normalColor = theme.getNormalColor();

        int disableColor = theme.getDisableColor();
        float scale_xy = ScreenScaler.getMinScale();
        if (inWhiteModel) {
            // In custom and remote skins the disabled tint is the normal colour with its alpha
            // scaled by 0.8, instead of the theme's own disabled colour.
            disableColor = ColorBlendUtils.multiplyAlpha(normalColor, .8f);
        }
        // The back icon comes from a drawable resource and the share icon from an asset path. Both
        // are given the minimum screen scale, a 60 by 60 size, and the normal and disabled
        // colours.
        Drawable backDrawable = BitmapHelper.createScaledStatefulDrawable(context, R.drawable.toolbar_left_close,normalColor,disableColor,scale_xy, 60,60);
        backButton3.setImageDrawable(backDrawable);

        Drawable shareDrawable = BitmapHelper.createStatefulScaledDrawable(context, "bubble/share.png",normalColor,disableColor,scale_xy,60, 60);
        shareButton.setImageDrawable(shareDrawable);

        // The default skin uses a fixed light grey divider tinted for night mode, and any other
        // skin takes its divider colour from the theme.
        int divideColor = 0xffbfc5d1;
        divideColor = NightModeFilter.tintColor(divideColor);
        if (!BoardSwitches.isDefaultSkinActive()) {
            divideColor = theme.getDividerColor();
        }

        titleView2.setTextColor(normalColor);
        // The top bar is night-tinted white on the default skin and uses the theme background
        // otherwise. With a null theme on a non-default skin its background is left unchanged.
        if (BoardSwitches.isDefaultSkinActive()) {
            int backgroundColor = 0xffffffff;
            backgroundColor = NightModeFilter.tintColor(backgroundColor);
            ViewUtils.setBackground(topLayout, new ColorDrawable(backgroundColor));
        } else if (theme != null) {
            ViewUtils.setBackground(topLayout, new ColorDrawable(theme.getBackgroundColor()));
        }

        ViewUtils.setBackground(topLine, new ColorDrawable(divideColor));
        ViewUtils.setBackground(bottomLine, new ColorDrawable(divideColor));
        ViewUtils.setBackground(rightLine, new ColorDrawable(divideColor));
    }

    @Override
    public void hidePanel() {
        super.hidePanel();

        // The counter only rises while below 1, so the first hide moves it from 0 to 1 and shows
        // no tip. Every later hide finds 1 and shows the tip unless item 27 is on the toolbar. The
        // counter then stays at 1.
        int times = SettingsManager.getInstance().getEmojiModeTipCount();
        if (times < 1) {
            times = times + 1;
            SettingsManager.getInstance().setEmojiModeTipCount(times);
        } else if (times == 1) {
            if (!ToolBarConfig.isItemSelected(27)) {
                InputController.getInstance(skinHost).showEmojiStickTip(skinHost);
            }
        }
    }

    @Override
    public void showPanel() {
        super.showPanel();
        // Dismissing the tip here means the tip raised by an earlier hidePanel does not stay on
        // screen while the panel is open.
        InputController.getInstance(skinHost).dismissEmojiStickTip();
    }

    @Override
    protected void applyBackground(final Drawable background) {
        // Only the grid gets the board background; the top bar keeps the colours set in showBoard.
        ViewUtils.setBackground(gridView, background);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back and share ids are handled, and clicks from any other view are ignored.
        switch (id) {
            case R.id.iv_emoji_mode_back:
                ToolboardManager.dismissBoard();
                break;

            case R.id.iv_emoji_mode_share:
                // The share press goes to initTitleBar, which opens the share dialog or shows the
                // network error toast.
                initTitleBar();
                break;
        }
    }

    private void initTitleBar() {
        // With a network, a single dialog is created once and reused, and it is shown over the
        // keyboard view on every press. Without a network, only the error toast is
        // shown, and a failure while fetching or showing it is logged.
        if(DictConfigClient.isNetworkAvailable(context)){
            if (shareDialog == null) {
                shareDialog = new EmojiModeShareDialog(context, skinHost);
            }
            // The dialog is anchored to the keyboard view that the skin host's animator currently
            // holds.
            shareDialog.show(skinHost.getAnimator().getKeyboardView());
        } else {
            String network_error = null;
            try {
                network_error = context.getResources().getString(R.string.network_error_toast_text);
                ToastUtil.getInstance(skinHost).show((CharSequence) network_error,Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
