/*
 * Searches the skin store for a keyword and shows the hits as a two-column list, ten skins per
 * request, with load-more paging through the refresh layout. onCreate reads the keyword,
 * onCreateView builds the list, footer and bottom bar, and onActivityCreated builds the adapter
 * and the loading/empty/retry switcher before the first INIT load. The fields keyword, hasKeyword
 * and pageIndex are shared by every loadData call and its callbacks. When a search comes back
 * short or empty, a footer, empty view or bottom bar offers a wallpaper search. That search opens
 * a browser page for request 103, after a login if needed, and a successful result is passed on to
 * SkinDIYActivity.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.activity.KeyEasterFeedBackActivity;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.EventSearchWallpaper;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.bean.SearchList;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.refreshlayout.BGARefreshLayout;
import com.tencent.qqpinyin.skinstore.widge.refreshlayout.RefreshViewHolder;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own scroll listener to pause image loading while the list flings, and as the refresh
 * layout's delegate for pull-down refresh and load-more.
 */
public class SkinSearchFragment extends BaseSkinSwitchFragment implements AbsListView.OnScrollListener, BGARefreshLayout.RefreshDelegate {
    private ListView listView;
    private BGARefreshLayout refreshLayout;
    private QuickAdapter<SkinRecommendFragment.RecommendRow> adapter;

    private String keyword;
    /**
     * 1 when a keyword was supplied and 0 otherwise; loadData stores the caller's value and sends
     * it with every search request.
     */
    private int hasKeyword;
    /**
     * One-based page of the current search; reset to 1 on INIT and REFRESH, raised by one on each
     * load-more.
     */
    private int pageIndex = 1;
    private Context context;
    private LoadingAndRetryManager loadRetryHelper;
    /**
     * Ends a pull-down refresh on a delayed post when there is nothing to refresh; kept so
     * onDestroy can cancel it.
     */
    private Runnable refreshRunnable;
    /**
     * Group view inside the list footer, toggled by showFooter; footerSearchText is the
     * wallpaper-search link within it.
     */
    private View footerView;
    private TextView footerSearchText;
    private View bottomBar;
    private TextView bottomSearchText;

    private String searchFormat;

