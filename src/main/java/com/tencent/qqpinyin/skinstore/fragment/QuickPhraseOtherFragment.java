/*
 * Shows another user's quick-phrase categories in a vertical list whose rows are chosen by each
 * item's mode: 0 for a category card, 4 for a loading row, 5 for an empty message and 6 for a
 * retry button. reload fetches data for the "uid" argument through
 * SkinStoreManager.watchOtherUser. The parser turns the response into a non-empty item list, and
 * the result is handed to the adapter. Errors and the PageStateView calls swap in single
 * placeholder rows instead. The parent fragment, used as a HomeFragmentCallback, receives title
 * counts and whole-page reloads, and mIsRetryAll decides which reload path the retry button takes.
 * The adapter is built in onActivityCreated, so calls that touch it before then find it null.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import com.tencent.qqpinyin.skinstore.widge.scrollableLayout.ScrollHelper;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.home.api.callback.HomeFragmentCallback;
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
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷短语 - 我的page - 其他用户的页面
 * */
@RouterSchema("quickphrase://QuickPhraseOtherFragment")
public class QuickPhraseOtherFragment extends BaseFragment implements PageStateView, ScrollHelper.ScrollableChild {

    /**
     * Also returned by getScrollableView, so the enclosing scroll helper tracks this list.
     */
    private RecyclerView mRecyclerView;
    /**
     * User id sent with every watchOtherUser request; it starts empty and is replaced only when
     * arguments exist.
     */
    private String mUid = "";
    private BaseRecyclerAdapter<QuickPhraseMineItem> mQuickAdapter;

    /**
     * Parent fragment cast in onAttach; it is null when there is no parent, and every use checks
     * for that.
     */
    private HomeFragmentCallback mParentReloadDataListener;

    /**
     * Set by showRetry and cleared by showLoadding or after one parent reload; while true, the
     * retry row reloads the whole parent page instead of only this list.
     */
    private boolean mIsRetryAll;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement HomeFragmentCallback, or this cast throws
        // ClassCastException; with no parent the field stays null.
        mParentReloadDataListener = (HomeFragmentCallback) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mUid = bundle.getString("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quick_phrase_other, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scales the inflated layout's design dimensions to the screen before the list is set up.
        AutoLayoutScaler.applyScale(view);
        mRecyclerView = $(view, R.id.rv_quick_phrase_other);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager linearManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getItemViewType feeds both getLayoutId and the switch in convert, so an item's mode
        // alone picks its layout and its binding.
        mQuickAdapter = new BaseRecyclerAdapter<QuickPhraseMineItem>() {

            private int OVERLAY_COLOR;
            private int SHADOW_COLOR;
            private int CORNER_RADIUS;
            private View.OnClickListener clickListener;
            private float SHADOW_BLUR_RADIUS, SHADOW_OFFSET_X, SHADOW_OFFSET_Y;
            private Drawable selectorDrawable;

            @Override
            protected void init() {
                super.init();
                // Ten-percent black (alpha 0x1A) over white gives the pressed card fill: each
                // channel is 255 − 26 = 229, so the result is 0xFFE5E5E5.
                OVERLAY_COLOR = ColorUtils.compositeColors(0x1A000000,
                        Color.WHITE);
                SHADOW_COLOR = 0x14000000;
                // Corner radius and shadow sizes are design widths scaled to the screen by
                // AutoLayoutScaler.
                CORNER_RADIUS = AutoLayoutScaler.scaleWidth(15);
                SHADOW_BLUR_RADIUS = AutoLayoutScaler.scaleWidth(15);
                SHADOW_OFFSET_X = 0;
                SHADOW_OFFSET_Y = AutoLayoutScaler.scaleWidth(6);

                int normalSolidColor = 0xFF0084FF;
                // The pressed retry-button colour is the blue with the same 0x1A black overlay
                // composed over it.
                int pressedSolidColor = ColorBlendUtils.compositeOver(normalSolidColor, 0x1A000000);
                // Built once here and reused as the background of every retry row.
                selectorDrawable = DrawableFactory.createPressedSelectedCheckedSelector(DrawableFactory.createRoundedRect(normalSolidColor, CORNER_RADIUS),
                        DrawableFactory.createRoundedRect(pressedSolidColor, CORNER_RADIUS));

                // One listener serves every card. It reads the bound item back from the view tag
                // set in convert, so a view without that tag does nothing.
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object tag = view.getTag(R.id.ll_quick_mine_cate);
                        if (null != tag && tag instanceof QuickPhraseMineItem) {
                            QuickPhraseMineItem model = (QuickPhraseMineItem) tag;
                            gotoQuickPhraseWordDetail(model.typeId, model.typeStatus, "1");
                        }
                    }
                };
            }

