/*
 * Adapter for the draggable doutu grid. initResources builds the shared drawables and the two
 * click listeners once. getItemViewType splits items into fixed tiles (expType 1 or 2, view type
 * 1) and image tiles (view type 2), and getLayoutRes and convert bind each kind. Image tiles load
 * through Glide into a CrazyDoutuTab$1$3 target, which calls back into buildDiyDrawable. The
 * listeners and onItemMove write the owning tab's dataChanged and deletedItems, which the tab
 * later saves.
 */
package com.tencent.qqpinyin.expression;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.widget.dragsort.DragSortAdapter;

import java.io.File;

/**
 * 斗图列表适配器
 */
class CrazyDoutuTab$1 extends DragSortAdapter<ExpItem> {

    /**
     * 添加、更多及图片点击监听对象
     */
    private View.OnClickListener addClickListener;

    /**
     * 添加动图图标
     */
    private Drawable addDrawable;

    /**
     * 更多设置图标
     */
    private Drawable moreDrawable;

    /**
     * 添加按钮状态背景
     */
    private Drawable emptyAddBackground;

    /**
     * 更多按钮状态背景
     */
    private Drawable emptyAddBackgroundDisabled;

    /**
     * 占位对象(动图加载中或失败的时候使用)
     */
    private Drawable placeholderDrawable;

    /**
     * 删除动图点击监听对象
     */
    private View.OnClickListener deleteClickListener;

    /**
     * 圆角大小
     */
    private int cornerRadius;

    /**
     * 普通边框颜色
     */
    private int normalBorderColor;

    /**
     * 选中边框颜色
     */
    private int selectedBorderColor;

    /**
     * Owning tab. convert and the listeners read its context, skin and editMode, and write its
     * dataChanged flag.
     */
    final CrazyDoutuTab tab;

    CrazyDoutuTab$1(CrazyDoutuTab tab) {
        super();
        this.tab = tab;
    }