    private RequestPermissionDialog permissionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments come from newInstance; without them keyword stays null and hasKeyword becomes
        // 0.
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("key_word");
        }
        context = getActivity();

        // Format string with one placeholder that each wallpaper-search label fills with the
        // truncated keyword.
        searchFormat = getContext().getResources().getString(R.string.search_wallpaper);
        hasKeyword = TextUtils.isEmpty(keyword) ? 0 : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin_search, container, false);

        refreshLayout = (BGARefreshLayout) $(view, R.id.swipeToLoadLayout);
        listView = (ListView) $(view, R.id.swipe_target);

        // Pull-down starts disabled because there is nothing to refresh until loadData starts a
        // search and turns it on.
        refreshLayout.setRefreshViewHolder(new RefreshViewHolder(getActivity(), true));
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setPullDownRefreshEnable(false);
        refreshLayout.setDelegate(this);

        bottomBar = createBottomBar(view);

        // The footer is added here, before onActivityCreated sets the adapter, because older
        // ListView versions only take footers that exist before setAdapter.
        View footer = inflater.inflate(R.layout.item_skin_search_footer_view, listView, false);
        // createEndFooter hides the footer group, so it stays out of sight until a short last page
        // calls showFooter(true).
        footerView = createEndFooter(footer);
        footerSearchText = (TextView) $(footer, R.id.tv_search_wallpaper);
        listView.addFooterView(footer);

        return view;
    }

    // Shortens the keyword to about six wide characters; letters and digits count as half.
    private static String truncateKeyword(String keyword) {
        // An empty or null keyword comes straight back unchanged.
        String result = keyword;
        int limit = 6;
        if(!TextUtils.isEmpty(keyword)) {
            int length = keyword.length();
            if(length <= limit) {
                return keyword;
            }

            int pos = 0;
            int count = 0;
            int cchinese = 0;

            for (pos = 0; pos < length; ++pos) {
                char ch = keyword.charAt(pos);
                // Only a-z, A-Z and 1-9 add to count, which weighs half; every other character,
                // '0' included, adds to cchinese and weighs one.
                if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '1' && ch <= '9') {
                    count += 1;
                } else {
                    cchinese += 1;
                }
                // Stops at the first position where the weighted width reaches six. For
                // "abcdefghijklmn" count hits 12 at position 11, giving 6.
                if (cchinese + count / 2 >= limit) {
                    break;
                }
            }
            // When the loop runs out without reaching the limit, pos is pulled back to the last
            // index so the code below returns the whole string. Example: "abcdefgh" weighs 4.
            if (pos == length) {
                pos = length - 1;
            }

            String append = "";
            int offset = 1;
            // A break before the last character cuts the string before pos and adds "...": the
            // 14-letter example gives "abcdefghijk...". A break on the last character keeps the
            // whole string.
            if (pos + 1 != length) {
                append = "...";
                offset = 0;
            }

            String substr = keyword.substring(0, pos + offset);
            result = substr + append;
        }

        return result;
    }

    /**
     * Sets up one copy of the footer layout. Both the list's end footer and the empty view use it,
     * with different tip text.
     */
    private View createFooter(View view, String tips) {
        View groupView = $(view, R.id.ll_skin_empty_footer);
        TextView tv_please = (TextView) $(view, R.id.tv_skin_please);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                KeyEasterFeedBackActivity.launchSkinFeedback(view.getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#3399ff"));
            }
        };
        // Makes the feedback label inside the tip text a link that opens skin feedback. The
        // transparent highlight and LinkMovementMethod let the span take taps without a colored
        // flash.
        tv_please.setText(SpanUtils.setClickSpan(tips, getString(R.string.skin_please_label), span));
        tv_please.setHighlightColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        tv_please.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tv_search = (TextView) $(view, R.id.tv_search_wallpaper);
        // Tapping the search link starts the wallpaper search and logs "b708"; the bottom bar
        // button does the same.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWallpaperSearch();
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b708");
            }
        });

        if(!TextUtils.isEmpty(keyword)) {
            tv_search.setText(String.format(searchFormat, truncateKeyword(keyword)));
        }
        // Returned hidden; showFooter or the empty-view callback decides when it appears.
        groupView.setVisibility(View.GONE);

        return groupView;
    }

    /**
     * Fetches the bottom bar from the fragment layout, wires its button to the wallpaper search
     * and hides it until showBottomBar(true).
     */
    private View createBottomBar(View view) {

        View layout = $(view, R.id.ll_bottom_skin_search);
        bottomSearchText = (TextView) $(view, R.id.btn_skin_search_wallpaper);
        bottomSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWallpaperSearch();
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b708");
            }
        });
        if(!TextUtils.isEmpty(keyword)) {
            bottomSearchText.setText(String.format(searchFormat, truncateKeyword(keyword)));
        }
        layout.setVisibility(View.GONE);

        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // 103 is the request code openWallpaperSearch passes to the browser. Only an OK result
        // that carries data moves on to the DIY screen, with its extras and the same request code.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                SkinDIYActivity.startAction(getActivity(), 0, 0, requestCode, extras);
            }
        }
    }

    // Skips the default state saving.
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as delivered when the request is interrupted, closes the host
        // activity instead of going on.
        if (grantResults == null || grantResults.length == 0) {
            if (getActivity() != null) {
                getActivity().finish();
            }

            return;
        }

        switch (requestCode) {
            case 221:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    permissionDialog.popupPermissiontoast(true, R.string.request_permission_deny_storage_explain_skin_diy);
                } else {
                    permissionDialog.popupPermissiontoast(false, R.string.request_permission_deny_storage_explain_skin_diy);
                    openWallpaperSearch();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts the user as logged in only with a non-empty sgid. Otherwise it starts a login and
     * opens the browser only on success; a login error does nothing.
     */
    private void openWallpaperSearch() {
        User user = UserManager.getInstance().getCurrentUser();
        boolean logined = user != null && !TextUtils.isEmpty(user.getSgid());
        if (logined) {
            // The browser is started from this fragment so that its result comes back to
            // onActivityResult with code 103.
            QQBrowserActivity.startForResult(SkinSearchFragment.this, new EventSearchWallpaper(keyword), 103);
        } else {
            AccountApi.Holder.getInstance(getActivity()).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    // Reads the field at callback time, so the keyword used is the one current
                    // when login finishes.
                    EventSearchWallpaper event = new EventSearchWallpaper(SkinSearchFragment.this.keyword);
                    QQBrowserActivity.startForResult(SkinSearchFragment.this, event, 103);
                }

                @Override
                public void handleLoginError(int errorCode, String msg) {
                }
            });
        }
    }

    private View createEndFooter(View view) {
        return createFooter(view, getString(R.string.skin_end_content_label));
    }

    /**
     * Showing the footer refreshes its label from the current keyword, with null turned into "",
     * makes the link visible and logs "b707". Hiding it hides the whole group.
     */
    private void showFooter(boolean show) {
        if(show) {
            if(TextUtils.isEmpty(keyword)) {
                keyword = "";
            }
            footerSearchText.setText(String.format(searchFormat, truncateKeyword(keyword)));
            footerSearchText.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);

            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b707");
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as showFooter for the bottom bar; each time it is shown, its label is refreshed
     * and "b707" is logged.
     */
    private void showBottomBar(boolean show) {
        if(show) {
            bottomBar.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(keyword)) {
                keyword = "";
            }
            bottomSearchText.setText(String.format(searchFormat, truncateKeyword(keyword)));
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b707");
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted by onRefresh when the list is empty, so the pull-down indicator still finishes
        // without a network request.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshLayout.endRefreshing();
            }
        };



        // Each adapter row holds a pair of skins. convert delegates to bindRow, which binds the
        // left and right cells through bindItem.
        adapter = new QuickAdapter<SkinRecommendFragment.RecommendRow>(context, R.layout.item_skin_recommend_new) {
            private int itemCornerRadius;
            private View.OnClickListener itemClickListener;
            private GradientDrawable usedBackground;
            private GradientDrawable updateBackground;

            @Override
            protected void convert(AdapterHelper helper, SkinRecommendFragment.RecommendRow item, int pos) {
                bindRow(helper, item, pos);
            }

            @Override
            protected void init() {
                super.init();
                // The same scaled radius rounds the preview images and the badge backgrounds.
                itemCornerRadius = AutoLayoutResolver.scaleHeight(10f);
                itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cell's tag is the SkinItem set in bindRow; untagged cells or a zero
                        // skinId open nothing.
                        SkinRecommendList.SkinItem item = (SkinRecommendList.SkinItem) v.getTag();
                        if (item != null && item.skinId != 0) {
                            SkinDetailActivity.startAction(SkinSearchFragment.this.getActivity(), "", item.skinId, item.previewUrl);
                        }
                    }
                };

                int bottomCornerRadii = AutoLayoutResolver.scaleHeight(10f);
                // Corner radii come as x/y pairs. Only pairs at indexes 2–3 and 6–7 are non-zero,
                // so just two opposite corners of each badge are rounded.
                float[] cornerRadii = new float[]{0, 0, itemCornerRadius, itemCornerRadius, 0, 0, 0, 0};
                cornerRadii[6] = cornerRadii[7] = bottomCornerRadii;
                // Two prebuilt backgrounds are shared by all rows: one for the "used" badge and
                // one for the "need update" badge.
                usedBackground = DrawableFactory.createRoundedRectRadii(0xFF3399FF, cornerRadii);
                updateBackground = DrawableFactory.createRoundedRectRadii(0xFF0AC85A, cornerRadii);
            }

            protected void bindRow(AdapterHelper helper, SkinRecommendFragment.RecommendRow row, int pos) {
                // Applies scaled dimensions to the recycled row view before any cell is filled.
                AutoLayoutResolver.applyScaled(helper.getConvertView());

                // skinId 0 marks an empty slot, such as the filler toPairs adds after an odd last
                // item; that cell's visibility is set from it.
                boolean visible = row.items.first.skinId != 0;
                helper.setInvisible(R.id.ll_skin_frame_left, visible);

                visible = row.items.second.skinId != 0;
                helper.setInvisible(R.id.ll_skin_frame_right, visible);

                // Only real skins get data, a tag and the click listener; an empty slot keeps
                // whatever the recycled view held.
                if (row.items.first.skinId != 0) {
                    bindItem(helper, row.items.first, pos, true);
                    helper.setTag(R.id.ll_skin_frame_left, row.items.first);
                    helper.setOnClickListener(R.id.ll_skin_frame_left, itemClickListener);
                }

                if (row.items.second.skinId != 0) {
                    bindItem(helper, row.items.second, pos, false);
                    helper.setTag(R.id.ll_skin_frame_right, row.items.second);
                    helper.setOnClickListener(R.id.ll_skin_frame_right, itemClickListener);
                }
            }

            private void bindItem(AdapterHelper helper, SkinRecommendList.SkinItem item, int position, boolean first) {
                helper.setText(first ? R.id.tv_skin_name_left : R.id.tv_skin_name_right, item.skinName);

                // A pending update takes priority over the used badge: a skin that is both shows
                // "need update" in the update color.
                boolean needUpdate = SkinSearchFragment.this.containsSkin(String.valueOf(item.skinId));
                boolean visible = needUpdate || item.isSelected;

                int viewId = first ? R.id.tv_skin_used_left : R.id.tv_skin_used_right;
                helper.setVisible(viewId, visible);

                if (needUpdate) {
                    helper.setText(viewId, SkinSearchFragment.this.getContext().getString(R.string.skin_need_update));
                    helper.setBackground(viewId, updateBackground);
                } else if (item.isSelected) {
                    helper.setText(viewId, SkinSearchFragment.this.getContext().getString(R.string.skin_used));
                    helper.setBackground(viewId, usedBackground);
                }

                int resId = first ? R.id.iv_skin_img_left : R.id.iv_skin_img_right;
                // Without a preview URL the placeholder is set directly, so a recycled cell does
                // not keep another skin's image.
                if (!TextUtils.isEmpty(item.previewUrl)) {
                    helper.loadImage(resId, Glide.with(context).load(item.previewUrl).placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .transform(new RoundedBorderTransformation(itemCornerRadius, 0x33000000, 1f))
                            .dontAnimate());
                } else {
                    helper.setImageResource(resId, R.drawable.picture_loading_round);
                }

                // The effects strip is shown when any of sound, animation, DIY or 3D is set.
                visible = item.isSound || item.isAnimation || item.isDiy || item.is3d;

                ImageView leftImage = (ImageView) helper.getView(first? R.id.iv_skin_music_left : R.id.iv_skin_music_right);
                ImageView rightImage = (ImageView) helper.getView(first? R.id.iv_skin_animation_left : R.id.iv_skin_animation_right);
                // Both icon slots are cleared first because the row view is recycled and not every
                // branch below sets both.
                leftImage.setImageDrawable(null);
                rightImage.setImageDrawable(null);

                // Counts feature groups (sound, animation-or-DIY, 3D), giving 0 to 3. The first
                // icon slot shows from 1 and the second from 2.
                int itemType = 0;
                if (item.isSound) {
                    ++itemType;
                }

                if (item.isAnimation || item.isDiy) {
                    ++itemType;
                }

                if (item.is3d) {
                    ++itemType;
                }

                helper.setVisible(first ? R.id.iv_skin_music_left : R.id.iv_skin_music_right, itemType > 0);
                helper.setVisible(first ? R.id.iv_skin_animation_left : R.id.iv_skin_animation_right, itemType > 1);
                helper.setVisible(first ? R.id.ll_skin_special_effects_left : R.id.ll_skin_special_effects_right, visible);

                // With all three groups (itemType 3) only two icons fit: music on the left and the
                // animated 3D-style drawable on the right. Example: sound with 3D but no animation
                // gives itemType 2, music left and 3D right.
                switch (itemType) {
                    case 3:
                    case 2:
                        if (item.isSound) {
                            Glide.with(context).load(Integer.valueOf(R.drawable.ic_skin_music)).into(leftImage);
                            if (item.isAnimation || item.isDiy) {
                                if (item.is3d) {
                                    // This drawable is started by hand because an
                                    // AnimationDrawable does not run when it is just set on an
                                    // ImageView.
                                    AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context,
                                            R.drawable.ic_skin_xiezhen);
                                    rightImage.setImageDrawable(animationDrawable);
                                    animationDrawable.start();
                                } else {
                                    rightImage.setImageResource(R.drawable.ic_skin_rotate_anim);
                                }
                            } else if (item.is3d) {
                                Glide.with(context).load(Integer.valueOf(R.drawable.ic_skin_3d)).into(rightImage);
                            }
                        } else if (item.is3d && (item.isAnimation || item.isDiy)) {
                            leftImage.setImageResource(R.drawable.ic_skin_rotate_anim);
                            Glide.with(context).load(Integer.valueOf(R.drawable.ic_skin_3d)).into(rightImage);
                        }
                        break;
                    case 1:
                        if (item.isSound) {
                            Glide.with(context).load(Integer.valueOf(R.drawable.ic_skin_music)).into(leftImage);
                        } else if (item.is3d) {
                            Glide.with(context).load(Integer.valueOf(R.drawable.ic_skin_3d)).into(leftImage);
                        } else if (item.isAnimation || item.isDiy) {
                            leftImage.setImageResource(R.drawable.ic_skin_rotate_anim);
                        }
                        break;
                }
            }
        };

        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        // The switcher wraps the refresh layout and swaps it for a loading, empty or retry view as
        // each request moves along.
        loadRetryHelper = LoadingAndRetryManager.create(refreshLayout, new LoadingAndRetryCallback() {
            @Override
            public void onLoadingViewCreated(View view) {
                super.onLoadingViewCreated(view);
                // The loading indicator is shrunk to a 25dp square, centered horizontally and 10dp
                // from the top.
                int margin = DensityUtils.dp2px(SkinSearchFragment.this.context, 10.0F);
                int sz = DensityUtils.dp2px(SkinSearchFragment.this.context, 25.0F);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.width = params.height = sz;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.topMargin = margin;
            }

            @Override
            public void onEmptyViewCreated(View view) {
                super.onEmptyViewCreated(view);
                // The empty view reuses the footer layout with the "empty" tip. Unlike the list
                // footer it is made visible at once, with the search label filled in.
                View groupView = createFooter(view, getString(R.string.skin_empty_content_label));
                TextView tv_search = (TextView) $(view, R.id.tv_search_wallpaper);
                if(TextUtils.isEmpty(keyword)) {
                    keyword = "";
                }
                tv_search.setText(String.format(searchFormat, truncateKeyword(keyword)));
                groupView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetryViewCreated(View view) {
                ImageView img = (ImageView) $(view, R.id.iv_empty);
                TextView tv = (TextView) $(view, R.id.tv_empty);
                Glide.with(getActivity()).load(Integer.valueOf(R.drawable.ic_skin_no_wifi)).into(img);
                tv.setText(getString(R.string.skin_tip_retry));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying runs a fresh INIT load, so the full-screen loading view shows
                        // again.
                        loadData(SkinStoreConstants.RefreshState.INIT, keyword, hasKeyword);
                    }
                });
            }

            @Override
            public int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public int emptyLayoutId() {
                return R.layout.item_skin_search_footer_view;
            }

            @Override
            public int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public int emptyTextResId() {
                return R.id.tv_search_wallpaper;
            }
        });
        // Content is shown first so the list is the base state before the first request's onStart
        // switches to loading.
        loadRetryHelper.showContent();

        // The first load uses the keyword from the arguments; with none, loadData only ends
        // refreshing and the list stays empty.
        loadData(SkinStoreConstants.RefreshState.INIT, keyword, hasKeyword);


        addRecommendAdapter(adapter);
    }

    /**
     * Runs one paged search and updates list, footer, bottom bar and switcher from the result.
     * INIT shows the full loading view, REFRESH reloads page 1 behind the pull-down indicator, and
     * LOADMORE appends the next page.
     */
    public void loadData(final SkinStoreConstants.RefreshState state, String keyword, int hasKeyword) {
        this.hasKeyword = hasKeyword;

        // A new search or refresh re-enables load-more, which a previous short last page may have
        // turned off.
        if (state != SkinStoreConstants.RefreshState.LOADMORE) {
            refreshLayout.setLoadMoreEnable(true);
        }

        if (TextUtils.isEmpty(keyword)) {
            finishRefreshing(state);
            return;
        }

        // A different keyword drops the old results at once, so they do not stay on screen while
        // the new search runs.
        if(!keyword.equals(this.keyword)) {
            if(adapter != null) {
                adapter.clear();
            }
        }


        refreshLayout.setPullDownRefreshEnable(true);
        this.keyword = keyword;

        // Example: after INIT (page 1), two load-mores ask for pages 2 and 3; a REFRESH goes back
        // to 1.
        pageIndex = state == SkinStoreConstants.RefreshState.LOADMORE ? pageIndex + 1 : 1;
        SkinStoreManager.searchSkins(new JsonDataParser<SearchList>() {

            @Override
            public void onStart() {
                super.onStart();
                // Only the first load covers the list with the loading view; refresh and load-more
                // keep the current rows visible.
                if (state == SkinStoreConstants.RefreshState.INIT) {
                    loadRetryHelper.showLoading();
                }
            }

            @Override
            public void onResult(SearchList result) {
                finishRefreshing(state);
                loadRetryHelper.showContent();


                if (result != null && CollectionUtils.isNotEmpty(result.skins)) {
                    List<SkinRecommendList.SkinItem> items = result.skins;
                    for (SkinRecommendList.SkinItem item : items) {
                        // Marks the skin whose id equals usedSkinId, so bindItem shows the "used"
                        // badge on it.
                        if (item.skinId == usedSkinId) {
                            item.isSelected = true;
                        }
                    }

                    List<SkinRecommendFragment.RecommendRow> rows = toPairs(items);
                    if (state != SkinStoreConstants.RefreshState.LOADMORE) {
                        // A non-paging load replaces the rows and a load-more appends. Each call
                        // pairs only its own page, so an odd page leaves a half-empty row in the
                        // middle of the list.
                        adapter.replaceAll(rows);
                    } else {
                        adapter.addAll(rows);
                    }
                    // A page shorter than the page size of 10 is taken as the last one: load-more
                    // is turned off and the wallpaper offer appears.
                    if (CollectionUtils.size(items) < 10) {
                        refreshLayout.setLoadMoreEnable(false);
                        // Without picSearch the offer goes in the list footer. With picSearch it
                        // goes in the bottom bar, and the footer group stays visible but without
                        // its search link.
                        if (!result.picSearch) {
                            showFooter(true);
                            showBottomBar(false);
                        } else {
                            showFooter(false);
                            showBottomBar(true);
                            footerSearchText.setVisibility(View.GONE);
                            footerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showFooter(false);
                        // A full page keeps the footer hidden and shows the bottom bar only when
                        // the result sets picSearch.
                        showBottomBar(result.picSearch);
                    }
                } else {
                    // No hits on the first page or a refresh puts the empty view, with the
                    // formatted search tip, in place of the list and hides footer and bottom bar.
                    if (state != SkinStoreConstants.RefreshState.LOADMORE) {
                        String tips = String.format(searchFormat, truncateKeyword(SkinSearchFragment.this.keyword));
                        loadRetryHelper.showEmpty(tips);
                        showFooter(false);
                        showBottomBar(false);
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b707");
                    } else {
                        refreshLayout.setLoadMoreEnable(false);
                        if (!result.picSearch) {
                            showFooter(true);
                            showBottomBar(false);
                        } else {
                            showFooter(false);
                            showBottomBar(true);
                            footerSearchText.setVisibility(View.GONE);
                            footerView.setVisibility(View.VISIBLE);
                        }
                        showToast(R.string.skin_tip_no_more);
                        // An empty load-more page undoes the page increment, so the next load-more
                        // asks for the same page again.
                        --pageIndex;
                    }
                }
            }

            @Override
            public void onError(AppException e) {
                if (e != null) {
                    // A cancelled request is ignored entirely, with no state change.
                    if (e.type != AppException.ErrorType.CANCEL) {
                        finishRefreshing(state);
                        int resId = e.type == AppException.ErrorType.OFFLINE ? R.string.skin_tip_no_wifi : R.string.skin_tip_retry;
                        showBottomBar(false);
                        // With rows already shown, a failure only shows a toast. With none, the
                        // retry view takes the screen with an offline or generic message.
                        if (adapter != null && adapter.getCount() > 0) {
                            loadRetryHelper.showContent();
                            showToast(resId);
                        } else {
                            loadRetryHelper.showRetry(resId);
                        }
                    }
                }
            }
        }, this.keyword, pageIndex, 10, hasKeyword);
    }

    /**
     * INIT has no indicator of its own to end; its loading view is replaced by showContent or
     * showRetry instead.
     */
    private void finishRefreshing(SkinStoreConstants.RefreshState state) {
        switch (state) {
            case REFRESH:
                refreshLayout.endRefreshing();
                break;
            case LOADMORE:
                refreshLayout.endLoadingMore();
                break;
        }
    }

    /**
     * Builds the fragment through Fragment.instantiate, passing keyword and used-skin id as
     * arguments under "key_word" and "key_used_id".
     */
    public static Fragment newInstance(Activity activity, String keyword, long skinId) {
        Fragment fragment = null;

        String fragmentName = SkinSearchFragment.class.getName();
        Bundle bundle = new Bundle();
        bundle.putString("key_word", keyword);
        bundle.putLong("key_used_id", skinId);
        fragment = Fragment.instantiate(activity, fragmentName, bundle);

        return fragment;
    }

    @Override
    public void onRefresh(BGARefreshLayout refreshLayout) {
        // With nothing listed, there is nothing to refresh: the indicator is just closed after 500
        // ms through refreshRunnable.
        if(adapter != null && adapter.getCount() == 0) {
            this.refreshLayout.postDelayed(refreshRunnable, 500);
        } else {
            loadData(SkinStoreConstants.RefreshState.REFRESH, keyword, hasKeyword);
        }
    }

    @Override
    public boolean onLoadMore(BGARefreshLayout refreshLayout) {
        // Without a keyword it returns false and starts no request; otherwise it starts the next
        // page and returns true.
        if(TextUtils.isEmpty(keyword)) {
            return false;
        }

        loadData(SkinStoreConstants.RefreshState.LOADMORE, keyword, hasKeyword);

        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // Image requests pause only during a fling and resume once the list is idle or dragged by
        // touch.
        if (state == SCROLL_STATE_IDLE || state == SCROLL_STATE_TOUCH_SCROLL) {
            Glide.with(context).resumeRequests();
        } else {
            Glide.with(context).pauseRequests();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onDestroy() {
        if (permissionDialog != null) {
            permissionDialog.closePermissionDialog();
            permissionDialog = null;
        }

        // Removes a refresh end still pending on the layout, so it cannot run after the fragment
        // is destroyed.
        if (refreshRunnable != null) {
            refreshLayout.removeCallbacks(refreshRunnable);
        }

        super.onDestroy();
    }

    /**
     * Groups items two per row in order. Example: five items give rows (1,2), (3,4) and (5, new
     * empty SkinItem); no items give an empty list.
     */
    private List<SkinRecommendFragment.RecommendRow> toPairs(List<SkinRecommendList.SkinItem> items) {
        List<SkinRecommendFragment.RecommendRow> rows = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(items)) {
            List<SkinRecommendList.SkinItem> cache = new ArrayList<>(2);
            SkinRecommendFragment.RecommendRow temp;
            for (SkinRecommendList.SkinItem item : items) {
                cache.add(item);
                if (cache.size() == 2) {
                    temp = new SkinRecommendFragment.RecommendRow(Pair.create(cache.get(0), cache.get(1)));
                    rows.add(temp);
                    cache.clear();
                }
            }

            if (cache.size() == 1) {
                temp = new SkinRecommendFragment.RecommendRow(Pair.create(cache.get(0), new SkinRecommendList.SkinItem()));
                rows.add(temp);
                cache.clear();
            }
        }
        return rows;
    }

    /**
     * True only once the adapter exists and holds at least one row.
     */
    public boolean hasItems() {
        return adapter != null && adapter.getCount() > 0;
    }
}
