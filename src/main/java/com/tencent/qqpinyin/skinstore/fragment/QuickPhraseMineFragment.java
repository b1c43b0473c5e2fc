/*
 * Shows the user's own quick-phrase page as a three-column grid of QuickPhraseMineItem entries,
 * where each item's mode picks its layout, span and click action. onViewCreated installs the grid
 * layout manager, and onActivityCreated then builds and attaches the adapter, so the two must run
 * in that order. reload asks SkinStoreManager for the data. Its parse step puts three fixed cards
 * (create, unpublished, downloaded) in front of the fetched word items, and its result step hands
 * the list to the adapter and the combined count to the parent callback. The loading and retry
 * states replace the whole list with a single item, and mIsRetryAll, shared with the retry button,
 * decides whether a retry reloads the parent or only this page. Returning from a screen opened for
 * a result, or a phrase data change, triggers a reload without the loading state.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import com.tencent.qqpinyin.skinstore.widge.scrollableLayout.ScrollHelper;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.app.api.quickphrase.PhraseDataChangeListener;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.home.api.callback.HomeFragmentCallback;
import com.tencent.qqpinyin.quickphrase.DIYThemeActivity;
import com.tencent.qqpinyin.quickphrase.DIYUnPublishActivity;
import com.tencent.qqpinyin.quickphrase.QuickPhraseMyCateActivity;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.skinstore.activity.QuickPhrasePublishListActivity;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseWordDetailActivity;
import com.tencent.qqpinyin.skinstore.callback.PageStateView;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseMineDetail;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseMineItem;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.screenstyle.QQShadowRelativeLayout;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.DebounceChecker;

import java.util.ArrayList;
import java.util.List;

@RouterSchema("quickphrase://QuickPhraseMineFragment")
public class QuickPhraseMineFragment extends BaseFragment implements PageStateView, ScrollHelper.ScrollableChild {

    /**
     * Parent fragment, cast in onAttach; it receives title counts and whole-page reload requests.
     * It is null when there is no parent fragment, and the cast throws if the parent does not
     * implement HomeFragmentCallback.
     */
    private HomeFragmentCallback mParentReloadDataListener;
    private RecyclerView mRecyclerView;
    /**
     * Created in onActivityCreated, so it is null before then; showLoadding, showRetry and onError
     * check for that.
     */
    private BaseRecyclerAdapter<QuickPhraseMineItem> mQuickAdapter;
    /**
     * Set by showRetry(isAll) and cleared by showLoadding and by the retry button after it asks
     * the parent to reload; onError leaves it unchanged.
     */
    private boolean mIsRetryAll;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 页面刷新
        mParentReloadDataListener = (HomeFragmentCallback) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy. The listener field is initialized during
        // construction, so it is already non-null here, and from now on any phrase data change
        // triggers reload(false).
        IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(getContext()).registerDataChangeListener(quickPhraseChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_phrase_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoLayoutScaler.applyScale(view);
        mRecyclerView = (RecyclerView) $(view, R.id.rv_quick_phrase_mine);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Three spans per row. The adapter's span lookup is installed only when the layout manager
        // is a GridLayoutManager, so it depends on this setup.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the page-view event each time the fragment becomes visible to the user; becoming
        // hidden logs nothing.
        if (getUserVisibleHint()) {
            PingbackLogger.logEvent(new String[]{"c149"});
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Anonymous adapter whose fields hold drawables and shadow values prepared once in init
        // and shared by every card it binds.
        mQuickAdapter = new BaseRecyclerAdapter<QuickPhraseMineItem>() {
            private Drawable createCardDrawable;
            private Drawable placeholderDrawable;
            private int cornerRadius;
            private Drawable retryButtonBackground;
            private int selectedColor;
            private int shadowColor;
            private float shadowRadius;
            private float shadowDx;
            private float shadowDy;

            @Override
            protected void init() {
                super.init();

                // Fill for the pressed word card: black at alpha 0x1a (about 10%) composited over
                // opaque white, which gives an opaque light grey.
                selectedColor = ColorUtils.compositeColors(0x1a000000, 0xffffffff);

                shadowColor = 0x14000000;
                shadowRadius = AutoLayoutScaler.scaleWidth(15f);
                shadowDx = 0f;
                // The shadow falls straight down, with no horizontal offset, a scaled vertical
                // offset of 6 and a scaled blur radius of 15. convert applies it to each word
                // card's shadow layout.
                shadowDy = AutoLayoutScaler.scaleWidth(6f);

                float radius = AutoLayoutScaler.scaleWidth(15f);
                int buttonBackgroundColor = 0xff0084ff;
                // The retry button's second state uses the blue base combined with a translucent
                // black through ColorBlendUtils; both colors then become rounded rects inside one
                // state selector.
                int buttonSelectedColor = ColorBlendUtils.compositeOver(buttonBackgroundColor, 0x1a000000);
                retryButtonBackground = DrawableFactory.createPressedSelectedCheckedSelector(DrawableFactory.createRoundedRect(buttonBackgroundColor, radius),
                        DrawableFactory.createRoundedRect(buttonSelectedColor, radius));

                cornerRadius = AutoLayoutScaler.scaleWidth(15f);
                int iconWidth = AutoLayoutScaler.scaleWidth(159f);
                int iconHeight = AutoLayoutScaler.scaleWidth(110f);
                Drawable addPic = BitmapHelper.decodeResourceDrawable(QuickPhraseMineFragment.this.getContext(), R.drawable.ic_quick_phrase_mine_create, 1.0f, iconWidth, iconHeight);
                // Center gravity makes the decoded icon draw at its own size in the middle of the
                // layer bounds instead of stretching over the gradient; the instanceof test is
                // also false for null.
                if (addPic != null && addPic instanceof BitmapDrawable) {
                    ((BitmapDrawable) addPic).setGravity(Gravity.CENTER);
                }
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[] {0xffde71ff, 0xff8868ff});
                gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                gradient.setCornerRadius(cornerRadius);
                // Create card: a rounded gradient background with the centered icon layered on
                // top. It is also the error image for the unpublished card's Glide load.
                createCardDrawable = new LayerDrawable(new Drawable[] {gradient, addPic});

                iconWidth = AutoLayoutScaler.scaleWidth(142f);
                iconHeight = AutoLayoutScaler.scaleWidth(108f);
                placeholderDrawable = BitmapHelper.decodeResourceDrawable(QuickPhraseMineFragment.this.getContext(), R.drawable.ic_quick_phrase_mine_cate, 1.0f, iconWidth, iconHeight);
                if (placeholderDrawable != null && placeholderDrawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) placeholderDrawable).setGravity(Gravity.CENTER);
                }
                // Wraps the centered icon over a bordered rounded rect; this runs after the
                // gravity call so the icon stays centered inside. It serves as the placeholder,
                // error and empty-state image of the category cards.
                placeholderDrawable = new LayerDrawable(new Drawable[] {DrawableFactory.createRoundedRectWithStroke(0xffd9e7f5, cornerRadius, 0x66969ca6, 1), placeholderDrawable});
            }

            @Override
            public void onAttachedToRecyclerView(RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                RecyclerView.LayoutManager lm  = recyclerView.getLayoutManager();
                if (lm != null && lm instanceof GridLayoutManager) {
                    final GridLayoutManager glm = (GridLayoutManager) lm;
                    glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            int type = getItemViewType(i);
                            // Modes 1, 2 and 3 take one span each, so the three fixed cards share
                            // the first row; word items, loading, empty and retry take all three
                            // spans. Example: modes [1,2,3,0,0] give one row of three cards, then
                            // two full-width rows.
                            return (type == 1 || type == 2 || type == 3) ? 1 : 3;
                        }
                    });
                }
            }

            @Override
            public int getItemViewType(int position) {
                QuickPhraseMineItem item = getItem(position);
                // A null item maps to mode 0, the word layout.
                return item != null ? item.mode : 0;
            }

            @Override
            public void convert(CommonViewHolder holder, QuickPhraseMineItem item, int position) {
                AutoLayoutScaler.applyScale(holder.getItemView());

                // Binds by mode. Modes 4 and 5 have no case because their layouts need no data,
                // and the retry mode only wires its button.
                switch (getItemViewType(position)) {
                    case 0:
                        holder.setText(R.id.tv_quick_mine_cate_name, item.typeName);
                        holder.setText(R.id.tv_quick_mine_word_name, item.firstWordContent);
                        // The item is stored as a tag keyed by ll_quick_mine_cate, and both click
                        // listeners read it back from the clicked view instead of using the
                        // adapter position.
                        holder.setTagWithKey(R.id.ll_quick_mine_cate, R.id.ll_quick_mine_cate, item);
                        holder.setOnClickListener(R.id.ll_quick_mine_cate, itemClickListener);
                        holder.setOnLongClickListener(R.id.ll_quick_mine_cate, itemLongClickListener);
                        QQShadowRelativeLayout srl = (QQShadowRelativeLayout) holder.findView(R.id.sl_quick_mine_word);
                        srl.setShadow(shadowColor, shadowRadius, shadowDx, shadowDy);
                        // A new selector is built on each bind, so every card gets its own
                        // drawable: white normally and selectedColor for the selector's other
                        // states, both with a 1-pixel grey border.
                        StateListDrawable sld = DrawableFactory.createPressedSelectedCheckedSelector(DrawableFactory.createRoundedRectWithStroke(0xffffffff, cornerRadius, 0xffd5d7d8, 1),
                                DrawableFactory.createRoundedRectWithStroke(selectedColor, cornerRadius, 0xffd5d7d8, 1));
                        DeprecatedViewHelper.setBackground(holder.findView(R.id.ll_quick_mine_cate), sld);
                        // The author line is cleared explicitly when typeStatus is not "1" (not
                        // made public by its author), so a recycled holder does not keep a
                        // previous author.
                        holder.setText(R.id.tv_quick_mine_author, "1".equals(item.typeStatus) ? QuickPhraseMineFragment.this.getResources().getString(R.string.quick_mine_author_name, item.authorName) : "");
                        break;
                    case 1:
                        ImageView addImage = (ImageView) holder.findView(R.id.iv_quick_mine_create);
                        // The shared create drawable is set directly; this card binds no text.
                        addImage.setImageDrawable(createCardDrawable);
                        holder.setTagWithKey(R.id.ll_quick_mine_cate, R.id.ll_quick_mine_cate, item);
                        holder.setOnClickListener(R.id.ll_quick_mine_cate, itemClickListener);
                        break;
                    case 2:
                    case 3:
                        TextView titleText = (TextView) holder.findView(R.id.tv_quick_mine_cate);
                        ImageView itemImage = (ImageView) holder.findView(R.id.iv_quick_mine_cate);
                        String title = "";
                        // Modes 2 and 3 share the category layout and differ only in title and
                        // image source.
                        if (item.mode == 2) {
                            title = QuickPhraseMineFragment.this.getResources().getString(R.string.quick_mine_unpublish_count);
                            // Artwork loads only when the count is a non-empty string other than
                            // "0", and the click handler uses the same test. Example: "3" loads
                            // the artwork and makes the card tappable, while "0" shows the
                            // placeholder and ignores taps.
                            if (!TextUtils.isEmpty(item.unPublishCount) && !"0".equals(item.unPublishCount)) {
                                RoundedBorderTransformation bt = new RoundedBorderTransformation(cornerRadius, 0x66969ca6, 1.0f);

                                // Glide shows the placeholder while loading and the create card if
                                // the load fails, then rounds the result with the scaled radius
                                // and a translucent 1-unit border.
                                Glide.with(itemImage)
                                        .load(R.drawable.ic_quick_phrase_unpublish_list)
                                        .placeholder(placeholderDrawable)
                                        .error(createCardDrawable)
                                        .transform(bt)
                                        .into(itemImage);
                            } else {
                                itemImage.setImageDrawable(placeholderDrawable);
                            }
                        } else {
                            title = QuickPhraseMineFragment.this.getResources().getString(R.string.quick_mine_title);
                            if (!TextUtils.isEmpty(item.coverUrl)) {
                                RoundedBorderTransformation bt = new RoundedBorderTransformation(cornerRadius, 0x66969ca6, 1.0f);
                                // FIT_XY stretches the downloaded cover over the whole image view,
                                // and the rounded transformation is applied to the result.
                                itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                Glide.with(itemImage)
                                        .load(item.coverUrl)
                                        .placeholder(placeholderDrawable)
                                        .error(placeholderDrawable)
                                        .transform(bt)
                                        .into(itemImage);
                            } else {
                                // Without a cover URL the placeholder is set directly and no Glide
                                // request is made.
                                itemImage.setImageDrawable(placeholderDrawable);
                            }
                        }
                        titleText.setText(title);
                        holder.setTagWithKey(R.id.ll_quick_mine_cate, R.id.ll_quick_mine_cate, item);
                        holder.setOnClickListener(R.id.ll_quick_mine_cate, itemClickListener);
                        break;
                    case 6:
                        View retry = holder.findView(R.id.tv_mine_retry_btn);
                        DeprecatedViewHelper.setBackground(retry, retryButtonBackground);
                        retry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When mIsRetryAll is true (set by showRetry(true)), the parent
                                // fragment does the reload and the flag is reset. Otherwise only
                                // this page reloads, and reload(true) shows the loading item
                                // first.
                                if (mIsRetryAll) {
                                    if (mParentReloadDataListener != null) {
                                        mParentReloadDataListener.reload();
                                    }
                                    mIsRetryAll = false;
                                } else {
                                    reload(true);
                                }
                            }
                        });
                        break;
                }
            }

            @Override
            public int getLayoutId(int viewType) {
                // Unknown view types fall back to the word layout, the same as mode 0.
                int resId = R.layout.item_quick_phrase_mine_word;
                if (viewType == 1) {
                    resId = R.layout.item_quick_phrase_mine_create;
                } else if (viewType == 2 || viewType == 3) {
                    resId = R.layout.item_quick_phrase_mine_cate;
                } else if (viewType == 0) {
                    resId = R.layout.item_quick_phrase_mine_word;
                } else if (viewType == 4) {
                    resId = R.layout.item_quick_phrase_mine_loading;
                } else if (viewType == 5) {
                    resId = R.layout.item_quick_phrase_mine_empty;
                } else if (viewType == 6) {
                    resId = R.layout.item_quick_phrase_mine_retry;
                }
                return resId;
            }

            // Shared by all clickable cards; the mode of the tagged item picks the screen to open.
            private View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops taps that DebounceChecker reports as repeated, so a fast double tap
                    // does not open two screens.
                    if (DebounceChecker.isRepeatedCall()) return;
                    Object obj = v.getTag(R.id.ll_quick_mine_cate);
                    // Views without a tagged QuickPhraseMineItem are ignored.
                    if (obj == null || !(obj instanceof QuickPhraseMineItem)) return;
                    QuickPhraseMineItem item = (QuickPhraseMineItem) obj;
                    switch (item.mode) {
                        case 0:
                            // 词条解析页
                            gotoQuickPhraseWordDetail(item.typeId, item.typeStatus, "0");
                            break;
                        case 1:
                            // 快捷短语制作页
                            gotoCreateQuickPhrase();
                            break;
                        case 2:
                            // Same count test as when binding, so nothing opens when there are no
                            // unpublished phrases.
                            if (!TextUtils.isEmpty(item.unPublishCount) && !"0".equals(item.unPublishCount)) {
                                // 待制作页
                                gotoUnpublishQuickPhraseList();
                            }
                            break;
                        case 3:
                            // Tests the downloaded-count text shown on the card; an empty or "0"
                            // value ignores the tap.
                            if (!TextUtils.isEmpty(item.downloadedCount) && !"0".equals(item.downloadedCount)) {
                                // 已下载列表页
                                gotoDownloadedQuickPhraseList();
                            }
                            break;
                    }
                }
            };

            // Only word items (mode 0) react to a long press.
            private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Object obj = v.getTag(R.id.ll_quick_mine_cate);
                    if (obj == null || !(obj instanceof QuickPhraseMineItem)) return false;
                    QuickPhraseMineItem item = (QuickPhraseMineItem) obj;
                    if (item.mode == 0) {
                        // Vibration errors are caught and printed so they cannot stop the
                        // navigation below.
                        try {
                            SoundEffectManager.getInstance(QuickPhraseMineFragment.this.getContext()).vibrate(-1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        gotoPhrasePublishList(item.typeId);
                        // Returning true consumes the long press, so the card's click listener
                        // does not fire for the same touch.
                        return true;
                    }
                    // Other modes return false and leave the event unconsumed.
                    return false;
                }
            };
        };

        // Attaching the adapter calls onAttachedToRecyclerView, which installs the span lookup on
        // the grid manager set in onViewCreated.
        mRecyclerView.setAdapter(mQuickAdapter);
    }

    @Override
    public void reload(final boolean activate) {
        SkinStoreManager.loadMineQuickPhrases(new JsonDataParser<QuickPhraseMineDetail>() {
            @Override
            public QuickPhraseMineDetail parseResult(QuickPhraseMineDetail detail) throws AppException {
                // The parse step always returns a non-null detail whose items start with the three
                // fixed cards.
                return fillDetail(detail);
            }

            @Override
            public void onResult(QuickPhraseMineDetail detail) {
                updateDetail(detail);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only an active reload replaces the list with the loading item. Passive reloads,
                // from data changes or returning screens, keep the current cards until the result
                // arrives.
                if (activate) {
                    showLoadding();
                }
            }

            void updateDetail(QuickPhraseMineDetail detail) {
                // Calls the parser's base onResult here, because onResult itself is overridden to
                // delegate to this method.
                super.onResult(detail);
                if (detail != null) {
                    if (mParentReloadDataListener != null) {
                        // The count sent to the parent already includes the unpublished phrases
                        // added in generatorNewItem. Example: 5 downloaded and 2 unpublished send
                        // 7.
                        mParentReloadDataListener.updateTitle(0, detail.downloadedCount);
                    }
                    mQuickAdapter.setData(detail.items);
                }
            }

            QuickPhraseMineDetail fillDetail(QuickPhraseMineDetail detail) throws AppException {
                if (detail == null) {
                    // A null parse result still yields the three fixed cards, so a successful load
                    // with no body shows the fixed row instead of an empty page.
                    detail = new QuickPhraseMineDetail();
                }
                detail.items = generatorNewItem(detail);
                return detail;
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);

                if (mQuickAdapter != null) {
                    // On failure the whole list becomes one retry item. mIsRetryAll keeps its
                    // value, so after a plain failure the button reloads only this page.
                    mQuickAdapter.setData(generatorRetryItem());
                }
            }
        });
    }

    @Override
    public void showLoadding() {
        // Clears the retry-all flag so a retry after a later failed reload stays local.
        mIsRetryAll = false;
        if (mQuickAdapter != null) {
            mQuickAdapter.setData(generatorLoadingItem());
        }
    }

    @Override
    public void showRetry(boolean isAll) {
        // When isAll is true, the next tap on the retry button reloads through the parent
        // fragment.
        mIsRetryAll = isAll;
        if (mQuickAdapter != null) {
            mQuickAdapter.setData(generatorRetryItem());
        }
    }

    /**
     * A single mode-4 item, which the span lookup draws full width.
     */
    private List<QuickPhraseMineItem> generatorLoadingItem() {
        List<QuickPhraseMineItem> items = new ArrayList<>();
        items.add(new QuickPhraseMineItem(4));
        return items;
    }

    /**
     * A single mode-6 item; convert binds it to the retry button.
     */
    private List<QuickPhraseMineItem> generatorRetryItem() {
        List<QuickPhraseMineItem> items = new ArrayList<>();
        items.add(new QuickPhraseMineItem(6));
        return items;
    }

    /**
     * Builds the displayed list from the fetched detail. It is called from fillDetail, which
     * passes a non-null detail.
     */
    private List<QuickPhraseMineItem> generatorNewItem(QuickPhraseMineDetail detail) {
        List<QuickPhraseMineItem> list = new ArrayList<>();
        QuickPhraseMineItem createItem = new QuickPhraseMineItem(1);
        QuickPhraseMineItem unPublishItem = new QuickPhraseMineItem(2);
        QuickPhraseMineItem publishedItem = new QuickPhraseMineItem(3);
        // The unpublished count comes from the local quick-phrase interface, not from the loaded
        // detail.
        int unPublishCount = IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(getContext()).getUnPublishSize();
        unPublishItem.unPublishCount = String.valueOf(unPublishCount);
        if (detail != null) {
            publishedItem.coverUrl = detail.downloadedCateLogo;
            publishedItem.downloadedCount = detail.downloadedCountText;
            // Changes the detail itself: afterwards its downloadedCount is the server total plus
            // the unpublished count, and updateDetail sends that to the parent title. The card
            // shows only the text field downloadedCountText.
            detail.downloadedCount = detail.downloadedCount + unPublishCount;
        }

        // Fixed order of create, unpublished, downloaded, then word items; the span lookup places
        // these three cards together in the first row.
        list.add(createItem);
        list.add(unPublishItem);
        list.add(publishedItem);

        // Server word items are appended unchanged, and fillDetail then replaces detail.items with
        // this combined list.
        if (detail != null && CollectionUtils.isNotEmpty(detail.items)) {
            list.addAll(detail.items);
        }
        return list;
    }

    /**
     * Returns the grid list for the enclosing scroll helper; it is null before onViewCreated.
     */
    public View getScrollableView() {
        return mRecyclerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen that returns here (request codes 1 to 4 below) triggers a passive reload,
        // whatever the result code, so counts and lists pick up changes made there.
        reload(false);
    }

    private void gotoCreateQuickPhrase() {
        Intent intent = new Intent();
        // Logs the create-entry event before the editor starts.
        PingbackLogger.logEvent(new String[]{"c163"});
        intent.setClass(getContext(), DIYThemeActivity.class);
        startActivityForResult(intent, 1);
    }

    private void gotoUnpublishQuickPhraseList() {
        Intent intent = new Intent();
        intent.setClass(getContext(), DIYUnPublishActivity.class);
        startActivityForResult(intent, 2);
    }

    private void gotoDownloadedQuickPhraseList() {
        Intent intent = new Intent();
        intent.setClass(getContext(), QuickPhraseMyCateActivity.class);
        startActivityForResult(intent, 3);
    }

    private void gotoPhrasePublishList(String typeId) {
        Intent intent = new Intent(getContext(), QuickPhrasePublishListActivity.class);
        intent.putExtra("typeId", typeId);
        startActivityForResult(intent, 4);
    }

    private void gotoQuickPhraseWordDetail(String typeId, String downloadNum, String fromSource) {
        QuickPhraseWordDetailActivity.start(getActivity(), typeId, downloadNum, fromSource);
    }

    /**
     * Any phrase data change reloads passively, without the loading item.
     */
    private PhraseDataChangeListener quickPhraseChangeListener = new PhraseDataChangeListener() {
        @Override
        public void onDataChanged() {
            reload(false);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering needs a context for the provider lookup, so it is skipped when the
        // fragment has none.
        if (getContext() != null) {
            IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(getContext()).unregisterDataChangeListener(quickPhraseChangeListener);
        }
    }
}
