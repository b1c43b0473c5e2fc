/*
 * Lets the user pick up to three skin DIY tags for one skin category and returns the choice to the
 * activity that launched it. Tags are read from SkinTagDao. When none are stored, the list is
 * fetched through SkinStoreManager behind loading, empty and retry pages; otherwise the stored
 * list shows at once and is refreshed in the background. The adapter turns each DiyTag's showType
 * into a layout, a size and a behaviour. Taps, long presses and the add-tag fragment's callback
 * all edit the same adapter data and the shared selection kept in selectedTags and selectedCount.
 * Confirm sends the chosen names and distinct tag ids back as comma-separated extras.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.skinstore.database.SkinTagDao;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYTagList;
import com.tencent.qqpinyin.skinstore.bean.DiyTag;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYTagAddFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.ItemUpdateListener;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubblePopupWindow;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.widge.recycler.SpannableStaggeredLayoutManager;
import com.tencent.qqpinyin.skinstore.widge.recycler.TwoWayLayoutManager;
import com.tencent.qqpinyin.skinstore.widge.recycler.TwoWayView;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for the cancel and confirm buttons, and as the ItemUpdateListener
 * whose onItemUpdated inserts a newly added custom tag into the list.
 */
public class SkinDIYTagListActivity extends BaseFragmentActivity implements View.OnClickListener,
        ItemUpdateListener {

    private TwoWayView tagListView;
    private BaseRecyclerAdapter<DiyTag> tagAdapter;
    private Context context;
    /**
     * Shared by every bound tag view and by onItemUpdated, which calls it directly with a detached
     * View to select a new tag.
     */
    private View.OnClickListener tagClickListener;
    private TextView titleView;
    private TextView confirmView;

    /**
     * Pixel sizes computed once in initList from design widths via AutoLayoutResolver, then
     * applied to item layout params in the adapter's convert.
     */
    private int collapsedHeight;
    private int lineHeight;
    private int largeItemHeight;
    private int mediumItemHeight;
    private int iconPadding;

    /**
     * Created on the first tap of an add entry and reused afterwards; a reused instance is
     * dismissed and gets its arguments overwritten before it is shown again.
     */
    private SkinDIYTagAddFragment addTagFragment;
    /**
     * Created only when no tags are stored locally; requestTags and the retry button depend on it
     * being non-null.
     */
    private LoadingAndRetryManager loadRetryHelper;

    /**
     * Holds the same DiyTag objects as the adapter. Each add or remove here goes with a matching
     * change to selectedCount, and whether it is empty decides if confirm is enabled.
     */
    private List<DiyTag> selectedTags = new ArrayList<>();
    private int selectedCount; // 选中标签的数量
    private String nameFilter; // 已选标签名，以逗号分隔
    private int skinCategory; // 皮肤类别
    /**
     * Built lazily on the first long press and reused for every later one.
     */
    private BubblePopupWindow tipsPopup;
    private BubbleTextView tipsTextView;

    /**
     * Reads the preselected names and the category from the launching intent before building the
     * list, because getTags uses both. initViews must run before initList: getTags ends in
     * updateTitle, which writes to titleView and confirmView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_skin_diy_tag_list);
        AutoLayoutResolver.applyScaled($(R.id.ll_diy_tag_root));

        context = this;
        nameFilter = getIntent().getStringExtra("name");
        skinCategory = getIntent().getIntExtra("skin_category", 0);
        initViews();
        initList();
    }

    /**
     * Confirm starts disabled; updateTitle enables it once selectedTags is non-empty.
     */
    private void initViews() {
        TextView backView = (TextView) $(R.id.tv_diy_tag_cancel);
        titleView = (TextView) $(R.id.tv_diy_tag_title);
        confirmView = (TextView) $(R.id.tv_diy_tag_confirm);
        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        confirmView.setEnabled(false);
    }

    /**
     * Sets up the long-press and tap listeners and an adapter that picks layout and sizing from
     * showType. It then fills the list from the local store or, if that is empty, from the
     * network.
     */
    private void initList() {
        // All sizes go through AutoLayoutResolver.scaleWidth, so they follow the screen width; the
        // large item is exactly twice the medium one (152 vs 76 design units).
        iconPadding = AutoLayoutResolver.scaleWidth(8);
        collapsedHeight = AutoLayoutResolver.scaleWidth(68f);
        lineHeight = AutoLayoutResolver.scaleWidth(16f);
        largeItemHeight = AutoLayoutResolver.scaleWidth(152f);
        mediumItemHeight = AutoLayoutResolver.scaleWidth(76f);

        tagListView = (TwoWayView) $(R.id.rv_skin_diy_tag_list);
        // Bubble geometry: verticalOffset lifts the bubble above the tag and width is the bubble
        // width used to centre it. The two half paddings are also passed to setShadow.
        final int verticalOffset = AutoLayoutResolver.scaleWidth(14f);
        final int halfPaddingH = AutoLayoutResolver.scaleWidth(8f);
        final int halfPaddingV = AutoLayoutResolver.scaleWidth(2f);
        final int width = DensityUtils.dp2px(context, 54);
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            // Attached only to type-3 tags. Shows a bubble above the pressed tag whose tap deletes
            // that tag. Returning true consumes the long press, so no click, and no selection
            // toggle, follows it.
            @Override
            public boolean onLongClick(View v) {
                final DiyTag tag = (DiyTag) v.getTag();

                if (tipsPopup == null) {
                    View view = LayoutInflater.from(context).inflate(R.layout.view_diy_tag_tips, null);
                    tipsTextView = (BubbleTextView) view.findViewById(R.id.tv_diy_tag_tips);
                    tipsTextView.setShadow(true, halfPaddingH, halfPaddingV, 0x4D3399FF);
                    tipsPopup = new BubblePopupWindow(view, tipsTextView);
                }
                // The popup is shared, so the target tag is stored on the bubble text on each
                // press and a fresh listener reads it back at tap time.
                tipsTextView.setTag(tag);
                tipsTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiyTag tag = (DiyTag) v.getTag();
                        deleteTag(tag);
                    }
                });

                // x centres a 54dp-wide bubble over the tag. For a tag at x=100 that is 200px
                // wide, with 54dp = 162px, x = 100 + (200 - 162) / 2 = 119. y sits one tag height
                // plus verticalOffset above the tag's top.
                int[] pos = new int[2];
                v.getLocationInWindow(pos);
                tipsPopup.showAtLocation(v, Gravity.LEFT | Gravity.TOP,
                        pos[0] + (v.getWidth() - width) / 2, pos[1] - v.getHeight() - verticalOffset);

                return true;
            }
        };
        // Any showType other than 4 toggles selection; type 4, the add entry, opens the add-tag
        // fragment. The adapter position is read from the second tag stored under
        // R.id.tv_diy_tag_name, so every caller must set both tags.
        tagClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiyTag tag = (DiyTag) v.getTag();
                if (tag == null || tagAdapter == null) {
                    return;
                }
                switch (tag.showType) {
                    default:
                        // The selected flag is flipped on the adapter item at index, while
                        // selectedTags receives the view's tag. These are the same object both
                        // when bound by convert and in onItemUpdated's simulated click.
                        Integer index = (Integer) v.getTag(R.id.tv_diy_tag_name);
                        DiyTag diyTag = tagAdapter.getItem(index);
                        // At most three tags. With selectedCount at 3, tapping an unselected tag
                        // shows the limit toast, while tapping a selected one still deselects it
                        // and drops the count to 2.
                        if (selectedCount < 3 || diyTag.selected) {
                            if (diyTag.selected) {
                                selectedCount--;
                                selectedTags.remove(tag);
                            } else {
                                selectedCount++;
                                selectedTags.add(tag);
                                // Statistics are recorded only when a tag becomes selected, not
                                // when it is deselected.
                                ThemeStatistics.getInstance().recordDiyTagShow(String.valueOf(tag.tagId), tag.parentName);
                            }
                            diyTag.selected = !diyTag.selected;
                            tagAdapter.notifyItemChanged(index);
                            updateTitle(selectedCount);
                        } else {
                            showToast(R.string.skin_diy_tag_max_limit);
                        }
                        break;
                    case 4:
                        // Adding is blocked at the same limit of three, because onItemUpdated
                        // selects the new tag straight away.
                        if (selectedCount >= 3) {
                            showToast(R.string.skin_diy_tag_max_limit);
                            return;
                        }
                        if (null == addTagFragment) {
                            addTagFragment = (SkinDIYTagAddFragment) SkinDIYTagAddFragment.instantiate(
                                    SkinDIYTagListActivity.this, SkinDIYTagAddFragment.class.getName());
                        } else {
                            addTagFragment.dismiss();
                        }
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log("b741");
                        // The tag id, as a string, is the fragment tag passed to show.
                        String tag2 = String.valueOf(tag.tagId);
                        // On later taps the same Bundle is updated in place, so the fragment
                        // always gets the parent name of whichever add entry was tapped and the
                        // current category.
                        if (addTagFragment.getArguments() == null) {
                            Bundle args = new Bundle();
                            args.putString("name", tag.parentName);
                            args.putInt("skin_category", skinCategory);
                            addTagFragment.setArguments(args);
                        } else {
                            Bundle args = addTagFragment.getArguments();
                            args.putString("name", tag.parentName);
                            args.putInt("skin_category", skinCategory);
                        }
                        addTagFragment.show(getSupportFragmentManager(), tag2);
                        break;
                }
            }
        };
        // Each item's showType is used directly as its view type, so each showType gets its own
        // view holders and layout.
        tagAdapter = new BaseRecyclerAdapter<DiyTag>() {
            @Override
            public int getItemViewType(int pos) {
                return getItem(pos).showType;
            }

            // Types 2, 3 and 5 share the tag item layout; a showType outside -1..5 keeps -1.
            @Override
            public int getLayoutId(int viewType) {
                int layoutId = -1;
                switch (viewType) {
                    case -1:
                        layoutId = R.layout.item_skin_diy_tag_title;
                        break;
                    case 0:
                        layoutId = R.layout.item_skin_diy_tag_line;
                        break;
                    case 1:
                        layoutId = R.layout.item_skin_diy_tag_cate;
                        break;
                    case 2:
                    case 3:
                    case 5:
                        layoutId = R.layout.item_skin_diy_tag_item;
                        break;
                    case 4:
                        layoutId = R.layout.item_skin_diy_tag_add;
                        break;
                }
                return layoutId;
            }

            // Sizes each item for the staggered layout, then binds it according to showType. The
            // same holder can come back for another position, so every bound state is set again
            // here rather than only once.
            @Override
            public void convert(CommonViewHolder holder, DiyTag diyTag, int pos) {
                AutoLayoutResolver.applyScaled(holder.getItemView());
                final View itemView = holder.getItemView();
                SpannableStaggeredLayoutManager.LayoutParams lp = (SpannableStaggeredLayoutManager.LayoutParams) itemView
                        .getLayoutParams();
                // Types -1 and 0 take span 3, the same count given to the layout manager. Type 0
                // gets the 16-unit height and -1 the 68-unit one, and both return before any text
                // or listener binding.
                if (diyTag.showType <= 0) {
                    if (diyTag.showType == 0) {
                        lp.height = lineHeight;
                    } else {
                        lp.height = collapsedHeight;
                    }
                    lp.span = 3;
                    lp.column = 1;
                    itemView.setLayoutParams(lp);
                    return;
                }
                View btmView = null;
                View rightView = null;
                // Type 1 gets span 1 in column 2 with the large height; every other remaining
                // type, 5 included, gets span 1 in column 1 with the medium height.
                switch (diyTag.showType) {
                    case 1:
                        lp.span = 1;
                        lp.column = 2;
                        lp.height = largeItemHeight;
                        break;
                    default:
                        lp.span = 1;
                        lp.column = 1;
                        lp.height = mediumItemHeight;
                        break;
                }
                itemView.setLayoutParams(lp);
                btmView = holder.findView(R.id.v_diy_tag_bottom);
                rightView = holder.findView(R.id.v_diy_tag_right);
                TextView nameView = (TextView) holder.findView(R.id.tv_diy_tag_name);
                holder.setText(R.id.tv_diy_tag_name, diyTag.name);
                ImageView iconView = null;
                // Type 5 has no case here, so it only shows its name.
                switch (diyTag.showType) {
                    case 1:
                        iconView = (ImageView) holder.findView(R.id.iv_diy_tag_icon);
                        // A remote icon URL is preferred; if it is empty, the bundled resource id
                        // is loaded. diyTag.color must be a string Color.parseColor accepts, or
                        // binding throws.
                        if (!TextUtils.isEmpty(diyTag.icon)) {
                            Glide.with(context).load(diyTag.icon).into(iconView);
                        } else {
                            Glide.with(context).load(Integer.valueOf(diyTag.iconResId)).into(iconView);
                        }
                        nameView.setTextColor(Color.parseColor(diyTag.color));
                        btmView.setVisibility(View.VISIBLE);
                        rightView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // Both the DiyTag and its adapter position are stored on the name view,
                        // because tagClickListener reads each of them back.
                        nameView.setTag(diyTag);
                        nameView.setTag(R.id.tv_diy_tag_name, pos);
                        // The selected state drives the colour list and background selector below,
                        // as well as whether the check mark is visible.
                        nameView.setSelected(diyTag.selected);
                        holder.setVisible(R.id.iv_diy_tag_checked, diyTag.selected);
                        nameView.setOnClickListener(tagClickListener);
                        // Type 2 gets no long-click listener on its name view, so unlike type 3 it
                        // cannot be deleted through the bubble.
                        itemView.setLongClickable(true);
                        nameView.setTextColor(DrawableFactory
                                .createSelectedColorList(0xFF3C4048, 0xFF3399FF));
                        DeprecatedViewHelper.setBackground(nameView, DrawableFactory.createSelectedStateSelector(
                                DrawableFactory
                                        .createRoundedRect(Color.WHITE, 0),
                                DrawableFactory
                                        .createRoundedRect(0x0D3399FF, 0)));
                        break;
                    case 3:
                        nameView.setTag(diyTag);
                        nameView.setTag(R.id.tv_diy_tag_name, pos);
                        nameView.setSelected(diyTag.selected);
                        holder.setVisible(R.id.iv_diy_tag_checked, diyTag.selected);
                        nameView.setOnClickListener(tagClickListener);
                        nameView.setTextColor(DrawableFactory
                                .createSelectedColorList(0xFF3C4048, 0xFF3399FF));
                        DeprecatedViewHelper.setBackground(nameView, DrawableFactory.createSelectedStateSelector(
                                DrawableFactory
                                        .createRoundedRect(Color.WHITE, 0),
                                DrawableFactory
                                        .createRoundedRect(0x0D3399FF, 0)));
                        // Type 3, the type onItemUpdated gives a newly added tag, is the only one
                        // that opens the delete bubble on long press.
                        nameView.setOnLongClickListener(longClickListener);
                        break;
                    case 4:
                        // The add entry stores only its tag and position; tapping it opens the
                        // fragment instead of toggling selection.
                        nameView.setTag(diyTag);
                        nameView.setTag(R.id.tv_diy_tag_name, pos);
                        nameView.setOnClickListener(tagClickListener);
                        nameView.setTextColor(Color.parseColor(diyTag.color));
                        nameView.setCompoundDrawablePadding(iconPadding);
                        // If the add icon cannot be loaded, the error is printed and the entry is
                        // still shown, without the icon.
                        try {
                            Drawable drawable = ContextCompat
                                    .getDrawable(getApplicationContext(), R.drawable.ic_diy_tag_add);
                            nameView.setCompoundDrawablesWithIntrinsicBounds(drawable,
                                    null, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The pressed background composites 0x0D000000, about 5% black, over
                        // opaque white, so the result stays fully opaque.
                        StateListDrawable tabNormal = DrawableFactory
                                .createPressedSelector(
                                        DrawableFactory.createRoundedRect(Color.WHITE, 0),
                                        DrawableFactory.createRoundedRect(
                                                ColorBlendUtils.compositeOver(0xFFFFFFFF,
                                                        0x0D000000), 0));
                        nameView.setTextColor(0xFF969CA6);
                        DeprecatedViewHelper.setBackground(nameView, tabNormal);
                        break;
                }
            }
        };

        tagListView.setAdapter(tagAdapter);
        // The layout manager is built vertical with 3 and 1; the span of 3 set in convert matches
        // this count.
        SpannableStaggeredLayoutManager layoutManager = new SpannableStaggeredLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 3, 1);
        tagListView.setLayoutManager(layoutManager);
        List<DiyTag> tags = getTags(skinCategory);
        // With stored tags the list shows immediately. The background fetch only saves the newer
        // list to SkinTagDao and leaves the adapter as is, so the update takes effect the next
        // time tags are read from the store.
        if (CollectionUtils.isNotEmpty(tags)) {
            tagAdapter.setData(tags);
            if (DictConfigClient.isNetworkAvailable(getApplicationContext())) {
                SkinStoreManager.loadLabelList(new JsonDataParser<SkinDIYTagList>() {
                    @Override
                    public void onResult(SkinDIYTagList tagList) {
                        super.onResult(tagList);
                        if (CollectionUtils.isNotEmpty(tagList.tags)) {
                            SkinTagDao.getInstance(getApplicationContext())
                                    .saveTags(tagList.tags, tagList.version);
                        }
                    }

                    @Override
                    public void onError(AppException e) {
                        super.onError(e);
                    }
                });
            }
        } else {
            // No stored tags: the list area is wrapped in loading, empty and retry pages, and the
            // tags are fetched. The empty and retry pages share one layout and differ only in
            // their tip text.
            loadRetryHelper = new LoadingAndRetryManager(tagListView, new LoadingAndRetryCallback() {

                @Override
                public int loadingLayoutId() {
                    return R.layout.include_progress_loadding_dot;
                }

                @Override
                public int retryLayoutId() {
                    return R.layout.fragment_skin_my_empty;
                }

                @Override
                public int emptyLayoutId() {
                    return R.layout.fragment_skin_my_empty;
                }

                @Override
                public int retryTextResId() {
                    return R.id.tv_empty;
                }

                @Override
                public int emptyTextResId() {
                    return R.id.tv_empty;
                }

                @Override
                public void onEmptyViewCreated(View page) {
                    super.onEmptyViewCreated(page);
                    setupPage(page, R.string.skin_tip_empty);
                }

                @Override
                public void onRetryViewCreated(View page) {
                    setupPage(page, R.string.skin_tip_retry);
                }

                // Scales the page's icon, tip and button, and sets the tip text. It styles the
                // button as a rounded blue rect whose pressed state overlays about 10% black
                // (0x1A000000), and wires the button to fetch again.
                private void setupPage(View page, int resId) {
                    ImageView emptyIconView = (ImageView) $(page, R.id.iv_empty);
                    TextView tipView = (TextView) $(page, R.id.tv_empty);
                    TextView btnView = (TextView) $(page, R.id.tv_empty_btn);
                    AutoLayoutResolver.applyScaled(emptyIconView);
                    AutoLayoutResolver.applyScaled(tipView);
                    AutoLayoutResolver.applyScaled(btnView);

                    tipView.setText(resId);
                    int cornerRadius = AutoLayoutResolver.scaleWidth(6f);
                    int pressedColor = ColorBlendUtils.compositeOver(0xFF3399FF, 0x1A000000);
                    DeprecatedViewHelper.setBackground(btnView, DrawableFactory
                            .createPressedSelectedCheckedSelector(
                                    DrawableFactory
                                            .createRoundedRect(0xFF3399FF, cornerRadius),
                                    DrawableFactory
                                            .createRoundedRect(pressedColor, cornerRadius)));
                    Glide.with(page.getContext())
                            .load(Integer.valueOf(R.drawable.ic_skin_detail_error)).into(emptyIconView);
                    btnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestTags();
                        }
                    });
                }
            });
            requestTags();
        }
    }

    /**
     * Fetches the tag list and drives the loading, content, empty and retry pages through
     * loadRetryHelper, so it may only run after initList has created that helper. A non-empty
     * result is saved to SkinTagDao and reread through getTags, which also reapplies the
     * preselected names.
     */
    private void requestTags() {
        SkinStoreManager.loadLabelList(new JsonDataParser<SkinDIYTagList>() {

            @Override
            public void onStart() {
                super.onStart();
                loadRetryHelper.showLoading();
            }

            @Override
            public void onResult(SkinDIYTagList tagList) {
                super.onResult(tagList);
                if (CollectionUtils.isNotEmpty(tagList.tags)) {
                    loadRetryHelper.showContent();
                    SkinTagDao.getInstance(getApplicationContext())
                            .saveTags(tagList.tags, tagList.version);
                    List<DiyTag> tags = getTags(skinCategory);
                    // If the reread list for this category is empty, the adapter keeps its current
                    // data even though the content page is already showing.
                    if (CollectionUtils.isNotEmpty(tags)) {
                        tagAdapter.setData(tags);
                    }
                } else {
                    loadRetryHelper.showEmpty();
                }
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                // A cancelled request leaves whichever page is showing. Offline shows the retry
                // page with the no-wifi message; any other error shows the empty page.
                if (e.type == AppException.ErrorType.CANCEL) {
                    return;
                }
                if (e.type == AppException.ErrorType.OFFLINE) {
                    loadRetryHelper.showRetry(R.string.skin_tip_no_wifi);
                } else {
                    loadRetryHelper.showEmpty();
                }
            }
        });
    }

    /**
     * Reads the category's tags from SkinTagDao, rebuilds the selection from nameFilter, then
     * refreshes the title. The selection is reset first, so repeated calls do not count the same
     * tag twice.
     */
    public List<DiyTag> getTags(int category) {
        List<DiyTag> tags = SkinTagDao.getInstance(getApplicationContext()).getTagList(category);
        // 重置
        selectedCount = 0;
        selectedTags.clear();
        // Only types 2 and 3 can be preselected, and names are matched exactly after splitting on
        // commas: "A,B" selects the tags named A and B and sets selectedCount to 2. With no
        // filter, the loaded tags' selected flags are left as the store returned them.
        if (!TextUtils.isEmpty(nameFilter)) {
            String[] labelNames = nameFilter.split(",");
            List<String> filterNames = Arrays.asList(labelNames);
            for (DiyTag tag : tags) {
                if (tag.showType == 2 ||
                        tag.showType == 3) {
                    if (filterNames.contains(tag.name)) {
                        selectedTags.add(tag);
                        tag.selected = true;
                        selectedCount++;
                    } else {
                        tag.selected = false;
                    }
                }
            }
        }
        updateTitle(selectedCount);
        return tags;
    }

    /**
     * Launches the picker for a result. name carries the already chosen names, comma separated,
     * which getTags uses to preselect; the chosen tags come back to onActivityResult under
     * reqCode.
     */
    public static void start(Activity context, String name, int category, int reqCode) {
        Intent intent = new Intent(context, SkinDIYTagListActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("skin_category", category);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * Cancel returns RESULT_CANCELED with no data. Confirm returns RESULT_OK with name holding
     * every selected tag name and cate holding the distinct tag ids, both comma separated.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_diy_tag_cancel:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                        .log("b739");
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_diy_tag_confirm:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                        .log("b740");
                Intent intent = new Intent();
                StringBuilder nameBuilder0 = new StringBuilder();
                StringBuilder cateBuilder0 = new StringBuilder();
                // Ids are de-duplicated through a HashSet, so cate follows the set's iteration
                // order rather than selection order. Selecting A (id 7), B (id 7) and C (id 9)
                // gives name "A,B,C" and cate holding 7 and 9 once each.
                HashSet<Integer> cateIds = new HashSet<>();
                for (DiyTag tag : selectedTags) {
                    cateIds.add(tag.tagId);
                    nameBuilder0.append(tag.name);
                    nameBuilder0.append(",");

                    // Category 1 records colour-tag statistics; any other category records DIY-tag
                    // statistics.
                    if (skinCategory == 1) {
                        ThemeStatistics.getInstance().recordColorTag(String.valueOf(tag.tagId), tag.parentName);
                    } else {
                        ThemeStatistics.getInstance().recordDiyTag(String.valueOf(tag.tagId), tag.parentName);
                    }
                }
                for (Integer id : cateIds) {
                    cateBuilder0.append(id);
                    cateBuilder0.append(",");
                }

                // Drops the trailing comma. This needs at least one selected tag, which holds
                // because confirm is enabled only while selectedTags is non-empty.
                nameBuilder0.deleteCharAt(nameBuilder0.length() - 1);
                cateBuilder0.deleteCharAt(cateBuilder0.length() - 1);
                intent.putExtra("name", nameBuilder0.toString());
                intent.putExtra("cate", cateBuilder0.toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Inserts a type-3 tag named originName just before the add entry of the group whose id is
     * originId, then re-pads the group and selects the new tag. The add entry is found by indexOf
     * with a probe built like it, so this relies on DiyTag.equals matching that entry; if nothing
     * matches, indexOf gives -1 and the insert throws.
     */
    @Override
    public void onItemUpdated(String originName, int originId, String cate) {
        List<DiyTag> datas = tagAdapter.getData();

        // Removes the group's type-5 entries and counts its other entries, so padding starts from
        // that count.
        int size = 0;
        Iterator<DiyTag> iterator = datas.iterator();
        while (iterator.hasNext()) {
            DiyTag tag = iterator.next();
            if (tag.tagId != originId) {
                continue;
            }
            if (tag.showType == 5) {
                iterator.remove();
                continue;
            }
            size++;
        }
        DiyTag anchorTag = new DiyTag(originId, "自定义",
                4, "", "#ff969ca6");
        anchorTag.parentName = cate;
        int anchorPos = datas.indexOf(anchorTag);
        DiyTag custom = new DiyTag(originId, originName, 3);
        custom.parentName = cate;
        // Inserting at anchorPos pushes the add entry to anchorPos + 1, so anchorPos + 2 is the
        // slot right after it; size now includes the new tag.
        datas.add(anchorPos, custom);
        size++;

        SkinTagDao.padWithPlaceholders(
                originId, size, datas, anchorPos + 2);

        tagAdapter.notifyDataSetChanged();
        showCenterToast("添加成功，长按可删除");
        // 模拟点击，使新添加的标签直接处于选中状态
        View view = new View(this);
        view.setTag(custom);
        view.setTag(R.id.tv_diy_tag_name, anchorPos);
        tagClickListener.onClick(view);
    }

    /**
     * Removes a type-3 tag from the list, the selection and SkinTagDao, then re-pads its group and
     * refreshes the title and the confirm button.
     */
    private void deleteTag(DiyTag tag) {
        List<DiyTag> datas = tagAdapter.getData();

        int size = 0;
        Iterator<DiyTag> iterator = datas.iterator();
        while (iterator.hasNext()) {
            DiyTag tagItem = iterator.next();
            if (tagItem.tagId != tag.tagId) {
                continue;
            }
            // Only the type-3 entry with the same id and name is removed. If it is selected, it
            // first leaves the selection so the count and the list stay in step. The group's
            // type-5 entries are also removed, and its remaining entries are counted.
            if (tagItem.showType == 3 &&
                    tag.name.equals(tagItem.name)) {
                if (tagItem.selected) {
                    selectedCount--;
                    selectedTags.remove(tagItem);
                }
                iterator.remove();
            } else if (tagItem.showType == 5) {
                iterator.remove();
            } else {
                size++;
            }
        }
        DiyTag anchorTag = new DiyTag(tag.tagId, "自定义",
                4, "", "#ff969ca6");
        anchorTag.parentName = tag.parentName;
        int anchorPos = datas.indexOf(anchorTag);

        // Nothing was inserted, so anchorPos + 1 is the slot right after the add entry, the same
        // slot onItemUpdated pads from.
        SkinTagDao.padWithPlaceholders(
                tag.tagId, size, datas, anchorPos + 1);

        tagAdapter.notifyDataSetChanged();
        SkinTagDao.getInstance(context).deleteDiyTag(tag.tagId, tag.name);
        // Runs after selectedTags has been updated, so confirm is disabled when the deleted tag
        // was the only one selected.
        updateTitle(selectedCount);
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
    }

    /**
     * Shows the plain title for zero and the count-formatted title otherwise. Confirm is enabled
     * from selectedTags, not from count.
     */
    private void updateTitle(int count) {
        if (count == 0) {
            titleView.setText(R.string.skin_diy_tag_title);
        } else {
            titleView.setText(getString(R.string.skin_diy_tag_edit, count));
        }
        confirmView.setEnabled(CollectionUtils.isNotEmpty(selectedTags));
    }

    /**
     * Each user interaction is reported to SilentCallMonitor before the default handling runs.
     */
    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