    /**
     * 初始化资源
     */
    @Override
    protected void initResources() {
        super.initResources();

        // Both listeners are created once and shared by every bound view; they find their item
        // through the view tags set in convert.
        addClickListener = new CrazyDoutuTab$1$1(this);
        deleteClickListener = new CrazyDoutuTab$1$2(this);

        // 添加及更多图标的颜色
        int normalColor;
        int pressedColor;
        // The default skin uses fixed tinted colours, while other skins derive both colours from
        // the skin's accent colour.
        if (BoardSwitches.isDefaultSkinActive()) {
            normalColor = NightModeFilter.tintColor(-12828600);
            pressedColor = NightModeFilter.tintColor(1279017032);
        } else {
            normalColor = tab.skin.getAccentColor();
            pressedColor = ColorBlendUtils.multiplyAlpha(normalColor, 0.3f);
        }
        // getMinScale serves as the dp-to-pixel factor. For example, at 3.0 cornerRound is 18.0
        // and cornerRadius is the truncated int 18.
        float dpToPx = ScreenScaler.getMinScale();
        float cornerRound = dpToPx * 6f;
        cornerRadius = (int) cornerRound;
        normalBorderColor = NightModeFilter.tintColor(436207616);
        selectedBorderColor = NightModeFilter.tintColor(-13395457);
        addDrawable = DrawableFactory.createEnabledSelector(
                BitmapHelper.createScaledResourceDrawable(
                        tab.context,
                        R.drawable.ic_face_panel_add_doutu,
                        normalColor,
                        dpToPx,
                        48,
                        48
                ),
                BitmapHelper.createScaledResourceDrawable(
                        tab.context,
                        R.drawable.ic_face_panel_add_doutu,
                        pressedColor,
                        dpToPx,
                        48,
                        48
                )
        );
        moreDrawable = DrawableFactory.createEnabledSelector(
                BitmapHelper.createScaledTintedDrawable(
                        tab.context,
                        "skin_configer/board/xxdpi/more_setting_board_icon.png",
                        normalColor, dpToPx, 64
                ),
                BitmapHelper.createScaledTintedDrawable(
                        tab.context,
                        "skin_configer/board/xxdpi/more_setting_board_icon.png",
                        pressedColor,
                        dpToPx,
                        64
                )
        );

        // 添加及更多按钮的状态背景
        int startColor = NightModeFilter.tintColor(654311423);
        int endColor = NightModeFilter.tintColor(436207616);
        int mediumColor = NightModeFilter.tintColor(2140576934);
        emptyAddBackground = DrawableFactory.createPressedSelectedCheckedSelector(
                DrawableFactory.createRoundedRectWithStroke(
                        startColor,
                        cornerRound,
                        mediumColor,
                        1
                ),
                DrawableFactory.createRoundedRectWithStroke(
                        endColor,
                        cornerRound,
                        mediumColor,
                        1
                )
        );
        // Built from the same arguments as emptyAddBackground, so the two fixed tiles get
        // identical backgrounds.
        emptyAddBackgroundDisabled = DrawableFactory.createPressedSelectedCheckedSelector(
                DrawableFactory.createRoundedRectWithStroke(
                        startColor,
                        cornerRound,
                        mediumColor,
                        1
                ),
                DrawableFactory.createRoundedRectWithStroke(
                        endColor,
                        cornerRound,
                        mediumColor,
                        1
                )
        );

        // 占位对象
        int startColor2 = NightModeFilter.tintColor(-1291845633);
        int endColor2 = NightModeFilter.tintColor(855638016);
        GradientDrawable background = DrawableFactory.createRoundedRectWithStroke(startColor2, cornerRound, mediumColor, 1);

        // The decoded bitmap is recycled only when tintBitmap returned a different instance.
        // Recycling the same instance would free the bitmap the placeholder still draws.
        Bitmap bitmap = BitmapFactory.decodeResource(tab.context.getResources(), R.drawable.ic_crazy_doutu_q);
        Bitmap tint = BitmapHelper.tintBitmap(bitmap, endColor2);
        if (bitmap != tint) {
            BitmapHelper.recycleBitmap(bitmap);
        }
        BitmapDrawable drawable = new BitmapDrawable(tab.context.getResources(), tint);
        drawable.setGravity(Gravity.CENTER);
        // This single placeholder is shared by every image load and is used both while loading and
        // on error.
        placeholderDrawable = new LayerDrawable(new Drawable[]{background, drawable});
    }

    @Override
    public int getItemViewType(int position) {
        ExpItem expItem = getItem(position);
        // Fixed tiles (expType 1 and 2) share view type 1; every other item is an image tile.
        if (expItem.expType == 1 || expItem.expType == 2) {
            return 1;
        }
        return 2;
    }

