/*
 * Shows one quick-phrase category as two linked lists: a vertical list of phrase types, and beside
 * it the words of the checked type, plus a tappable bottom bar. onViewCreated builds the views and
 * adapters. onActivityCreated then wraps the content in a LoadingAndRetryManager and starts
 * loadDetail, whose callbacks switch between the loading, content and retry states. The parser
 * records whether the category already exists locally, and that flag decides through
 * setWordsScrollable whether the word list may scroll or instead shows the bottom bar when its
 * words overflow. The host activity gets progress and refresh events through
 * QuickPhraseCategoryListener from attach until destroy.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCategoryDetail;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCategoryType;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCategoryWord;
import com.tencent.qqpinyin.skinstore.fragment.callback.QuickPhraseCategoryListener;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.List;

public class QuickPhraseDetailFragment extends BaseFragment {

    /**
     * Read from the "cateId" argument in onCreate. It stays null when the fragment has no
     * arguments and is then passed as is to both the network load and the local store lookup.
     */
    private String categoryId;
    /**
     * The host activity itself, cast in onAttach and cleared in onDestroy. The load callbacks
     * treat null as a sign that the fragment is gone and stop before touching views.
     */
    private QuickPhraseCategoryListener listener;

    private BaseRecyclerAdapter<QuickPhraseCategoryType> categoryAdapter;
    /**
     * Holds the words of whichever type is checked: the first type's words after a load, replaced
     * on each category click.
     */
    private BaseRecyclerAdapter<QuickPhraseCategoryWord> wordAdapter;

    private RecyclerView categoryList;
    private RecyclerView wordList;
    private View bottomView;

    private LoadingAndRetryManager loadHelper;
    /**
     * True when the loaded category already exists in the local store. It gates vertical scrolling
     * of the word list through its layout manager and keeps the bottom bar hidden.
     */
    private boolean wordsScrollable;
    /**
     * Kept so onDestroyView can detach this same instance from the word list's view tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener wordLayoutListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("cateId");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // QuickPhraseCategoryListener, so every host must implement it.
        listener = (QuickPhraseCategoryListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_phrase_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoLayoutScaler.applyScale(view);
        setupCategoryList(view);
        setupWordList(view);
        // setupBottomBar runs after setupWordList, but bottomView is only read inside the word
        // list's global layout callback. That callback fires on a later layout pass, so bottomView
        // is assigned by then.
        setupBottomBar(view);
    }

    private void setupCategoryList(View view) {
        float r = AutoLayoutScaler.scaleWidth(15f);

        // The root gets the light 0xFFF6F8FA background, and the bottom shadow gradient fades into
        // this same color.
        DeprecatedViewHelper.setBackground(view, DrawableFactory.createRoundedRectRadii(0xFFF6F8FA, new float[]{r, r, r, r, 0f, 0f, 0f, 0f}));

        categoryList = (RecyclerView) $(view, R.id.rl_quick_detail_cate);
        LinearLayoutManager categoryListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(categoryListLayoutManager);
        // Each row shows its type in one of two text views. The checked row uses the selected
        // view, a white background and a visible line, while the other rows use the plain view
        // with no background.
        categoryAdapter = new BaseRecyclerAdapter<QuickPhraseCategoryType>() {

            // r and radii are computed once in init, so every bind reuses the same array. Here r
            // sits in the middle four slots, where the root background puts it in the first four.
            private float r;
            private float[] radii;

            private View.OnClickListener lc;

            @Override
            protected void init() {
                super.init();
                r = AutoLayoutScaler.scaleWidth(15f);
                radii = new float[]{0f, 0f, r, r, r, r, 0f, 0f};
                // One listener serves both text views of every row. The item reaches it through
                // the tag that convert stores under R.id.tv_quick_detail_cate.
                lc = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object o = view.getTag(R.id.tv_quick_detail_cate);
                        if (o == null || !(o instanceof QuickPhraseCategoryType)) {
                            return;
                        }
                        QuickPhraseCategoryType newChecked = (QuickPhraseCategoryType) o;
                        // Tapping the type that is already checked does nothing, so the word list
                        // keeps its scroll position.
                        if (newChecked.checked) {
                            return;
                        }

                        // Checks every type whose typeId equals the tapped one, clears the rest
                        // and records the position. With types A, B, C and A checked, tapping C
                        // leaves only C checked and sets index to 2. The tapped item's typeId must
                        // not be null, since equals is called on it.
                        int index = 0;
                        List<QuickPhraseCategoryType> data = getData();
                        if (CollectionUtils.isNotEmpty(data)) {
                            int position = 0;
                            for (QuickPhraseCategoryType q : data) {
                                if (newChecked.typeId.equals(q.typeId)) {
                                    q.checked = true;
                                    index = position;
                                } else {
                                    q.checked = false;
                                }
                                position++;
                            }
                            // Rebinds every row so that the old and the new checked rows both
                            // change their look.
                            notifyDataSetChanged();
                        }

                        if (wordAdapter != null) {
                            wordAdapter.setData(newChecked.words);
                        }
                        if (wordList != null) {
                            // New words start from the top instead of keeping the previous type's
                            // scroll offset.
                            wordList.scrollToPosition(0);
                        }

                        if (categoryList != null) {
                            RecyclerView.LayoutManager layoutManager = categoryList.getLayoutManager();
                            if (layoutManager instanceof LinearLayoutManager) {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                final int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                                // Only a row at the first or last visible position, which may lie
                                // partly outside the viewport, is scrolled to. Rows further inside
                                // leave the list where it is.
                                if (index == linearLayoutManager.findFirstVisibleItemPosition() || index == lastVisibleItemPosition) {
                                    categoryList.scrollToPosition(index);
                                }
                            }
                        }
                    }
                };
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_quick_phrase_detail_cate;
            }

            @Override
            public void convert(CommonViewHolder holder, QuickPhraseCategoryType item, int position) {
                AutoLayoutScaler.applyScale(holder.getItemView());
                View category = holder.findView(R.id.fl_quick_detail_item);
                TextView cateSelected = (TextView) holder.findView(R.id.tv_quick_detail_cate_selected);
                TextView cate = (TextView) holder.findView(R.id.tv_quick_detail_cate);

                if (item.checked) {
                    cateSelected.setVisibility(View.VISIBLE);
                    cate.setVisibility(View.GONE);
                    DeprecatedViewHelper.setBackground(category, DrawableFactory.createRoundedRectRadii(0xFFFFFFFF, radii));
                    cateSelected.setSelected(true);
                    cateSelected.setText(item.typeName);
                    cateSelected.setTag(R.id.tv_quick_detail_cate, item);
                    cateSelected.setOnClickListener(lc);
                } else {
                    cateSelected.setSelected(false);
                    cateSelected.setVisibility(View.GONE);
                    cate.setVisibility(View.VISIBLE);
                    cate.setText(item.typeName);
                    cate.setTag(R.id.tv_quick_detail_cate, item);
                    DeprecatedViewHelper.setBackground(category, null);
                    cate.setOnClickListener(lc);
                }
                holder.setVisible(R.id.v_quick_detail_cate_line, item.checked);
            }
        };
        categoryList.setAdapter(categoryAdapter);
    }

    private void setupWordList(View view) {
        wordList = (RecyclerView) $(view, R.id.rl_quick_detail_word);

        View wordsFrame = $(view, R.id.fl_quick_detail_word);
        Drawable shape = DrawableFactory.createRoundRect(0xFFFFFFFF, AutoLayoutScaler.scaleWidth(15f));
        DeprecatedViewHelper.setBackground(wordsFrame, shape);

        // Vertical scrolling is allowed only while wordsScrollable is true. The field is read on
        // every call, so setWordsScrollable takes effect without replacing the layout manager.
        final LinearLayoutManager wordListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return wordsScrollable && super.canScrollVertically();
            }
        };
        wordList.setLayoutManager(wordListLayoutManager);

        wordAdapter = new BaseRecyclerAdapter<QuickPhraseCategoryWord>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_quick_phrase_detail_word;
            }

            @Override
            public void convert(CommonViewHolder holder, QuickPhraseCategoryWord item, int position) {
                AutoLayoutScaler.applyScale(holder.getItemView());
                holder.setText(R.id.tv_quick_detail_word, item.wordContent);
                // Hides the divider on the last row only: with three words, positions 0 and 1 show
                // it and position 2 hides it.
                holder.setVisible(R.id.v_quick_detail_line, position != getItemCount() - 1);
            }
        };
        wordList.setAdapter(wordAdapter);

        // show the bottom bar only while the word list overflows and is not scrollable yet
        wordList.getViewTreeObserver().addOnGlobalLayoutListener(wordLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // With ten words and row 6 as the last fully visible one, 6 < 9 marks an overflow.
                // With no words, NO_POSITION (-1) is not below -1, so the bar stays hidden.
                boolean scrollable = wordListLayoutManager.findLastCompletelyVisibleItemPosition() < wordAdapter.getItemCount() - 1;
                // Set once per pass: hiding and showing it again in one pass asked for a new
                // layout each time, and so for another pass, without end.
                bottomView.setVisibility(scrollable && !wordsScrollable ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void setupBottomBar(View view) {
        bottomView = $(view, R.id.v_quick_detail_bottom);
        View shadowView = $(view, R.id.v_quick_detail_shadow);

        // The gradient runs from fully transparent white at the top to opaque 0xFFF6F8FA at the
        // bottom, so the shadow view fades the content into the root's background.
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00ffffff, 0xFFF6F8FA});
        shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        DeprecatedViewHelper.setBackground(shadowView, shape);

        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar only forwards onRefresh to the host; nothing is reloaded here.
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading, empty and retry layouts take over this sub-root, not the whole fragment view.
        // getView is non-null here because onCreateView has already returned the inflated layout.
        final View view = $(getView(), R.id.ll_quick_detail_sub_root);
        loadHelper = new LoadingAndRetryManager(view, new LoadingAndRetryCallback() {
            @Override
            public int retryLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int emptyLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public void onEmptyViewCreated(View emptyView) {
                super.onEmptyViewCreated(emptyView);
                showMessage(emptyView, getString(R.string.skin_tip_empty), false);
            }

            @Override
            public void onRetryViewCreated(View retryViewRoot) {
                showMessage(retryViewRoot, getString(R.string.skin_tip_retry), true);
            }

            private void showMessage(View view, String tip, boolean canRetry) {
                float r = AutoLayoutScaler.scaleWidth(15f);
                DeprecatedViewHelper.setBackground(view, DrawableFactory.createRoundedRectRadii(0xffffffff, new float[]{
                        r, r,
                        r, r,
                        0, 0,
                        0, 0
                }));

                // retry提示信息
                ImageView iconView = (ImageView) $(view, R.id.iv_empty);
                TextView tipsView = (TextView) $(view, R.id.tv_empty);
                TextView retryView = (TextView) $(view, R.id.tv_empty_btn);

                // The three child views are scaled here because the manager inflates this layout
                // after onViewCreated has scaled the fragment's own views.
                AutoLayoutResolver.applyScaled(iconView);
                AutoLayoutResolver.applyScaled(tipsView);
                AutoLayoutResolver.applyScaled(retryView);

                tipsView.setText(tip);

                float rr = AutoLayoutResolver.scaleHeight(6f);
                int styleArgb = 0xFF3399FF;
                // The pressed color is computed from the button blue and a translucent black
                // through ColorBlendUtils.compositeOver. The selector pairs the normal and pressed
                // rounded rects with the same corner radius rr.
                int styleArgbPressed = ColorBlendUtils.compositeOver(styleArgb, 0x1A000000);
                DeprecatedViewHelper.setBackground(retryView, DrawableFactory.createPressedSelectedCheckedSelector(
                        DrawableFactory.createRoundedRect(styleArgb, rr),
                        DrawableFactory.createRoundedRect(styleArgbPressed, rr)
                ));

                // glide 加载图片
                Glide.with(view.getContext())
                        .load(Integer.valueOf(R.drawable.ic_skin_detail_error))
                        .into(iconView);

                retryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This button restarts the whole load, which shows the loading view again
                        // through onStart.
                        loadDetail();
                    }
                });
            }
        });

        // The first load starts only after loadHelper exists, so onStart can show the loading
        // state.
        loadDetail();
    }

    private void loadDetail() {
        // The request is keyed by categoryId. The anonymous parser enriches the parsed result and
        // also drives the UI through onStart, onResult and onError.
        SkinStoreManager.loadQuickPhraseCategoryDetail(categoryId, new JsonDataParser<QuickPhraseCategoryDetail>() {
            @Override
            public QuickPhraseCategoryDetail parseResult(QuickPhraseCategoryDetail o) throws AppException {
                QuickPhraseCategoryDetail detail = super.parseResult(o);
                if (detail != null) {
                    // Looks up the category in the local quick-phrase store. The answer travels to
                    // onResult in localVersion, where "1" means present.
                    boolean isFavorite = IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(getContext()).isExistQuickPhraseCate(categoryId);
                    // 标识这个变量是为列表标记是否收藏用的
                    detail.localVersion = isFavorite ? "1" : "0";
                }
                return detail;
            }

            @Override
            public void onStart() {
                // Before each load, retries included, this shows the loading view and sends onBack
                // to the host; onError sends onBack again.
                super.onStart();
                if (loadHelper != null) {
                    loadHelper.showLoading();
                }

                if (listener != null) {
                    listener.onBack();
                }
            }

            @Override
            public void onResult(QuickPhraseCategoryDetail categoryDetail) {
                super.onResult(categoryDetail);

                // A null listener means onDestroy has run or the fragment was never attached, so
                // the result is dropped without touching views or adapters.
                if (listener == null) {
                    return;
                }

                if (loadHelper != null) {
                    loadHelper.showContent();
                }

                if (categoryDetail != null) {
                    // A category already in the local store ("1") makes the word list scrollable
                    // and keeps the bottom bar hidden. "0" disables scrolling, so the layout
                    // listener can show the bar when the words overflow.
                    boolean scrollable = "1".equals(categoryDetail.localVersion);
                    QuickPhraseDetailFragment.this.setWordsScrollable(scrollable);
                }

                if (categoryDetail != null && CollectionUtils.isNotEmpty(categoryDetail.types)) {
                    // The first type is marked checked before setData, so its row renders as
                    // selected on the first bind and matches the words shown.
                    final QuickPhraseCategoryType firstType = categoryDetail.types.get(0);
                    if (firstType != null) {
                        firstType.checked = true;
                    }
                    categoryAdapter.setData(categoryDetail.types);

                    if (firstType != null && CollectionUtils.isNotEmpty(firstType.words)) {
                        wordAdapter.setData(firstType.words);
                    }
                }

                if (listener != null) {
                    // The host receives the detail even when it is null or has no types.
                    listener.onCategoryLoaded(categoryDetail);
                }
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                if (listener == null) {
                    return;
                }
                if (loadHelper != null) {
                    loadHelper.showRetry();
                }

                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    public void setWordsScrollable(boolean scrollable) {
        // Enabling hides the bar at once. Disabling leaves it to the next global layout pass,
        // which shows the bar only if the words overflow.
        this.wordsScrollable = scrollable;
        if (bottomView != null && scrollable) {
            bottomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the layout listener from the word list's observer before the views go away.
        // Nulling the field makes a repeated call do nothing.
        if (wordList != null && wordLayoutListener != null) {
            wordList.getViewTreeObserver().removeGlobalOnLayoutListener(wordLayoutListener);
            wordLayoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cleared here so that late load callbacks see null and return early.
        listener = null;
        super.onDestroy();
    }
}