            @Override
            public int getItemViewType(int position) {
                // A null item maps to type 0, the normal card.
                QuickPhraseMineItem phraseMineItem = getItem(position);
                if (null != phraseMineItem) {
                    return phraseMineItem.mode;
                }
                return 0;
            }

            @Override
            public void convert(CommonViewHolder holder, QuickPhraseMineItem item, int position) {
                // Scaling runs on every bind, recycled views included.
                AutoLayoutScaler.applyScale(holder.getItemView());
                // Mode 4 has no case, so the loading row shows its layout unbound. Any other
                // unlisted mode, such as 3, gets the card layout from getLayoutId but has nothing
                // bound to it.
                int type = getItemViewType(position);
                // 0: normal, 5: empty, 6: retry
                switch (type) {
                    case 0:
                        holder.setText(R.id.tv_quick_mine_cate_name, item.typeName);
                        holder.setText(R.id.tv_quick_mine_word_name, item.firstWordContent);
                        // The tag key matches the one the shared click listener reads.
                        holder.setTagWithKey(R.id.ll_quick_mine_cate, R.id.ll_quick_mine_cate, item);
                        holder.setOnClickListener(R.id.ll_quick_mine_cate, clickListener);
                        QQShadowRelativeLayout shadowView = (QQShadowRelativeLayout) holder.findView(R.id.sl_quick_mine_word);
                        shadowView.setShadow(SHADOW_COLOR, SHADOW_BLUR_RADIUS, SHADOW_OFFSET_X, SHADOW_OFFSET_Y);
                        int normalStrokeColor = 0xFFD5D8D8;
                        int normalStrokeWidth = 1;
                        // Normal and pressed backgrounds differ only in fill, white versus
                        // OVERLAY_COLOR, and share the grey stroke of width 1 and the scaled
                        // corner radius.
                        Drawable normalDrawable = DrawableFactory.createRoundedRectWithStroke(Color.WHITE, CORNER_RADIUS, normalStrokeColor, normalStrokeWidth);
                        Drawable pressDrawable = DrawableFactory.createRoundedRectWithStroke(OVERLAY_COLOR, CORNER_RADIUS, normalStrokeColor, normalStrokeWidth);
                        StateListDrawable stateListDrawable = DrawableFactory.createPressedSelectedCheckedSelector(normalDrawable, pressDrawable);
                        DeprecatedViewHelper.setBackground(holder.findView(R.id.ll_quick_mine_cate), stateListDrawable);
                        // The author line is filled only when typeStatus equals "1". Otherwise it
                        // is set to an empty string, so a recycled row does not keep a previous
                        // author.
                        String authorName = "1".equals(item.typeStatus) ? getResources().getString(R.string.quick_mine_author_name, item.authorName) : "";
                        holder.setText(R.id.tv_quick_mine_author, authorName);
                        break;
                    case 5:
                        ((TextView) holder.findView(R.id.tv_quick_phrase_empty)).setText(R.string.quick_phrase_empty_msg);
                        break;
                    case 6:
                        View tvMineRetryBtn = holder.findView(R.id.tv_mine_retry_btn);
                        DeprecatedViewHelper.setBackground(tvMineRetryBtn, selectorDrawable);
                        // A new listener is attached on each bind. It reads mIsRetryAll when
                        // clicked, not when bound.
                        tvMineRetryBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mIsRetryAll) {
                                    if (mParentReloadDataListener != null) {
                                        // The whole-page retry happens once: the flag is cleared
                                        // afterwards, so a second click reloads only this list.
                                        mParentReloadDataListener.reload();
                                    }
                                    mIsRetryAll = false;
                                } else {
                                    // Shows the loading row first, then refetches this user's
                                    // phrases.
                                    reload(true);
                                }
                            }
                        });
                        break;
                }
            }

            @Override
            public int getLayoutId(int viewType) {
                int resId = R.layout.item_quick_phrase_mine_word;
                if (viewType == 0) {
                    resId = R.layout.item_quick_phrase_mine_word;
                } else if (viewType == 4) {
                    resId = R.layout.item_quick_phrase_other_loading;
                } else if (viewType == 5) {
                    resId = R.layout.item_quick_phrase_other_empty;
                } else if (viewType == 6) {
                    resId = R.layout.item_quick_phrase_other_retry;
                }
                return resId;
            }
        };
        mRecyclerView.setAdapter(mQuickAdapter);
    }

    @Override
    public void reload(boolean showLoading) {
        // Fetches data for mUid and moves the list to content or retry. With showLoading false,
        // the current rows stay visible until the result replaces them.
        SkinStoreManager.watchOtherUser(mUid, new JsonDataParser<QuickPhraseMineDetail>() {
            @Override
            public void onStart() {
                super.onStart();
                if (showLoading) {
                    // showLoadding also clears mIsRetryAll.
                    showLoadding();
                }
            }

            @Override
            public QuickPhraseMineDetail parseResult(QuickPhraseMineDetail details) throws AppException {
                // Normalising the response here means onResult always hands the adapter at least
                // one row.
                QuickPhraseMineDetail newDetail = buildDetail(details);
                return newDetail;
            }

            @Override
            public void onResult(QuickPhraseMineDetail details) {
                super.onResult(details);
                showDetail(details);
            }

            @Override
            public void onError(AppException error) {
                super.onError(error);
                if (null != mQuickAdapter) {
                    // Errors show the retry row but leave mIsRetryAll unchanged, so the button
                    // keeps its current mode.
                    mQuickAdapter.setData(generatorRetryItem());
                }
            }

            // A null response becomes an empty detail, which generatorNewItem turns into a single
            // mode-5 row. Server items are copied into a fresh list.
            QuickPhraseMineDetail buildDetail(QuickPhraseMineDetail newDetail) throws AppException {
                if (null == newDetail) {
                    newDetail = new QuickPhraseMineDetail();
                }
                newDetail.items = generatorNewItem(newDetail);
                return newDetail;
            }

            void showDetail(QuickPhraseMineDetail newDetail) {
                if (null != newDetail) {
                    if (null != mParentReloadDataListener) {
                        // The parent's title gets downloadedCount, passed with the fixed first
                        // argument 0.
                        mParentReloadDataListener.updateTitle(0, newDetail.downloadedCount);
                    }
                    mQuickAdapter.setData(newDetail.items);
                }
            }
        });
    }

    @Override
    public void showLoadding() {
        // A retry row shown after this reloads only this list, unless showRetry sets the flag
        // again.
        mIsRetryAll = false;
        if (null != mQuickAdapter) {
            mQuickAdapter.setData(generatorLoadingItem());
        }
    }

    @Override
    public void showRetry(boolean isRetryAll) {
        // Stored before the row is shown, so the retry button reads the new mode when clicked.
        mIsRetryAll = isRetryAll;
        if (null != mQuickAdapter) {
            mQuickAdapter.setData(generatorRetryItem());
        }
    }

    /**
     * A single mode-4 row, drawn with the loading layout.
     */
    private List<QuickPhraseMineItem> generatorLoadingItem() {
        List<QuickPhraseMineItem> items = new ArrayList<>();
        QuickPhraseMineItem item = new QuickPhraseMineItem(4);
        items.add(item);
        return items;
    }

    private List<QuickPhraseMineItem> generatorRetryItem() {
        List<QuickPhraseMineItem> items = new ArrayList<>();
        QuickPhraseMineItem item = new QuickPhraseMineItem(6);
        items.add(item);
        return items;
    }

    /**
     * Example: a detail with three items yields those three rows. A null detail, or one whose
     * items are null or empty, yields one mode-5 empty row.
     */
    private List<QuickPhraseMineItem> generatorNewItem(QuickPhraseMineDetail newDetail) {
        List<QuickPhraseMineItem> items = new ArrayList<>();
        if (null != newDetail && CollectionUtils.isNotEmpty(newDetail.items)) {
            items.addAll(newDetail.items);
        } else {
            QuickPhraseMineItem model = new QuickPhraseMineItem(5);
            items.add(model);
        }
        return items;
    }

    public View getScrollableView() {
        return mRecyclerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes without the loading row after any returning activity, whatever the request and
        // result codes, so the current rows stay until replaced.
        reload(false);
    }

    private void gotoQuickPhraseWordDetail(String cateId, String typeStatus, String source) {
        QuickPhraseWordDetailActivity.start(getActivity(), cateId, typeStatus, source);
    }

}
