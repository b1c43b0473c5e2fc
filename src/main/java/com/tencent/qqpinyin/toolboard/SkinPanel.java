/*
 * Shows the installed keyboard skins as a grid inside a tool board, headed by two fixed entries
 * that open the skin store and the DIY editor. initPanel loads the skin list, marks skins recorded
 * for update as new when Wi-Fi is up, puts the two fixed entries in front and binds everything
 * through a two-view-type adapter whose click and long-press listeners call back into the panel. A
 * long press switches every deletable skin into an edit state with a check icon, and the delete
 * toolbar then removes the checked skins, saves the list and broadcasts the deletion. Outside edit
 * mode a tap opens the store or DIY editor, downloads and applies a skin marked new, or switches
 * to the tapped skin on a background task. The itemClickEnabled flag stops a second tap from
 * starting work while the first is still running.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.guide.SplashActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.MultiItemTypeSupport;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;
import com.tencent.qqpinyin.skinstore.helper.AppVersionUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStorePrefs;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.ArcRectangleDrawable;
import com.tencent.qqpinyin.widget.NoRepeatGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The panel listens for clicks on the delete toolbar itself, while grid cells get their own
 * listeners in bindItem.
 */
public class SkinPanel extends BaseBoardPanel implements View.OnClickListener{
    private GridView skinGrid;
    /**
     * String ids read from SkinStorePrefs.getUpdateSkinIds(), so they are compared against
     * String.valueOf(skinId) rather than the numeric id.
     */
    private List<String> installedSkinIds = new ArrayList<>();

    private ImageView favIcon;
    private TextView deleteButton;
    private TextView cancelButton;
    private View deleteToolbar;
    /**
     * True while the deletable cells are in the edit state; set by a long press and cleared by
     * cancel, delete and showPanel.
     */
    private boolean editMode;
    /**
     * Guards the delete branch of onClick against running twice; it is set and cleared within the
     * same call.
     */
    private boolean deleting;

    private QuickAdapter<SkinInfo> adapter;
    /**
     * Cleared at the start of every tap and set again by the paths that leave the board open or
     * report failure; initPanel sets it true whenever the adapter is rebuilt.
     */
    private boolean itemClickEnabled;
    /**
     * Screen scale multiplied into pixel sizes, for example a corner radius of 4 * 1.5 = 6 with a
     * scale of 1.5.
     */
    private float scale = 1.0f;

    public SkinPanel(ToolboardManager manager, SkinComponents skinHost) {
        super(6, manager, skinHost);
        // Inflated with no parent, so the layout is attached later by whoever shows the panel.
        panelView = LayoutInflater.from(context).inflate(R.layout.panel_skin_new, null, false);
        skinGrid = (GridView) panelView.findViewById(R.id.gv_skin_list);

        // Sets the column count before initPanel() attaches the adapter.
        resetSkinGrid(skinHost);
        initPanel();
    }

    @Override
    protected void applyBackground(Drawable bg) {
        // The skin background goes on the grid rather than on the panel root view.
        DeprecatedViewHelper.setBackground(skinGrid, bg);
    }