    /**
     * 转换数据
     *
     * @param holder    视图持有者
     * @param expItem  实体对象
     * @param position 位置
     */
    @Override
    public void convert(BaseRecyclerAdapter.CommonViewHolder holder, ExpItem expItem, int position) {
        switch (holder.getItemViewType()) {
            case 1: {
                Drawable drawable = expItem.expType == 1 ? addDrawable : moreDrawable;
                ImageView imageView = (ImageView) holder.findView(R.id.iv_crazy_doutu_add);
                imageView.setImageDrawable(drawable);
                DeprecatedViewHelper.setBackground(imageView, expItem.expType == 1 ? emptyAddBackground : emptyAddBackgroundDisabled);
                // The item is stored under the image-id key even on the fixed tile, because
                // addClickListener always reads that key.
                holder.setTagWithKey(R.id.iv_crazy_doutu_add, R.id.iv_crazy_doutu_diy_img, expItem);
                holder.setOnClickListener(R.id.iv_crazy_doutu_add, addClickListener);
                // Fixed tiles are disabled while the tab is in edit mode.
                imageView.setEnabled(!tab.editMode);
            }
            break;
            case 2:
                // isHidden mirrors the tab's edit mode, as set by updateMultiSelectText. It
                // selects the selected border colour and a width of 2 instead of 1.
                int borderColor = expItem.isHidden ? selectedBorderColor : normalBorderColor;
                float borderWidth = expItem.isHidden ? 2f : 1f;
                RoundedBorderTransformation t = new RoundedBorderTransformation(cornerRadius, borderColor, borderWidth);
                // Image tiles require a non-null textItem here.
                String path = expItem.textItem.getDiyPath(tab.context);
                ImageView imageView = (ImageView) holder.findView(R.id.iv_crazy_doutu_diy_img);
                CrazyDoutuTab$1$3 target = new CrazyDoutuTab$1$3(this, imageView, expItem);
                // The plain tag holds the newest target so CrazyDoutuTab$1$3 can ignore callbacks
                // from earlier loads into this recycled view.
                imageView.setTag(target);
                Glide.with(tab.context)
                        .asBitmap()
                        .load(new File(path))
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable)
                        .transform(t)
                        .into(target);
                // isHidden toggles the delete and edit badges in opposite directions, so exactly
                // one of them is hidden.
                holder.setInvisible(R.id.iv_crazy_doutu_diy_delete, expItem.isHidden);
                holder.setInvisible(R.id.iv_crazy_doutu_diy_edit, !expItem.isHidden);
                holder.setImageRes(R.id.iv_crazy_doutu_diy_delete, R.drawable.ic_crazy_doutu_diy_delete);
                holder.setImageRes(R.id.iv_crazy_doutu_diy_edit, R.drawable.ic_crazy_doutu_diy_edit);
                holder.setTagWithKey(R.id.iv_crazy_doutu_diy_img, R.id.iv_crazy_doutu_diy_img, expItem);
                // The delete badge carries the item as its plain tag and the bound position under
                // its own key, and deleteClickListener reads both.
                holder.setTag(R.id.iv_crazy_doutu_diy_delete, expItem);
                holder.setTagWithKey(R.id.iv_crazy_doutu_diy_delete, R.id.iv_crazy_doutu_diy_delete, position);
                holder.setOnClickListener(R.id.iv_crazy_doutu_diy_delete, deleteClickListener);
                // Image taps reuse addClickListener, which sends items other than types 1 and 2 to
                // the DIY editor.
                holder.setOnClickListener(R.id.iv_crazy_doutu_diy_img, addClickListener);
                break;
            default:
                break;
        }
    }

    /**
     * 创建DIY图片
     *
     * @param bitmap        位图对象
     * @param isHidden 是否处于编辑状态
     * @return drawable 可绘制对象
     */
    Drawable buildDiyDrawable(Bitmap bitmap, boolean isHidden) {
        // Both background layers are 160 dp square, for example 480 px at a scale of 3.0.
        float dpToPx = ScreenScaler.getMinScale();
        int size = (int) (160f * dpToPx);

        Drawable front = new BitmapDrawable(tab.context.getResources(), bitmap);
        // In edit mode a light rounded layer is drawn beneath the bitmap.
        if (isHidden) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(cornerRadius);
            background.setColor(0x33FFFFFF);
            background.setSize(size, size);
            front = new LayerDrawable(new Drawable[]{background, front});
        }
        // In the pressed state a dark translucent rounded layer is drawn over the front image;
        // otherwise the front image is shown alone.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        background.setColor(0x19000000);
        background.setSize(size, size);
        Drawable back = new LayerDrawable(new Drawable[]{front, background});
        return DrawableFactory.createPressedSelector(front, back);
    }

    /**
     * 条目被移动
     *
     * @param fromPosition 起始位置
     * @param toPosition   目标位置
     * @return 是否完成移动
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Any move marks the list as changed, so onDeleteConfirm saves the new order.
        tab.dataChanged = true;
        return super.onItemMove(fromPosition, toPosition);
    }

    /**
     * 获取条目视图布局
     *
     * @param viewType 视图类型
     * @return 布局资源
     */
    @Override
    public int getLayoutRes(int viewType) {
        int layoutRes;
        // View type 1 (fixed tiles) uses the button layout, and every other type uses the image
        // layout.
        if (viewType == 1) {
            layoutRes = R.layout.item_crazy_doutu_diy;
        } else {
            layoutRes = R.layout.item_crazy_doutu_diy_img;
        }
        return layoutRes;
    }
}