    @Override
    public void initPanel() {
        super.initPanel();
        // The adapter's init() reads scale, so it is assigned here before the adapter is built
        // further down.
        scale = ScreenScaler.getMinScale();
        initDeleteBar();
        List<SkinInfo> skinInfoList = SkinManager.getInstance().loadSkinList();

        SkinStorePrefs storePrefs = SkinStorePrefs.getInstance(context);
        installedSkinIds = storePrefs.getUpdateSkinIds();
        // The version check runs only when some skin ids are recorded for update and the device is
        // on Wi-Fi with a working network; otherwise no skin is marked new.
        boolean needCheckVersion = false;
        if(CollectionUtils.isNotEmpty(installedSkinIds)){
            needCheckVersion = DictConfigClient.isWifi(context) && DictConfigClient.isNetworkAvailable(context);
        }
        if(CollectionUtils.isNotEmpty(skinInfoList) && needCheckVersion){
            String appVersion = AppVersionUtils.getAppVersion(context);
            for (SkinInfo skinInfo : skinInfoList) {
                String skinId = String.valueOf(skinInfo.skinId);
                if(installedSkinIds.contains(skinId)) {
                    String skinVersion = storePrefs.getConfigValue(skinId);
                    // A recorded skin is marked new unless isVersionLess reports the app version
                    // as below the version stored for that skin.
                    if (!AppVersionUtils.isVersionLess(appVersion, skinVersion)) {
                        skinInfo.isNew = true;
                    }
                }
            }
        }

        // The list must exist before the two fixed entries are added, so an empty or null result
        // becomes a fresh list.
        if(CollectionUtils.isEmpty(skinInfoList)){
            skinInfoList = new ArrayList<>();
        }
        // DIY entry: skinId -2 and hasVibrate true mark it as a fixed cell that uses the add
        // layout and opens the DIY editor when tapped.
        SkinInfo diyInfo = new SkinInfo();
        diyInfo.skinId = -2;
        diyInfo.skinName = context.getResources().getString(R.string.skin_diy_label);
        diyInfo.hasVibrate = true;
        // DIY is inserted at index 0 first and the store entry after it, so the final order is
        // store at 0, DIY at 1 and installed skins from index 2.
        skinInfoList.add(0, diyInfo);

        SkinInfo addInfo = new SkinInfo();
        // skinId -1 is what bindItem and onItemClick test to tell the store entry apart from the
        // DIY entry.
        addInfo.skinId = -1;
        addInfo.skinName = context.getResources().getString(R.string.skin_store);
        addInfo.hasVibrate = true;
        skinInfoList.add(0, addInfo);


        // The layout and the view type both come from hasVibrate, so fixed entries (type 0) and
        // skins (type 1) are recycled only into views of their own kind; getViewTypeCount must
        // stay at 2 to match.
        MultiItemTypeSupport<SkinInfo> support = new MultiItemTypeSupport<SkinInfo>() {
            @Override
            public int getLayoutId(int viewType, SkinInfo data) {
                return data.hasVibrate ? R.layout.item_skinpager_add : R.layout.item_skinpager_other;
            }

            @Override
            public int getItemViewType(int position, SkinInfo data) {
                return data.hasVibrate ? 0: 1;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        };
        adapter = new QuickAdapter<SkinInfo>(context, support, skinInfoList, true) {
            // Placeholder value; init() replaces it with 4 * scale before any cell is bound.
            private int cornerRadius = 4;
            private GradientDrawable updateBackground;
            private GradientDrawable usedBackground;

            private Drawable addItemBackground;
            private Drawable normalItemBackground;
            private ArcRectangleDrawable addNameBackground;
            private ArcRectangleDrawable nameBackground;

            private Drawable storeIcon;
            private Drawable diyIcon;
            private int borderColor;
            private int textColor;

            private Drawable newTipBackground;
            private int newTipTextColor;
            @Override
            protected void convert(final AdapterHelper helper, SkinInfo item, final int position) {
                bindItem(helper, item, position);
            }

            @Override
            protected void init() {
                super.init();
                cornerRadius = (int) (4 * scale);
                usedBackground = new GradientDrawable();
                usedBackground.setColor(NightModeFilter.tintColor(0xFF3399FF));
                // GradientDrawable takes eight radii as x/y pairs for top-left, top-right,
                // bottom-right and bottom-left, so {0,0,r,r,0,0,r,r} rounds only the top-right and
                // bottom-left corners of the badge.
                usedBackground.setCornerRadii(new float[] {0, 0, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius});

                updateBackground = new GradientDrawable();
                updateBackground.setColor(NightModeFilter.tintColor(0xFF0AC85A));
                updateBackground.setCornerRadii(new float[] {0, 0, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius});

                // Default palette; the default-skin branch below assigns these same values again.
                int textColorNormal = NightModeFilter.tintColor(0xFFFFFFFF);
                int storeIconColor = NightModeFilter.tintColor(0xFF3399FF);
                int diyIconColor = NightModeFilter.tintColor(0xFF8868FF);
                int addStrokeColor = NightModeFilter.tintColor(0x7F3399FF);
                int normalStrokeColor = NightModeFilter.tintColor(0x7F8868FF);
                int addIconBgColorNormal = NightModeFilter.tintColor(0xE5FFFFFF);
                int addIconBgColorDark = NightModeFilter.tintColor(0x7FCCD0D7);
                int addNameBgColorNormal = NightModeFilter.tintColor(0xCC3399FF);
                int nameBgColorNormal = NightModeFilter.tintColor(0xCC8868FF);
                borderColor =  NightModeFilter.tintColor(0x33000000);
                if (BoardSwitches.defaultSkinActive) {
                    textColorNormal = NightModeFilter.tintColor(0xFFFFFFFF);
                    storeIconColor = NightModeFilter.tintColor(0xFF3399FF);
                    diyIconColor = NightModeFilter.tintColor(0xFF8868FF);
                    addStrokeColor = NightModeFilter.tintColor(0x7F3399FF);
                    normalStrokeColor = NightModeFilter.tintColor(0x7F8868FF);
                    addIconBgColorNormal = NightModeFilter.tintColor(0xE5FFFFFF);
                    addIconBgColorDark = NightModeFilter.tintColor(0x7FCCD0D7);
                    addNameBgColorNormal = NightModeFilter.tintColor(0xCC3399FF);
                    nameBgColorNormal = NightModeFilter.tintColor(0xCC8868FF);
                } else if(theme != null && ColorBlendUtils.colorDistance(0xFF000000, theme.getForegroundColor()) > 50.0) {
                    storeIconColor = theme.getForegroundColor();
                    textColorNormal = theme.getOverlayColor();
                    addStrokeColor = NightModeFilter.tintColor(0x7F969CA6);
                    addIconBgColorNormal = NightModeFilter.tintColor(0x26FFFFFF);
                    addIconBgColorDark = NightModeFilter.tintColor(0x19000000);
                    addNameBgColorNormal = ColorBlendUtils.multiplyAlpha(theme.getForegroundColor(), 0.8f);
                    diyIconColor = storeIconColor;
                    normalStrokeColor = addStrokeColor;
                    nameBgColorNormal = addNameBgColorNormal;
                }
                textColor = textColorNormal;
                storeIcon = BitmapHelper.createResourceDrawable(SkinPanel.this.context, R.drawable.ic_panel_skin_store, storeIconColor);
                diyIcon = BitmapHelper.createResourceDrawable(SkinPanel.this.context, R.drawable.ic_panel_skin_diy, diyIconColor);
                // Each fixed-entry background is a state selector built from a normal and a darker
                // rounded rectangle, both with a 1-pixel stroke in the entry's color.
                addItemBackground = DrawableFactory.createPressedSelectedCheckedSelector(
                        DrawableFactory.createRoundedRectWithStroke(addIconBgColorNormal, cornerRadius, addStrokeColor, 1),
                        DrawableFactory.createRoundedRectWithStroke(addIconBgColorDark, cornerRadius, addStrokeColor, 1));

                normalItemBackground = DrawableFactory.createPressedSelectedCheckedSelector(
                        DrawableFactory.createRoundedRectWithStroke(addIconBgColorNormal, cornerRadius, normalStrokeColor, 1),
                        DrawableFactory.createRoundedRectWithStroke(addIconBgColorDark, cornerRadius, normalStrokeColor, 1));

                addNameBackground = new ArcRectangleDrawable();
                int strokeWidth = (int) (800 * scale);
                addNameBackground.setColor(addNameBgColorNormal, cornerRadius, strokeWidth);
                nameBackground = new ArcRectangleDrawable();
                nameBackground.setColor(nameBgColorNormal, cornerRadius, strokeWidth);

                float minScale = ScreenScaler.getMinScale();
                int strokeColor = NightModeFilter.tintColor(0x7fffffff);
                int fillColor = NightModeFilter.tintColor(0xffff3838);
                // The radius is truncated to an int before being stored as a float, so with
                // minScale 1.5 it is exactly 21.
                float cornerRadiusTemp = (int) (14 * minScale);
                // Two layers make the tip badge: the translucent outer rectangle and the red fill
                // inset by 2 * minScale on every side, so the outer layer shows as a ring of that
                // width around the fill.
                Drawable[] drawArray = {
                        DrawableFactory.createRoundedRect(strokeColor, cornerRadiusTemp),
                        new InsetDrawable(DrawableFactory.createRoundedRect(fillColor, cornerRadiusTemp), (int) (minScale * 2)),
                };
                newTipBackground = new LayerDrawable(drawArray);
                newTipTextColor = NightModeFilter.tintColor(0xFFFFFFFF);
            }

            protected void bindItem(AdapterHelper helper, final SkinInfo item, final int position) {
                boolean startup = ((NoRepeatGridView) helper.getParent()).isOnMeasure();
                if(startup) {
                    if(1 == position) {
                        // The check icon appears only for a cell in the edit state that is neither
                        // a fixed entry nor a default skin, and it shows as checked when that cell
                        // is also selected for deletion.
                        boolean showSelected = item.keyAnimation && !item.hasVibrate && !item.defaultSkin;
                        boolean selected = showSelected && item.hasSound;
                        helper.setVisible(R.id.v_skin_panel_check, showSelected);
                        helper.setImageResource(R.id.v_skin_panel_check, selected ? R.drawable.ic_skin_checked_icon : R.drawable.ic_skin_unchecked_icon);
                        helper.setTextColor(R.id.tv_skin_used, NightModeFilter.tintColor(0xFFFFFFFF));
                        TextView usedTip = (TextView) helper.getView(R.id.tv_skin_used);
                        // The badge says the skin needs an update, on the green background, when
                        // isNew is set, and otherwise shows the used text on the blue background.
                        if(item.isNew){
                            usedTip.setText(R.string.skin_need_update);
                            helper.setBackground(R.id.tv_skin_used, updateBackground);
                        }else {
                            helper.setBackground(R.id.tv_skin_used, usedBackground);
                            usedTip.setText(R.string.skin_used);
                        }
                        // The badge is visible for the current skin (checked or isEnabled) and for
                        // a skin that needs an update.
                        helper.setVisible(R.id.tv_skin_used, item.checked || item.isEnabled || item.isNew);

                        String imageUrl = item.previewPath;
                        if (!TextUtils.isEmpty(imageUrl)) {
                            final ImageView imageView = (ImageView) helper.getView(R.id.iv_skinpager_gridview);
                            imageView.setColorFilter(NightModeFilter.getColorFilter());
                            long skinId = item.skinId;
                            long versionCode = item.versionCode;
                            // The signature makes Glide's cache key depend on skin id and version,
                            // for example "42-3", so a reinstalled skin with a new versionCode at
                            // the same file path is reloaded instead of served from cache.
                            RoundedBorderTransformation border = new RoundedBorderTransformation(cornerRadius, borderColor, 1.0f);
                            Glide.with(context).load(new File(imageUrl))
                                    .placeholder(R.drawable.picture_loading_skin_panel)
                                    .error(R.drawable.picture_loading_skin_panel)
                                    .signature(new com.bumptech.glide.signature.ObjectKey(skinId + "-" + versionCode))
                                    .transform(border)
                                    .into(imageView);
                        }else {
                            helper.setImageResource(R.id.iv_skin_img, R.drawable.picture_loading_skin_panel);
                        }

                        ImageView iv_skin_music = (ImageView) helper.getView(R.id.iv_skin_music);
                        ImageView iv_skin_animation = (ImageView) helper.getView(R.id.iv_skin_animation);

                        // extraEffect is true when any of the three effect groups applies:
                        // selected, downloaded or updatable, and border.
                        boolean extraEffect = item.isSelected || item.isDownloaded || item.isUpdatable || item.showBorder;
                        helper.setVisible(R.id.tv_skin_specify, item.defaultSkin);
                        helper.setVisible(R.id.iv_skin_switch_mode, item.defaultSkin);
                        if(item.defaultSkin){
                            helper.setImageResource(R.id.iv_skin_switch_mode, R.drawable.ic_skin_switch_mode);
                        }else {
                            helper.setImageDrawable(R.id.iv_skin_switch_mode, null);
                        }
                        helper.setTextColor(R.id.tv_skin_specify, NightModeFilter.tintColor(0xFFFFFFFF));
                        helper.setVisible(R.id.ll_skin_special_effects, extraEffect);
                        // Counts the groups, not the flags: isSelected plus isUpdatable plus
                        // showBorder gives 3, and isDownloaded plus isUpdatable alone gives 1.
                        int effectCount = (item.isSelected ? 1 : 0) + ((item.isDownloaded || item.isUpdatable) ? 1 : 0) + (item.showBorder ? 1 : 0);
                        // The first icon slot shows for one or more effects and the second for two
                        // or more, so a count of 3 still shows only two icons.
                        helper.setVisible(R.id.iv_skin_music, effectCount > 0);
                        helper.setVisible(R.id.iv_skin_animation, effectCount > 1);
                        // Both slots are cleared before loading because cells are recycled and
                        // would otherwise keep the previous skin's icons.
                        iv_skin_music.setImageDrawable(null);
                        iv_skin_animation.setImageDrawable(null);
                        if(extraEffect){
                            switch (effectCount){
                                // With a single effect, the first slot shows its icon, tested in
                                // the order selected, border, then downloaded or updatable.
                                case 1:
                                    if(item.isSelected){
                                        helper.loadImage(R.id.iv_skin_music, Glide.with(context).load(R.drawable.ic_skin_music));
                                    }else if (item.showBorder){
                                        helper.loadImage(R.id.iv_skin_music, Glide.with(context).load(R.drawable.ic_skin_3d));
                                    }else if(item.isDownloaded || item.isUpdatable){
                                        helper.setImageResource(R.id.iv_skin_music, R.drawable.ic_skin_rotate_anim);
                                    }
                                    break;
                                case 2:
                                case 3:
                                    // When selected, the music icon takes the first slot and the
                                    // second slot shows the animated icon if both other groups
                                    // apply, or else the icon of whichever one does.
                                    if(item.isSelected){
                                        helper.loadImage(R.id.iv_skin_music, Glide.with(context).load(R.drawable.ic_skin_music));
                                        if((item.isDownloaded || item.isUpdatable) && item.showBorder){
                                            // The animation is tinted for night mode and started
                                            // only after it is attached to the image view.
                                            AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_skin_xiezhen);
                                            animationDrawable.setColorFilter(NightModeFilter.getColorFilter());
                                            iv_skin_animation.setImageDrawable(animationDrawable);
                                            animationDrawable.start();
                                        }else if(item.isDownloaded || item.isUpdatable){
                                            helper.setImageResource(R.id.iv_skin_animation, R.drawable.ic_skin_rotate_anim);
                                        }else if(item.showBorder){
                                            helper.loadImage(R.id.iv_skin_animation, Glide.with(context).load(R.drawable.ic_skin_3d));
                                        }
                                    }else{
                                        // Without the selected group a count of 2 or 3 means both
                                        // other groups apply, so this test always holds here:
                                        // rotate icon in the first slot, 3D icon in the second.
                                        if((item.isDownloaded || item.isUpdatable) && item.showBorder){
                                            helper.setImageResource(R.id.iv_skin_music, R.drawable.ic_skin_rotate_anim);
                                            helper.loadImage(R.id.iv_skin_animation, Glide.with(context).load(R.drawable.ic_skin_3d));
                                        }
                                    }
                                    break;
                            }
                        }else if(item.defaultSkin){
                            // The special label background is applied only when the name equals
                            // this literal, while the name and white text are set for every
                            // default skin.
                            if("默认".equals(item.skinName)) {
                                helper.setBackgroundRes(R.id.tv_skin_specify, R.drawable.bg_skin_special_default_px);
                            }
                            helper.setText(R.id.tv_skin_specify, item.skinName);
                            helper.setTextColor(R.id.tv_skin_specify, NightModeFilter.tintColor(0xFFFFFFFF));
                        }
                    }else {
                        // Fixed-entry cell: the store entry (-1) gets the store icon and colors,
                        // every other entry here gets the DIY ones.
                        helper.setBackground(R.id.fl_skin_item, (item.skinId == -1) ? addItemBackground : normalItemBackground);
                        helper.setImageDrawable(R.id.iv_skinpager_gridview, (item.skinId == -1) ? storeIcon : diyIcon);
                        helper.setText(R.id.tv_skinpager_name, item.skinName);
                        helper.setTextColor(R.id.tv_skinpager_name, textColor);
                        helper.setBackground(R.id.tv_skinpager_name, (item.skinId == -1) ? addNameBackground : nameBackground);

                        // The "new" tip appears on every fixed entry except the store entry.
                        helper.setVisible(R.id.tv_new_tip, item.skinId != -1);
                        helper.setBackground(R.id.tv_new_tip, newTipBackground);
                        helper.setText(R.id.tv_new_tip, "new");
                        helper.setTextColor(R.id.tv_new_tip, newTipTextColor);
                    }
                }

                // The tag carries the SkinInfo that onItemClick and onItemLongPress read back; the
                // listeners ask helper.getPosition() at click time rather than capturing the bind
                // position, so a recycled view reports its current row.
                helper.setTag(R.id.fl_skin_item, item);
                helper.setOnClickListener(R.id.fl_skin_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SkinPanel.this.onItemClick(v, helper.getPosition());
                    }
                });
                helper.setOnLongClickListener(R.id.fl_skin_item, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return SkinPanel.this.onItemLongPress(v, helper.getPosition());
                    }
                });
            }
        };
        // A rebuilt adapter starts with taps allowed, whatever state an earlier tap left behind.
        itemClickEnabled = true;
        skinGrid.setAdapter(adapter);
    }

    /**
     * Looks up the delete toolbar views, themes them and starts with the toolbar hidden and the
     * back button and title shown.
     */
    private void initDeleteBar() {
        deleteToolbar = panelView.findViewById(R.id.v_delete_toolbar);
        deleteButton = (TextView) panelView.findViewById(R.id.tv_skin_panel_delete);
        cancelButton = (TextView) panelView.findViewById(R.id.tv_cancel);
        favIcon = (ImageView) panelView.findViewById(R.id.iv_skin_fav_icon);
        View favDelButton = panelView.findViewById(R.id.ll_skin_fav_del);
        deleteButton.setText(R.string.exp_del);

        applyDeleteTheme();

        favDelButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the toolbar's space in the layout, so entering edit
        // mode does not shift the grid.
        deleteToolbar.setVisibility(View.INVISIBLE);
        editMode = false;
        setEditMode(editMode);

        panelView.findViewById(R.id.tv_delete_verticalLine).setBackgroundColor(NightModeFilter.tintColor(0xFFD1D7DE));
    }

    /**
     * Text and icon take the theme's tab color state list so they follow pressed and selected
     * states; the icon is 48x48 scaled by the minimum screen scale.
     */
    private void applyDeleteTheme() {
        deleteButton.setTextColor(theme.getTabColorStateList());
        cancelButton.setTextColor(theme.getTabColorStateList());
        float scale = ScreenScaler.getMinScale();
        Drawable deleteIcon = BitmapHelper.createScaledTintListDrawable(context,
                R.drawable.ic_face_panel_del, theme.getTabColorStateList(), scale, 48, 48);
        favIcon.setImageDrawable(deleteIcon);
    }

    @Override
    public void showPanel() {
        super.showPanel();
        editMode = false;
        setEditMode(editMode);
    }

    /**
     * Portrait or a floating keyboard gets 3 columns; a docked keyboard in landscape gets 5.
     */
    private void resetSkinGrid(SkinComponents skinHost) {
        Configuration configuration = skinHost.getContext().getResources().getConfiguration();
        boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean isFloating = FloatingKeyboardController.isFloatingEnabled();
        skinGrid.setNumColumns(isPortrait || isFloating ? 3 : 5);
    }

    /**
     * Always returns true so the long press is consumed and no click follows; fixed entries and
     * default skins are ignored.
     */
    private boolean onItemLongPress(View v, int position) {
        SkinInfo item = (SkinInfo) v.getTag();
        if(item ==null || item.hasVibrate || item.defaultSkin || adapter ==null){
            return true;
        }
        client.playKeyFeedback(true, null, 5);
        try {
            // A vibration failure is only printed, so the edit toggle below still runs.
            SoundEffectManager.getInstance(context).vibrate(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every deletable skin has its edit flag flipped together, so one long press puts them all
        // into edit mode and the next takes them all out; editMode ends up as the last flipped
        // value.
        editMode = false;
        List<SkinInfo> data = adapter.getData();
        for(SkinInfo info : data){
            if(!info.hasVibrate && !info.defaultSkin){
                info.keyAnimation = !info.keyAnimation;
                editMode = info.keyAnimation;
                // Entering the edit state also toggles selection on the pressed skin, so it starts
                // checked; leaving clears every selection.
                if(info.keyAnimation){
                    if(item.skinId == info.skinId){
                        info.hasSound = !info.hasSound;
                    }
                }else {
                    info.hasSound = false;
                }
            }else {
                info.hasSound = false;
                info.keyAnimation = false;
            }
        }
        // The whole grid is refreshed because every deletable cell changed its check icon.
        adapter.notifyDataSetChanged();
        setEditMode(editMode);
        return true;
    }

    private void setEditMode(boolean editMode) {
        // In edit mode the delete bar takes the place of the back button and title, and leaving
        // edit mode swaps them back.
        if(editMode){
            deleteToolbar.setVisibility(View.VISIBLE);
            if(backButton != null){
                backButton.setVisibility(View.GONE);
            }
            if(titleView != null){
                titleView.setVisibility(View.GONE);
            }
        }else {
            deleteToolbar.setVisibility(View.INVISIBLE);
            if(backButton != null){
                backButton.setVisibility(View.VISIBLE);
            }
            if(titleView != null){
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles a tap on a cell, branching on edit mode, fixed entry, update needed, current skin or
     * any other skin.
     */
    private void onItemClick(View v, int position) {
        if(!itemClickEnabled){
            return;
        }
        // Clicks are locked before any work so a double tap cannot start two downloads or
        // switches.
        itemClickEnabled = false;
        SkinInfo item = (SkinInfo) v.getTag();
        if(item ==null){
            return;
        }
        client.playKeyFeedback(true, null, 5);
        // In edit mode a tap only toggles the deletion check of a deletable skin, refreshes that
        // row through adapter.set and allows taps again at once.
        if(editMode){
            itemClickEnabled = true;
            if(!item.hasVibrate && !item.defaultSkin && adapter !=null) {
                item.hasSound = !item.hasSound;
                adapter.set(position, item);
            }
            return;
        }
        // Fixed entries: -1 opens the skin store and any other fixed id opens the DIY editor.
        if(item.hasVibrate){
            if(item.skinId == -1){
                openSkinStore();
            }else {
                openSkinStoreDiy();
            }
            return;
        }
        // A skin marked new is fetched again: skin detail first, then the package download and
        // install; every failure hides the cell's progress bar, shows the failure toast and allows
        // taps again, and success dismisses the board.
        if(item.isNew){
            final String failMessage = context.getResources().getString(R.string.update_skin_fail);
            // Offline, the update is refused at once instead of starting a request that would
            // fail.
            if(!DictConfigClient.isNetworkAvailable(context)){
                itemClickEnabled = true;
                ToastUtil.getInstance(skinHost).show(failMessage, Toast.LENGTH_SHORT);
                return;
            }
            final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pb_skinpager_bar);
            progressBar.setVisibility(View.VISIBLE);
            SkinStoreManager.loadSkinDetail(new JsonDataParser<SkinDetailBean>() {
                @Override
                public void onResult(SkinDetailBean bean) {
                    super.onResult(bean);
                    if(bean == null){
                        itemClickEnabled = true;
                        if(progressBar != null){
                            progressBar.setVisibility(View.GONE);
                        }
                        ToastUtil.getInstance(skinHost).show(failMessage, Toast.LENGTH_SHORT);
                        return;
                    }
                    downloadSkin(SkinPanel.this.context, bean, new DownloadCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if(progressBar != null){
                                progressBar.setVisibility(View.GONE);
                            }
                            if(result){
                                ToolboardManager.dismissBoard();
                            }else {
                                ToastUtil.getInstance(skinHost).show(failMessage, Toast.LENGTH_SHORT);
                            }
                            itemClickEnabled = true;
                        }

                        @Override
                        public void onError(AppException e) {
                            itemClickEnabled = true;
                            if(progressBar != null){
                                progressBar.setVisibility(View.GONE);
                            }
                            ToastUtil.getInstance(skinHost).show(failMessage, Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);
                    itemClickEnabled = true;
                    if(progressBar != null){
                        progressBar.setVisibility(View.GONE);
                    }
                    ToastUtil.getInstance(skinHost).show(failMessage, Toast.LENGTH_SHORT);
                }
            }, item.skinId);
        }else if(item.checked || item.isEnabled){
            ToolboardManager.dismissBoard();
        }else {
            // Any other skin is switched on a background task, with the cell's progress bar tinted
            // for night mode and shown while it runs.
            final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pb_skinpager_bar);
            progressBar.getIndeterminateDrawable().setColorFilter(NightModeFilter.getColorFilter());
            new HttpAsyncTask<Long, Integer, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if(progressBar != null){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected Boolean doInBackground(Long... params) {
                    Long skinId = params[0];
                    // Ids above 1 are switched with switchSkinQuiet; ids of 1 or less restore the
                    // default skin instead.
                    if(skinId > 1){
                        return SkinManager.getInstance().switchSkinQuiet(skinId);
                    }else {
                        return SkinManager.getInstance().restoreDefaultSkin();
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if(progressBar != null){
                        progressBar.setVisibility(View.GONE);
                    }
                    // The board is dismissed whatever the switch returned, so taps are never
                    // re-enabled on this path.
                    ToolboardManager.dismissBoard();
                }
            }.execute(item.skinId);
        }
    }

    private void openSkinStore() {
        // The board is dismissed and the keyboard hidden before the store activity starts.
        ToolboardManager.dismissBoard();
        skinHost.getInputController().hideInputView();
        // Logs a pingback event before leaving for the store.
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b262");
        SplashActivity.openSkinStore(context);
        ExpressionInputController.placeholder();
    }

    private void openSkinStoreDiy(){
        // Users who are not logged in are routed through the login interceptor, and the board
        // stays open, its cells taking taps again.
        if(!RemoteServiceProxy.getInstance(context).isLogin()){
            itemClickEnabled = true;
            RouterBus.getInstance().build(null).addInterceptor("/interceptor/LoginInterceptor")
                    .navigation(context);
        }else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b701");
            ToolboardManager.dismissBoard();
            skinHost.getInputController().hideInputView();
            SplashActivity.openSkinStoreDiy(context);
            ExpressionInputController.placeholder();
        }
    }

    /**
     * Handles the two delete toolbar buttons; nothing happens before the adapter exists.
     */
    @Override
    public void onClick(View v) {
        if(adapter ==null){
            return;
        }
        List<SkinInfo> data = adapter.getData();
        switch (v.getId()){
            case R.id.ll_skin_fav_del:
                // Delete acts only in edit mode and only once per press.
                if(!editMode){
                    return;
                }
                if(deleting){
                    return;
                }
                deleting = true;
                int size = data.size();
                ArrayList<String> skinIds = new ArrayList<>(size);
                ArrayList<SkinInfo> selectedInfo = new ArrayList<>(size);
                ArrayList<String> imagePaths = new ArrayList<>(size);
                boolean affectCurrent = false;
                // Walks the adapter's own list and removes checked skins through the iterator, so
                // the grid loses them without a copy; fixed entries and default skins are never
                // removed, and every cell's edit and check flags are cleared on the way.
                for (Iterator<SkinInfo> iterator = data.iterator(); iterator.hasNext();) {
                    SkinInfo info = iterator.next();
                    if(info.hasVibrate || info.defaultSkin){
                        info.hasSound = false;
                        info.keyAnimation = false;
                        continue;
                    }
                    if(info.keyAnimation && info.hasSound){
                        // Deleting the skin currently in use changes the ending: the board is
                        // closed instead of refreshed.
                        if(info.checked){
                            affectCurrent = true;
                        }
                        imagePaths.add(info.previewPath);
                        iterator.remove();
                        skinIds.add(String.valueOf(info.skinId));
                        selectedInfo.add(info);
                    }
                    info.keyAnimation = false;
                    info.hasSound = false;
                }
                final SkinManager skinManager = SkinManager.getInstance();
                deleting = false;
                editMode = false;
                // If the current skin was not deleted, the panel leaves edit mode and redraws the
                // shortened list; otherwise the board closes below and no redraw is needed.
                if(!affectCurrent){
                    setEditMode(editMode);
                    adapter.notifyDataSetChanged();
                }
                // Saving, the broadcast and the toast happen only when at least one skin was
                // removed.
                if(CollectionUtils.isNotEmpty(skinIds)){
                    if(affectCurrent){
                        // The default skin is restored on TaskExecutor so the click handler does
                        // not wait for it, and the board is dismissed without waiting for the
                        // restore to finish.
                        TaskExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                SkinManager.getInstance().restoreDefaultSkin();
                            }
                        });
                        ToolboardManager.dismissBoard();
                    }
                    // The removed entries are handed to saveSkinList.
                    skinManager.saveSkinList(selectedInfo);
                    // The broadcast carries two parallel lists built in the same order, so the
                    // n-th preview path belongs to the n-th skin id.
                    Intent intent = new Intent("com.tencent.qqpinyin.skinstore.action.DELETE_SKIN");
                    intent.putStringArrayListExtra("key_delete_skin_img_path", imagePaths);
                    intent.putStringArrayListExtra("key_delete_skin_ids", skinIds);
                    context.sendBroadcast(intent);
                    ToastUtil.getInstance(skinHost).show("已删除", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.tv_cancel:
                // Cancel clears the edit and check flags on every cell and leaves edit mode
                // without deleting anything.
                for (SkinInfo info : data) {
                    info.hasSound = false;
                    editMode = false;
                    info.keyAnimation = false;
                }
                adapter.notifyDataSetChanged();
                setEditMode(editMode);
                break;
        }
    }

    /**
     * Reports the outcome of downloadSkin: onResult with whether a file was obtained, onError for
     * a missing network or a failure while downloading or installing.
     */
    public interface DownloadCallback{
        void onResult(boolean success);
        void onError(AppException error);
    }

    /**
     * Downloads a skin package and installs and applies it in the response handler's parse step,
     * then reports through callback.
     */
    private void downloadSkin(Context context, final SkinDetailBean data, final DownloadCallback callback) {

        String error = null;
        // Without a network the error is raised through the callback synchronously, before any
        // folder is created or request queued.
        if (!DictConfigClient.isNetworkAvailable(context)) {
            error = context.getResources().getString(R.string.skin_tip_no_wifi);
        }
        if (!TextUtils.isEmpty(error)) {
            callback.onError(new AppException(AppException.ErrorType.IO, error));
            return;
        }
        String skinId = String.valueOf(data.skinId);
        // The package goes to <app data dir><skin folder>/<id>/<id>.qisx, for example
        // .../42/42.qisx for skin 42, and the id folder is created first.
        String baseFolder = FileUtils.getAppDataDir(this.context) + this.context.getString(R.string.skin_file_folder);
        String folderPath = baseFolder + File.separator + skinId;
        FileUtils.createDirectory(folderPath);
        String filePath = folderPath + File.separator + data.skinId + ".qisx";

        String url = data.zipUrl;
        Request request = new Request(context, url);
        // The request is tagged with its URL, asks intermediaries not to serve a cached copy and
        // is not retried on failure.
        request.setTag(url);
        request.addHeader("Cache-Control", "no-cache");
        request.setRetryEnabled(false);

        FileResponseHandler callback2 = new FileResponseHandler() {
            @Override
            public FileEntity parseResult(FileEntity result) throws AppException {
                // Installing runs in parseResult, so the skin is imported and switched before
                // onResult reports success.
                return installAndApplySkin((FileEntity) result);
            }

            @Override
            public void onResult(FileEntity result) {
                notifyResult((FileEntity) result);
            }

            public FileEntity installAndApplySkin(FileEntity result) throws AppException {
                // Each install step throws AppException on failure, so a missing file, failed
                // import or failed switch stops the steps after it.
                if(result==null || TextUtils.isEmpty(result.data)){
                    throw new AppException(AppException.ErrorType.FILE_NOT_FOUND, "file not found");
                }
                // The first preview URL is used if any exist, otherwise an empty string.
                String previewUrl = CollectionUtils.isNotEmpty(data.previewUrls)? data.previewUrls.get(0) : "";
                SkinInfo skinInfo = SkinManager.getInstance().importSkin(result.data, 3, previewUrl, data);
                if(skinInfo == null){
                    throw new AppException(AppException.ErrorType.IO, "install fail");
                }
                boolean uesed = SkinManager.getInstance().switchSkinNow(skinInfo.skinId, true);
                if(!uesed){
                    throw new AppException(AppException.ErrorType.JSON, "skin uesed error");
                }
                List<String> ids = new ArrayList<>();
                ids.add(String.valueOf(skinInfo.skinId));
                // After a successful install the id is dropped from the update list, so the skin
                // is no longer marked new on the next initPanel.
                SkinStorePrefs.getInstance(SkinPanel.this.context).removeUpdateSkinIds(ids);
                return (FileEntity) super.parseResult(result);
            }

            public void notifyResult(FileEntity entity){
                // Success means the entity came back with a non-empty data value.
                if(entity ==null || TextUtils.isEmpty(entity.data)){
                    callback.onResult(false);
                }else {
                    callback.onResult(true);
                }
            }

            @Override
            public void onError(AppException e) {
                callback.onError(e);
            }
        };

        // The handler writes the download to filePath, the path prepared above.
        callback2.setDownloadPath(filePath);
        request.setRetryEnabled(false);
        request.setCallback(callback2);
        // The request is queued, and the result arrives later through callback2.
        RequestManager.getInstance().addRequest(request);
    }
}
