/*
 * Shows a list of skins that the user's friends are using, and lets the user apply a skin, share
 * it, open its detail page, invite friends through QQ and switch a friend-privacy setting. The
 * first items come from the fragment arguments, and later pages arrive through load-more and
 * loadData. Applying a skin either switches to an already saved skin in an HttpAsyncTask, or
 * fetches its detail and hands a download to SkinManager, which reports back through the handler.
 * The handler, the adapter rows and these callbacks share isDownloading, downloadingPosition and
 * downloadProgress, which drive the per-row progress bar. onAttach must run before the rest,
 * because it binds the host activity's SkinSwitchCallback, which most paths use.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SkinSaveResult;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;
import com.tencent.qqpinyin.skinstore.bean.SkinList;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.skinstore.manager.SkinRequests;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.view.CropCircleBorderTransformation;
import com.tencent.qqpinyin.skinstore.view.RoundedCornersTransformation;
import com.tencent.qqpinyin.util.DrawableUtil;
import com.tencent.qqpinyin.skinstore.widge.refreshlayout.BGARefreshLayout;
import com.tencent.qqpinyin.util.ShareHelper;
import com.tencent.qqpinyin.util.DebounceChecker;
import com.tencent.qqpinyin.util.ColorUtil;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

/**
 * One class handles clicks on its own controls and share buttons, scroll events from the skin
 * ListView, and the refresh/load-more callbacks of the BGARefreshLayout.
 */
@SuppressLint({"HandlerLeak"})
public class SkinFriendLookingFragment extends BaseSkinSwitchFragment implements View.OnClickListener, AbsListView.OnScrollListener, BGARefreshLayout.RefreshDelegate {
    BGARefreshLayout refreshLayout;
    ListView listView;
    QuickAdapter<SkinRecommendList.SkinItem> adapter;
    // Taken from the "list" argument in onCreate and given to the adapter as its first data; later
    // pages are added or replaced through the adapter, not this field.
    private List<SkinRecommendList.SkinItem> skinItems;
    // Wraps refreshLayout and switches it between the content, loading, empty and retry views.
    LoadingAndRetryManager loadAndRetryView;
    BaseSkinSwitchFragment.SkinSwitchCallback switchCallback;
    // Created on the first share tap and reused afterwards; shareView is its content, and its
    // buttons are tagged again on each tap.
    Dialog shareDialog;
    View shareView;
    Handler handler;
    // Guards against starting a second skin switch or download, and blocks sharing, detail pages
    // and refresh while set; the handler, the async task and resetDownloadState clear it.
    boolean isDownloading;
    // Last progress value from updateDownloadProgress, read by convert when it rebinds the row
    // that is downloading.
    int downloadProgress;
    Context appContext;
    SkinManager skinManager;
    SkinDetailBean skinDetailBean;
    // Page number of the last friends-list request; it starts at 1, so the first load-more asks
    // for page 2.
    int page = 1;
    boolean isFirstLoad = false;
    // Adapter position of the row whose skin is being applied, or -1 when no row is.
    int downloadingPosition = -1;
    // Friend count passed to setSkinDetail when the handler gets a download-finished message;
    // useSkin sets it from the tapped item before downloading.
    String friendCount = "1";
    // Working value of the privacy switch; it is written to settings and sent to the server only
    // in closePrivacySetting.
    private boolean privacyOpen;
    private View privacyCloseMask;
    private View privacyLayout;
    private ImageView privacySwitchButton;

    // The host activity must implement SkinSwitchCallback, or the cast below throws
    // ClassCastException; the application context is kept for string and storage lookups that
    // outlive the activity.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.appContext = activity.getApplicationContext();
        this.skinManager = SkinManager.getInstance();
        this.switchCallback = (BaseSkinSwitchFragment.SkinSwitchCallback) activity;
    }

    // Builds the handler that SkinManager.downloadSkin gets in useSkin, and that useSkin's error
    // path posts code 2 to.
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.skinItems = getArguments().getParcelableArrayList("list");
        // Codes -3, -1, 2 and 12 reset the downloading row to progress 0 and clear both the row
        // index and isDownloading. Code 0 shows the host's progress and sets isDownloading. Code 1
        // pushes friendCount and skinDetailBean to the host and notifies the skin change. Code 3
        // forwards arg1 as the row's progress.
        this.handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case -3:
                    case -1:
                    case 2:
                    case 12:
                        SkinFriendLookingFragment.this.updateDownloadProgress(SkinFriendLookingFragment.this.downloadingPosition, 0);
                        SkinFriendLookingFragment.this.downloadingPosition = -1;
                        SkinFriendLookingFragment.this.isDownloading = false;
                        return;
                    case 0:
                        SkinFriendLookingFragment.this.switchCallback.showProgress();
                        SkinFriendLookingFragment.this.isDownloading = true;
                        SkinFriendLookingFragment.this.downloadingPosition = -1;
                        return;
                    // isDownloading is left true here; in this class it is cleared by the failure
                    // codes above, by the local-switch task or by resetDownloadState.
                    case 1:
                        SkinFriendLookingFragment.this.isDownloading = true;
                        SkinFriendLookingFragment.this.switchCallback.setSkinDetail(SkinFriendLookingFragment.this.friendCount, SkinFriendLookingFragment.this.skinDetailBean);
                        SkinManager.getInstance().notifySkinChanged(null, false);
                        SkinFriendLookingFragment.this.downloadingPosition = -1;
                        return;
                    case 3:
                        SkinFriendLookingFragment.this.updateDownloadProgress(SkinFriendLookingFragment.this.downloadingPosition, message.arg1);
                        return;
                    default:
                        return;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_skin_friend_looking, viewGroup, false);
    }

    // Wires the refresh layout and the privacy panel controls, then shows the saved privacy state
    // on the switch icon.
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.refreshLayout = (BGARefreshLayout) view.findViewById(R.id.swipeToLoadLayout);
        this.listView = (ListView) view.findViewById(R.id.swipe_target);
        // Pull-down refresh is turned off and load-more is on, so in normal use the delegate only
        // receives onLoadMore.
        this.refreshLayout.setRefreshViewHolder(new com.tencent.qqpinyin.skinstore.widge.refreshlayout.RefreshViewHolder(getActivity(), true));
        this.refreshLayout.setPullDownRefreshEnable(false);
        this.refreshLayout.setLoadMoreEnable(true);
        this.refreshLayout.setDelegate(this);
        view.findViewById(R.id.iv_skin_privacy_setting).setOnClickListener(this);
        view.findViewById(R.id.iv_privacy_close).setOnClickListener(this);
        this.privacyCloseMask = view.findViewById(R.id.v_privacy_close);
        this.privacyCloseMask.setOnClickListener(this);
        this.privacyLayout = view.findViewById(R.id.rl_privacy_setting);
        this.privacySwitchButton = (ImageView) view.findViewById(R.id.iv_privacy_switch_btn);
        this.privacySwitchButton.setOnClickListener(this);
        view.findViewById(R.id.tv_invite_more_friend).setOnClickListener(this);
        // The switch starts from the stored setting; taps only change privacyOpen until the panel
        // is closed.
        this.privacyOpen = SettingsManager.getInstance().isFriendPrivacyOpen();
        this.privacySwitchButton.setImageResource(this.privacyOpen ? R.drawable.btn_open : R.drawable.btn_close);
    }

    // Builds the list adapter and the loading/retry wrapper; no request is sent here, so the list
    // first shows only the argument items.
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Tells loadData's INIT start to show the loading view once.
        this.isFirstLoad = true;
        // Checked once here; the share icon on every row is shown only if at least one of WeChat,
        // QQ or Weibo is installed.
        final boolean canShare = ShareHelper.isWeChatInstalled(getContext()) || ShareHelper.isQQInstalled(getContext()) || ShareHelper.isWeiboInstalled(getContext());
        // Each row shows one skin with its preview, friend avatars, friend count, a use button and
        // a share button; the listeners are built once in init and told apart by the item set as
        // each view's tag.
        this.adapter = new QuickAdapter(getContext(), R.layout.item_friend_using_skin, this.skinItems) {
            private View.OnClickListener shareClickListener;
            private View.OnClickListener useClickListener;
            private View.OnClickListener detailClickListener;
            private Animation rotateAnimation;
            private int imageCornerRadius;
            private int buttonCornerRadius;
            private int buttonStrokeWidth;

            @Override
            protected final void init() {
                super.init();
                // Pixel sizes for the preview corner, the use-button corner and its stroke,
                // converted from dp once per adapter.
                this.imageCornerRadius = DensityUtils.dip2px(this.context, 6.5f);
                this.buttonCornerRadius = DensityUtils.dip2px(this.context, 4.0f);
                this.buttonStrokeWidth = DensityUtils.dip2px(this.context, 1.0f);
                this.rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotate_anim);
                // Share tap: ignored during a download, and shows a toast when offline; otherwise
                // it builds the share dialog on first use and only rebinds it later, so the
                // buttons carry the tapped item.
                this.shareClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (!SkinFriendLookingFragment.this.isDownloading) {
                            Object tag = view.getTag();
                            Activity activity = SkinFriendLookingFragment.this.getActivity();
                            if (!NetworkUtils.isNetworkAvailable(activity)) {
                                SkinFriendLookingFragment.this.showToast(R.string.network_error_toast_text);
                                return;
                            }
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b446");
                            if (SkinFriendLookingFragment.this.shareDialog == null) {
                                SkinFriendLookingFragment.this.shareDialog = new Dialog(SkinFriendLookingFragment.this.getActivity(), R.style.customDialogStyle);
                                ViewGroup viewGroup = (ViewGroup) SkinFriendLookingFragment.this.shareDialog.getWindow().getDecorView();
                                SkinFriendLookingFragment.this.shareView = SkinFriendLookingFragment.this.shareDialog.getLayoutInflater().inflate(R.layout.dialog_emotion_share, viewGroup, false);
                                // bindShareView must run before setContentView so the buttons are
                                // tagged and wired when the dialog first appears.
                                SkinFriendLookingFragment.this.bindShareView(SkinFriendLookingFragment.this.shareView, SkinFriendLookingFragment.this.getActivity(), tag);
                                SkinFriendLookingFragment.this.shareDialog.setContentView(SkinFriendLookingFragment.this.shareView, SkinFriendLookingFragment.this.shareView.getLayoutParams());
                                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                                Window window = SkinFriendLookingFragment.this.shareDialog.getWindow();
                                layoutParams.copyFrom(window.getAttributes());
                                // MATCH_PARENT width and WRAP_CONTENT height make the dialog span
                                // the screen width at its content height.
                                layoutParams.width = -1;
                                layoutParams.height = -2;
                                window.setAttributes(layoutParams);
                                SkinFriendLookingFragment.this.shareDialog.setCanceledOnTouchOutside(true);
                                SkinFriendLookingFragment.this.shareDialog.setCancelable(true);
                            } else {
                                // The dialog is reused, so only the tags change to the newly
                                // tapped item.
                                SkinFriendLookingFragment.this.bindShareView(SkinFriendLookingFragment.this.shareView, SkinFriendLookingFragment.this.getActivity(), tag);
                            }
                            SkinFriendLookingFragment.this.shareDialog.show();
                            SkinFriendLookingFragment.this.switchCallback.markSkipResume();
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b470");
                        }
                    }
                };
                this.useClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Rapid repeated taps are dropped before useSkin, which also refuses while
                        // isDownloading is set.
                        if (!DebounceChecker.isRepeatedCall()) {
                            SkinRecommendList.SkinItem tag = (SkinRecommendList.SkinItem) view.getTag();
                            SkinFriendLookingFragment.this.useSkin(SkinFriendLookingFragment.this.getActivity(), view, tag);
                        }
                    }
                };
                this.detailClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (!DebounceChecker.isRepeatedCall()) {
                            SkinRecommendList.SkinItem tag = (SkinRecommendList.SkinItem) view.getTag();
                            // The detail page opens only for a tagged item and never during a
                            // download; "value_from_friends_using" is passed as the source value.
                            if (tag != null && !SkinFriendLookingFragment.this.isDownloading) {
                                SkinDetailActivity.startAction(SkinFriendLookingFragment.this.getActivity(), "value_from_friends_using", tag.skinId, tag.previewUrl, tag.usedCount);
                            }
                        }
                    }
                };
            }

            // Binds one row. The flag isSelected (this skin equals the host's used skin) picks the
            // text, button style and clickability, and downloadingPosition picks whether the use
            // button or the progress bar is shown.
            @Override
            protected final void convert(AdapterHelper quickViewHolder, Object obj, int position) {
                boolean using;
                String count;
                int countResId;
                SkinRecommendList.SkinItem skinItem = (SkinRecommendList.SkinItem) obj;
                AutoLayoutResolver.applyScaled(quickViewHolder.getConvertView());
                // The row's position is written into the item, so useSkin can later tell which row
                // to update.
                skinItem.position = quickViewHolder.getPosition();
                quickViewHolder.setText(R.id.tv_skin_name, skinItem.skinName);
                RecyclerView recyclerView = (RecyclerView) quickViewHolder.getView(R.id.rlv_friend_icon_list);
                // Orientation 0 is horizontal and not reversed; a new layout manager and avatar
                // adapter are made on every bind.
                recyclerView.setLayoutManager(new LinearLayoutManager(SkinFriendLookingFragment.this.getContext(), 0, false));
                BaseRecyclerAdapter friendAdapter = new BaseRecyclerAdapter() {
                    @Override
                    public final void convert(BaseRecyclerAdapter.CommonViewHolder itemHolder, Object obj, int position) {
                        // Each friend avatar loads from headUrl with a circular border crop, and
                        // uses the default avatar while loading and on error.
                        SkinRecommendList.SkinFriend skinFriend = (SkinRecommendList.SkinFriend) obj;
                        ImageView imageView = (ImageView) itemHolder.findView(R.id.iv_skin_header_view);
                        AutoLayoutResolver.applyScaled(imageView);
                        Picasso.with(SkinFriendLookingFragment.this.getContext()).load(skinFriend.headUrl).placeholder(R.drawable.ic_skin_friend_default_avatar).error(R.drawable.ic_skin_friend_default_avatar).transform(new CropCircleBorderTransformation(SkinFriendLookingFragment.this.getContext())).into(imageView);
                        itemHolder.setOnClickListener(R.id.iv_skin_header_view, new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b552");
                            }
                        });
                    }

                    @Override
                    public final int getLayoutId(int viewType) {
                        return viewType == -1 ? R.layout.item_friend_using_skin_avatar0 : R.layout.item_friend_using_skin_avatar;
                    }

                    // the first avatar uses its own layout
                    @Override
                    public final int getItemViewType(int position) {
                        return position == 0 ? -1 : super.getItemViewType(position);
                    }
                };
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(friendAdapter);
                friendAdapter.setData(skinItem.friends);
                // lastDx keeps the last horizontal delta, so the log fires once when the avatar
                // strip stops (state 0, idle) after a real scroll and not on a plain touch.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    private int lastDx;

                    @Override
                    public final void onScrollStateChanged(RecyclerView view, int newState) {
                        super.onScrollStateChanged(view, newState);
                        if (newState == 0 && this.lastDx != 0) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b553");
                            this.lastDx = 0;
                        }
                    }

                    @Override
                    public final void onScrolled(RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);
                        this.lastDx = dx;
                    }
                });
                // Both branches take usedCount, which processSkinList has set to the friend count;
                // only the string resource differs.
                if (skinItem.isSelected) {
                    using = true;
                    countResId = R.string.skin_friend_using_count_too;
                    count = skinItem.usedCount;
                } else {
                    using = false;
                    countResId = R.string.skin_friend_using_count;
                    count = skinItem.usedCount;
                }
                quickViewHolder.setText(R.id.tv_friend_using_count, SkinFriendLookingFragment.this.getString(countResId, count));
                quickViewHolder.setVisible(R.id.tv_friend_using_same2, using);
                quickViewHolder.setText(R.id.tv_used_skin, SkinFriendLookingFragment.this.getString(using ? R.string.skin_used_label : R.string.skin_unused_label));
                // Fully transparent fill, so the use button is drawn as an outline only: grey when
                // in use, blue otherwise.
                int fillColor = Color.parseColor("#00000000");
                int strokeColor = Color.parseColor(using ? "#d2d2d2" : "#3399ff");
                quickViewHolder.setBackground(R.id.tv_used_skin, DrawableUtil.createRoundRect(fillColor, this.buttonCornerRadius, strokeColor, this.buttonStrokeWidth));
                quickViewHolder.setTag(R.id.tv_used_skin, skinItem);
                // A skin already in use gets no click listener, so tapping its button does
                // nothing.
                quickViewHolder.setOnClickListener(R.id.tv_used_skin, using ? null : this.useClickListener);
                quickViewHolder.setTextColor(R.id.tv_used_skin, Color.parseColor(using ? "#a4a5a7" : "#3399ff"));
                quickViewHolder.setVisible(R.id.iv_friend_skin_share, canShare);
                quickViewHolder.setTag(R.id.iv_friend_skin_share, skinItem);
                quickViewHolder.setOnClickListener(R.id.iv_friend_skin_share, this.shareClickListener);
                // Rows with no preview URL show the loading placeholder directly instead of
                // starting a request; requests are tagged with the application context so
                // onScrollStateChanged can pause and resume them.
                if (!TextUtils.isEmpty(skinItem.previewUrl)) {
                    quickViewHolder.setImageRequest(R.id.iv_skin_img, Picasso.with(this.context).load(skinItem.previewUrl).placeholder(R.drawable.picture_loading_round).error(R.drawable.picture_loading_round).config(Bitmap.Config.RGB_565).tag(this.context.getApplicationContext()).transform(new RoundedCornersTransformation(this.imageCornerRadius)));
                } else {
                    quickViewHolder.setImageResource(R.id.iv_skin_img, R.drawable.picture_loading_round);
                }
                quickViewHolder.setTag(R.id.iv_skin_img, skinItem);
                quickViewHolder.setOnClickListener(R.id.iv_skin_img, this.detailClickListener);
                // isAnimation is reset to false on every bind, before the effect flags below are
                // read.
                skinItem.isAnimation = false;
                ImageView animationView = (ImageView) quickViewHolder.getView(R.id.iv_skin_animation);
                quickViewHolder.setVisible(R.id.ll_skin_special_effects, skinItem.isSound || skinItem.isAnimation || skinItem.is3d);
                quickViewHolder.setVisible(R.id.iv_skin_music, skinItem.isSound);
                quickViewHolder.setVisible(R.id.iv_skin_animation, skinItem.isAnimation || skinItem.is3d);
                // The spacer between the music and animation icons is shown only when both icons
                // are.
                quickViewHolder.setVisible(R.id.v_skin_middle, skinItem.isSound && (skinItem.isAnimation || skinItem.is3d));
                // Rows are recycled, so an animation left over from another skin is cleared before
                // any new one is set.
                animationView.clearAnimation();
                if (skinItem.isSound) {
                    quickViewHolder.setImageRequest(R.id.iv_skin_music, Picasso.with(this.context).load(R.drawable.ic_skin_music).config(Bitmap.Config.RGB_565).tag(this.context.getApplicationContext()));
                }
                if (skinItem.isAnimation || skinItem.is3d) {
                    quickViewHolder.setImageRequest(R.id.iv_skin_animation, Picasso.with(this.context).load(R.drawable.ic_skin_animation).config(Bitmap.Config.RGB_565).tag(this.context.getApplicationContext()));
                    if (!skinItem.is3d && skinItem.isAnimation) {
                        animationView.setAnimation(this.rotateAnimation);
                    }
                }
                // The normal button state is shown unless this row is the one downloading and its
                // skin is not already in use; for example, downloadingPosition 4 shows the
                // progress bar on row 4 only.
                if (SkinFriendLookingFragment.this.downloadingPosition != quickViewHolder.getPosition() || using) {
                    quickViewHolder.setVisible(R.id.tv_used_skin, true);
                    quickViewHolder.setVisible(R.id.pb_skin_detail, false);
                    quickViewHolder.setVisible(R.id.tv_pb_skin_progress, false);
                    return;
                }
                quickViewHolder.setVisible(R.id.tv_used_skin, false);
                quickViewHolder.setVisible(R.id.pb_skin_detail, true);
                quickViewHolder.setVisible(R.id.tv_pb_skin_progress, true);
                ((ProgressBar) quickViewHolder.getView(R.id.pb_skin_detail)).setProgress(SkinFriendLookingFragment.this.downloadProgress);
            }
        };
        // The fragment's onScrollStateChanged pauses and resumes the row image loads.
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(this);
        // The loading dot is reused as the load indicator and a footer layout as the retry view,
        // with tv_empty as the text id for the empty state.
        this.loadAndRetryView = LoadingAndRetryManager.create(this.refreshLayout, new LoadingAndRetryCallback() {
            @Override
            public final int retryLayoutId() {
                return R.layout.item_skin_search_footer_view;
            }

            @Override
            public final void onEmptyViewCreated(View view) {
                super.onEmptyViewCreated(view);
            }

            @Override
            public final int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public final void onRetryViewCreated(View view) {
                // The retry view shows a no-network image and the retry text.
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_empty);
                TextView textView = (TextView) view.findViewById(R.id.tv_empty);
                Picasso.with(SkinFriendLookingFragment.this.getActivity()).load(R.drawable.ic_skin_no_wifi).into(imageView);
                textView.setText(SkinFriendLookingFragment.this.getString(R.string.skin_tip_retry));
                // swallow clicks on the retry view
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                    }
                });
            }

            @Override
            public final int emptyTextResId() {
                return R.id.tv_empty;
            }

            // The loading dot is a 25dp square, centred horizontally (gravity 1) and placed 10dp
            // from the top.
            @Override
            public final void onLoadingViewCreated(View view) {
                super.onLoadingViewCreated(view);
                int topMargin = DensityUtils.dip2px(SkinFriendLookingFragment.this.getContext(), 10.0f);
                int size = DensityUtils.dip2px(SkinFriendLookingFragment.this.getContext(), 25.0f);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = size;
                layoutParams.height = size;
                layoutParams.gravity = 1;
                layoutParams.topMargin = topMargin;
            }
        });
        // Content is shown first, so the argument items are visible without a loading state.
        this.loadAndRetryView.showContent();
        addSkinAdapter(this.adapter);
    }

    // Image requests tagged with the application context are paused while flinging and resumed
    // when idle (0) or during touch scrolling (1), which keeps the list smooth.
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == 0 || scrollState == 1) {
            Picasso.with(getContext()).resumeTag(getContext().getApplicationContext());
        } else {
            Picasso.with(getContext()).pauseTag(getContext().getApplicationContext());
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // An open privacy panel is closed first so its pending state is saved and sent before the
    // fragment goes away.
    @Override
    public void onDestroy() {
        if (this.privacyLayout.getVisibility() == 0) {
            closePrivacySetting();
        }
        super.onDestroy();
        // Cancels any pending skin-detail request by its tag, and drops queued handler messages so
        // download messages cannot reach a destroyed fragment.
        RequestManager.getInstance().cancelByTag("http://config.skinstore.example/input/mobile_skin/skin_detail?q=");
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    // Updates the progress views of one row in place without rebinding; rows not on screen are
    // skipped, since convert reads downloadProgress when they are bound again.
    void updateDownloadProgress(int position, int progress) {
        if (this.listView != null && position != -1) {
            this.downloadProgress = progress;
            // Maps the adapter position to a child index; for example, 0 headers, position 5 and
            // first visible position 3 give child 2.
            int index = (this.listView.getHeaderViewsCount() + position) - this.listView.getFirstVisiblePosition();
            int childCount = this.listView.getChildCount();
            if (index >= 0 && index < childCount) {
                View childAt = this.listView.getChildAt(index);
                ProgressBar progressBar = (ProgressBar) childAt.findViewById(R.id.pb_skin_detail);
                TextView progressText = (TextView) childAt.findViewById(R.id.tv_pb_skin_progress);
                TextView usedText = (TextView) childAt.findViewById(R.id.tv_used_skin);
                // At 0 or 100 the row shows its use button again; any other value shows the bar
                // and its text.
                if (progress == 0 || progress == 100) {
                    progressBar.setVisibility(8);
                    progressText.setVisibility(8);
                    usedText.setVisibility(0);
                } else {
                    progressBar.setVisibility(0);
                    progressText.setVisibility(0);
                    usedText.setVisibility(8);
                }
                progressBar.setProgress(progress);
            }
        }
    }

    // Applies a friend's skin. A saved copy is switched to in the background; otherwise the skin
    // detail is fetched and SkinManager downloads the file, reporting through the handler. A null
    // item is ignored, and a second call during a download only shows a toast.
    void useSkin(Activity activity, final View view, final SkinRecommendList.SkinItem item) {
        if (item != null) {
            if (this.isDownloading) {
                showToast(R.string.skin_downloading_click_tips);
            } else {
                // Set before any branch, so a second tap arriving while this call is still running
                // is refused.
                this.isDownloading = true;
                SkinSaveResult localSkin = this.skinManager.getLocalSkin(item.skinId);
                if (localSkin != null) {
                    // already downloaded: switch to it in the background
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b469");
                    // Position and count are captured now because convert rewrites item.position
                    // when rows rebind.
                    final int position = item.position;
                    final String count = item.usedCount;
                    new HttpAsyncTask() {
                        @Override
                        protected final Object doInBackground(Object[] params) {
                            SkinSaveResult skin = ((SkinSaveResult[]) params)[0];
                            // A remoteId of 0 falls back to the local id; for example, remoteId 0
                            // and id 42 switch to 42.
                            long skinId = skin.remoteId == 0L ? skin.id : skin.remoteId;
                            // Returns the skin when the quiet switch succeeds, or null otherwise;
                            // onPostExecute does not look at this result.
                            return SkinFriendLookingFragment.this.skinManager.switchSkinQuiet(skinId) ? skin : null;
                        }

                        @Override
                        protected final void onPostExecute(Object result) {
                            super.onPostExecute(result);
                            SkinManager.getInstance().notifySkinChanged(null, false);
                            // Views and host are touched only while attached; the skin change is
                            // notified and isDownloading is cleared even when detached.
                            if (SkinFriendLookingFragment.this.isAdded()) {
                                // Progress 100 restores the use button on the row marked in
                                // onPreExecute.
                                SkinFriendLookingFragment.this.updateDownloadProgress(SkinFriendLookingFragment.this.downloadingPosition, 100);
                                SkinFriendLookingFragment.this.switchCallback.setSkinDetail(count, SkinFriendLookingFragment.this.skinDetailBean);
                            }
                            SkinFriendLookingFragment.this.isDownloading = false;
                        }

                        @Override
                        protected final void onPreExecute() {
                            super.onPreExecute();
                            SkinFriendLookingFragment.this.switchCallback.showProgress();
                            SkinFriendLookingFragment.this.downloadingPosition = position;
                            SkinFriendLookingFragment.this.isDownloading = true;
                        }

                        @Override
                        protected final void onCancelled() {
                            super.onCancelled();
                            SkinFriendLookingFragment.this.isDownloading = false;
                        }
                    }.execute(new SkinSaveResult[]{localSkin});
                } else if (!NetworkUtils.isNetworkAvailable(activity)) {
                    // Undoes the early flag, because nothing was started.
                    this.isDownloading = false;
                    showToast(R.string.skin_tip_no_wifi);
                } else {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b469");
                    // Stored for the handler's code 1 message once the download finishes.
                    this.friendCount = item.usedCount;
                    final String imageUrl = item.previewUrl;
                    // The detail is fetched first, because its skinId and zipUrl name the target
                    // file and the download source.
                    SkinRequests.loadSkinDetail(new HttpCallback<SkinDetailBean>() {
                        @Override
                        public final void onSuccess(SkinDetailBean bean) {
                            if (SkinFriendLookingFragment.this.isAdded()) {
                                SkinFriendLookingFragment.this.skinDetailBean = bean;
                                String skinId = String.valueOf(bean.skinId);
                                String skinDir;
                                int storageType;
                                // prefer the sd card, fall back to the app's data dir
                                if (StorageUtils.isMounted()) {
                                    // Storage type 2 marks the external path and 3 the app data
                                    // directory; both end in a folder named after the skin id.
                                    skinDir = StorageUtils.getRootPath() + SkinFriendLookingFragment.this.appContext.getString(R.string.sdcard_skin_path) + File.separator + skinId;
                                    storageType = 2;
                                } else {
                                    skinDir = SkinFriendLookingFragment.this.appContext.getApplicationInfo().dataDir + SkinFriendLookingFragment.this.appContext.getString(R.string.skin_file_folder) + File.separator + skinId;
                                    storageType = 3;
                                }
                                FileUtils.createDirectory(skinDir);
                                // For skinId 123 the file is <skinDir>/123.qisx, inside the folder
                                // 123 made just above.
                                String skinFile = skinDir + File.separator + bean.skinId + ".qisx";
                                // Download progress and the result come back to this fragment's
                                // handler as the message codes in onCreate.
                                SkinManager.getInstance().downloadSkin(SkinFriendLookingFragment.this.getActivity(), SkinFriendLookingFragment.this.handler, bean.zipUrl, skinFile, view, storageType, imageUrl, false, bean);
                            }
                        }

                        @Override
                        public final SkinDetailBean processInBackground(SkinDetailBean bean) throws AppException {
                            // A lock of type 2 whose key is already installed is cleared before
                            // the bean reaches onSuccess.
                            if (bean != null && bean.lockInfo != null && bean.lockInfo.type == 2) {
                                if (SkinRequests.isInstalled(bean.lockInfo.skinKey)) {
                                    bean.lockType = 0;
                                    bean.lockInfo = null;
                                }
                            }
                            return super.processInBackground(bean);
                        }

                        @Override
                        public final void onStart() {
                            super.onStart();
                            SkinFriendLookingFragment.this.isDownloading = true;
                            // Marks the tapped row so handler progress messages and convert find
                            // it.
                            SkinFriendLookingFragment.this.downloadingPosition = item.position;
                        }

                        @Override
                        public final void onError(AppException appException) {
                            // Code 2 takes the handler's failure branch, which resets the row and
                            // clears isDownloading.
                            SkinFriendLookingFragment.this.handler.sendEmptyMessage(2);
                        }
                    }, Long.valueOf(item.skinId));
                }
            }
        }
    }

    // Only REFRESH and LOADMORE end an indicator; any other state, such as INIT, does nothing.
    void stopRefreshing(SkinStoreConstants.RefreshState refreshState) {
        switch (refreshState) {
            case REFRESH:
                this.refreshLayout.endRefreshing();
                break;
            case LOADMORE:
                this.refreshLayout.endLoadingMore();
                break;
            default:
                break;
        }
    }

    // During a download no reload is started; the refresh indicator is just stopped after 500 ms.
    @Override
    public final void onRefresh(BGARefreshLayout layout) {
        if (this.isDownloading) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    SkinFriendLookingFragment.this.stopRefreshing(SkinStoreConstants.RefreshState.REFRESH);
                }
            }, 500);
            return;
        }
        loadData(SkinStoreConstants.RefreshState.REFRESH);
    }

    // Loads one page of the friends list. REFRESH and INIT restart at page 1 and enable load-more
    // again; LOADMORE moves to the next page and undoes that step if the page comes back empty.
    private void loadData(final SkinStoreConstants.RefreshState refreshState) {
        if (refreshState != SkinStoreConstants.RefreshState.LOADMORE) {
            this.page = 1;
            this.refreshLayout.setLoadMoreEnable(true);
        } else {
            this.page++;
        }
        SkinRequests.loadFriendsUsingList(new HttpCallback<SkinList>() {
            @Override
            public final void onStart() {
                super.onStart();
                // The full loading view appears only on the first INIT load; isFirstLoad is then
                // cleared so later loads keep the content shown.
                if (refreshState == SkinStoreConstants.RefreshState.INIT && SkinFriendLookingFragment.this.isFirstLoad) {
                    SkinFriendLookingFragment.this.loadAndRetryView.showLoading();
                    SkinFriendLookingFragment.this.isFirstLoad = false;
                }
            }

            @Override
            public final void onSuccess(SkinList skinList) {
                // The indicator is stopped and content shown before checking the result, so both
                // happen even for an empty page.
                SkinFriendLookingFragment.this.stopRefreshing(refreshState);
                SkinFriendLookingFragment.this.loadAndRetryView.showContent();
                // processInBackground has already dropped skins with no friends, so an empty list
                // may still have a total above 0; then nothing changes and load-more stays
                // enabled.
                if (skinList == null || !ListUtils.isNotEmpty(skinList.skins)) {
                    if (skinList != null && skinList.total > 0) {
                        return;
                    }
                    // An empty first load shows the empty view and keeps page at 1.
                    if (refreshState == SkinStoreConstants.RefreshState.INIT) {
                        SkinFriendLookingFragment.this.page = 1;
                        SkinFriendLookingFragment.this.loadAndRetryView.showEmpty(SkinFriendLookingFragment.this.getString(R.string.skin_tip_empty));
                        return;
                    }
                    // The "no more" toast shows only when at least 10 items are listed; either way
                    // load-more is then disabled and page goes back, for example from 3 to 2.
                    if (SkinFriendLookingFragment.this.adapter.getCount() >= 10 && refreshState == SkinStoreConstants.RefreshState.LOADMORE) {
                        SkinFriendLookingFragment.this.showToast(R.string.skin_tip_no_more);
                    }
                    SkinFriendLookingFragment.this.refreshLayout.setLoadMoreEnable(false);
                    SkinFriendLookingFragment.this.page--;
                } else {
                    List<SkinRecommendList.SkinItem> list = skinList.skins;
                    for (SkinRecommendList.SkinItem next : list) {
                        // isSelected compares each skin id with the host's current skin, which
                        // drives the row style and the share text.
                        next.isSelected = next.skinId == SkinFriendLookingFragment.this.switchCallback.getUsedSkinId();
                        if (next.isSelected) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b468");
                        }
                    }
                    // Refresh replaces the data and scrolls to the top after the list has laid out
                    // the new rows.
                    if (refreshState != SkinStoreConstants.RefreshState.LOADMORE) {
                        SkinFriendLookingFragment.this.adapter.replaceAll(list);
                        SkinFriendLookingFragment.this.listView.post(new Runnable() {
                            @Override
                            public final void run() {
                                SkinFriendLookingFragment.this.listView.setSelection(0);
                            }
                        });
                        return;
                    }
                    // On load-more the existing items are rechecked too, since the skin in use may
                    // have changed since they loaded.
                    for (SkinRecommendList.SkinItem skinItem : SkinFriendLookingFragment.this.adapter.getData()) {
                        skinItem.isSelected = skinItem.skinId == SkinFriendLookingFragment.this.switchCallback.getUsedSkinId();
                    }
                    SkinFriendLookingFragment.this.adapter.addAll(list);
                }
            }

            // records the largest friend count, then replaces each count with the number of friends and drops skins without any
            private SkinList processSkinList(SkinList skinList) throws AppException {
                // Parse failures count as 0; for example, usedCount values "5", "x" and "12" with
                // a stored maximum of 8 save 12.
                if (skinList != null && ListUtils.isNotEmpty(skinList.skins)) {
                    int maxCount = SettingsManager.getInstance().getFriendUsingFriendMaxCount();
                    for (SkinRecommendList.SkinItem next : skinList.skins) {
                        int count = 0;
                        try {
                            count = Integer.parseInt(next.usedCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        maxCount = Math.max(count, maxCount);
                    }
                    SettingsManager.getInstance().setFriendUsingFriendMaxCount(maxCount);
                    SettingsManager.getInstance().hasPendingWrites(16);
                    // The iterator's remove is used so skins can be dropped safely while looping.
                    Iterator<SkinRecommendList.SkinItem> it = skinList.skins.iterator();
                    while (it.hasNext()) {
                        SkinRecommendList.SkinItem next = it.next();
                        int friendSize = ListUtils.size(next.friends);
                        // From here on usedCount holds the friend count, which the row text and
                        // share text show.
                        next.usedCount = String.valueOf(friendSize);
                        if (friendSize == 0) {
                            it.remove();
                        }
                    }
                }
                return super.processInBackground(skinList);
            }

            @Override
            public final SkinList processInBackground(SkinList obj) throws AppException {
                return processSkinList(obj);
            }

            @Override
            public final void onError(AppException appException) {
                // Cancelled requests and a detached fragment are ignored; otherwise the page step
                // is undone and the indicator stopped.
                if (appException.type != AppException.ErrorType.CANCEL && SkinFriendLookingFragment.this.isAdded()) {
                    SkinFriendLookingFragment.this.page--;
                    SkinFriendLookingFragment.this.stopRefreshing(refreshState);
                    if (appException != null) {
                        try {
                            // For status 90001 the activity finishes with RESULT_OK (-1) instead
                            // of showing an error.
                            if (90001 == appException.statusCode) {
                                SkinFriendLookingFragment.this.getActivity().setResult(-1);
                                SkinFriendLookingFragment.this.getActivity().finish();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Offline errors show the no-network text, and all others the retry text.
                    int messageResId = appException.type == AppException.ErrorType.OFFLINE ? R.string.skin_tip_no_wifi : R.string.skin_tip_retry;
                    // With no rows the whole area turns into the retry view; with rows the list
                    // stays and a toast shows the message.
                    if (SkinFriendLookingFragment.this.adapter == null || SkinFriendLookingFragment.this.adapter.getCount() <= 0) {
                        SkinFriendLookingFragment.this.loadAndRetryView.showRetry(messageResId);
                    } else {
                        SkinFriendLookingFragment.this.loadAndRetryView.showContent();
                        SkinFriendLookingFragment.this.showToast(messageResId);
                    }
                }
            }
        }, this.page);
    }

    // Returning true tells the refresh layout a load has started; loadData ends it through
    // stopRefreshing.
    @Override
    public final boolean onLoadMore(BGARefreshLayout layout) {
        loadData(SkinStoreConstants.RefreshState.LOADMORE);
        return true;
    }

    // Tags every share button with the tapped item so onClick can pass it to shareSkin, and routes
    // the clicks to this fragment; it runs on every share tap because the dialog is reused.
    final void bindShareView(View view, Activity activity, Object obj) {
        TextView weixinView = (TextView) view.findViewById(R.id.tv_share_weixin);
        TextView friendsView = (TextView) view.findViewById(R.id.tv_share_friends);
        TextView weiboView = (TextView) view.findViewById(R.id.tv_share_weibo);
        TextView qqView = (TextView) view.findViewById(R.id.tv_share_qq);
        TextView qzoneView = (TextView) view.findViewById(R.id.tv_share_qqzone);
        TextView closeView = (TextView) view.findViewById(R.id.tv_share_close);
        weixinView.setTag(obj);
        friendsView.setTag(obj);
        weiboView.setTag(obj);
        qqView.setTag(obj);
        qzoneView.setTag(obj);
        weixinView.setOnClickListener(this);
        friendsView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qzoneView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // The close glyph needs the "QSIcon" font, which is loaded with this activity when not
        // already cached.
        Typeface typeface = TypefaceManager.getTypeface("QSIcon");
        closeView.setTypeface(typeface == null ? TypefaceManager.loadTypeface("QSIcon", activity) : typeface);
        closeView.setText(SkinStoreConstants.DefaultLabels.CLOSE_ICON);
        closeView.setTextColor(ColorBlendUtils.createColorStateList(Color.parseColor("#ff494f5b"), Color.parseColor("#7f494f5b")));
        // Buttons for apps that are not installed are hidden; WeChat covers both chat and moments,
        // and QQ covers both QQ and Qzone.
        if (!ShareHelper.isWeiboInstalled(activity)) {
            weiboView.setVisibility(8);
        }
        if (!ShareHelper.isWeChatInstalled(activity)) {
            weixinView.setVisibility(8);
            friendsView.setVisibility(8);
        }
        if (!ShareHelper.isQQInstalled(activity)) {
            qqView.setVisibility(8);
            qzoneView.setVisibility(8);
        }
    }

    // Privacy taps change the panel and switch, the invite tap shares through QQ, and the
    // share-dialog buttons map to platform codes 1 to 5 for shareSkin.
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        switch (view.getId()) {
            case R.id.iv_privacy_close:
            case R.id.v_privacy_close:
                if (this.privacyLayout.getVisibility() == 0) {
                    closePrivacySetting();
                    return;
                }
                return;
            // Only the local flag and icon change here; closePrivacySetting saves the value and
            // sends it.
            case R.id.iv_privacy_switch_btn:
                if (this.privacyOpen) {
                    this.privacyOpen = false;
                    this.privacySwitchButton.setImageResource(R.drawable.btn_close);
                } else {
                    this.privacyOpen = true;
                    this.privacySwitchButton.setImageResource(R.drawable.btn_open);
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b551");
                return;
            case R.id.iv_skin_privacy_setting:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b550");
                // The settings icon opens the panel and mask when hidden and otherwise closes
                // them, saving the value.
                if (this.privacyLayout.getVisibility() == 8) {
                    this.privacyLayout.setVisibility(0);
                    this.privacyCloseMask.setVisibility(0);
                    return;
                }
                closePrivacySetting();
                return;
            case R.id.tv_invite_more_friend:
                // While the privacy panel is open, the invite tap only closes it.
                if (this.privacyLayout.getVisibility() == 0) {
                    closePrivacySetting();
                    return;
                } else if (ShareHelper.isQQInstalled(this.appContext)) {
                    try {
                        String string = getResources().getString(R.string.skin_share_app_name);
                        Bundle bundle = new Bundle();
                        bundle.putInt("req_type", 1);
                        bundle.putString("title", getResources().getString(R.string.skin_friend_share_title));
                        bundle.putString("summary", getResources().getString(R.string.skin_friend_share_content));
                        bundle.putString("targetUrl", getResources().getString(R.string.skin_friend_share_url));
                        bundle.putString("imageUrl", getResources().getString(R.string.skin_friend_image_url));
                        bundle.putString("appName", string);
                        ShareHelper.shareToQQ(getActivity(), bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(R.string.skin_install_qq_tips);
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b549");
                return;
            case R.id.tv_share_close:
                this.shareDialog.dismiss();
                return;
            // Each share button shares the tagged item, closes the dialog and calls markSkipResume
            // on the host.
            case R.id.tv_share_friends:
                shareSkin(tag, 3);
                this.shareDialog.dismiss();
                this.switchCallback.markSkipResume();
                return;
            case R.id.tv_share_qq:
                shareSkin(tag, 4);
                this.shareDialog.dismiss();
                this.switchCallback.markSkipResume();
                return;
            case R.id.tv_share_qqzone:
                shareSkin(tag, 5);
                this.shareDialog.dismiss();
                this.switchCallback.markSkipResume();
                return;
            case R.id.tv_share_weibo:
                shareSkin(tag, 1);
                this.shareDialog.dismiss();
                this.switchCallback.markSkipResume();
                return;
            case R.id.tv_share_weixin:
                shareSkin(tag, 2);
                this.shareDialog.dismiss();
                this.switchCallback.markSkipResume();
                return;
            default:
                return;
        }
    }

    // Hides the panel and its mask, then saves privacyOpen and sends it to the server, so every
    // way of closing the panel applies the switch.
    private void closePrivacySetting() {
        this.privacyLayout.setVisibility(8);
        this.privacyCloseMask.setVisibility(8);
        SettingsManager.getInstance().setFriendPrivacyOpen(this.privacyOpen);
        SkinRequests.blockFriends(this.privacyOpen);
    }

    // Shares a skin to platform 1 Weibo, 2 WeChat chat, 3 WeChat moments, 4 QQ or 5 Qzone;
    // anything that is not a SkinItem is ignored, and an unknown code only logs and records the
    // stat.
    private void shareSkin(Object obj, int platform) {
        if (obj != null && (obj instanceof SkinRecommendList.SkinItem)) {
            SkinRecommendList.SkinItem skinItem = (SkinRecommendList.SkinItem) obj;
            SkinShareHelper.SkinShareInfo shareInfo = new SkinShareHelper.SkinShareInfo(skinItem.skinName, String.valueOf(skinItem.skinId), skinItem.previewUrl, skinItem.isSound);
            // Title and content use the "using" or "unused" strings by isSelected, filled with the
            // friend count and skin name.
            shareInfo.shareTitle = this.appContext.getResources().getString(skinItem.isSelected ? R.string.friend_using_share_title : R.string.friend_unused_share_title, skinItem.usedCount, skinItem.skinName);
            shareInfo.friendsSkin = true;
            shareInfo.useCustomTitle = true;
            String string = this.appContext.getResources().getString(skinItem.isSelected ? R.string.friend_using_share_content : R.string.friend_unused_share_content, skinItem.usedCount, skinItem.skinName);
            // Weibo gets its own text in shareText; the other platforms use the shared content
            // string in shareContent.
            switch (platform) {
                case 1:
                    shareInfo.shareText = this.appContext.getResources().getString(skinItem.isSelected ? R.string.friend_using_weibo_content : R.string.friend_unused_weibo_content, skinItem.usedCount, skinItem.skinName);
                    SkinShareHelper.shareToWeibo(getActivity(), shareInfo);
                    break;
                case 2:
                    shareInfo.shareContent = string;
                    SkinShareHelper.shareToWeChatSession(getActivity(), shareInfo);
                    break;
                case 3:
                    shareInfo.shareContent = string;
                    SkinShareHelper.shareToWeChatTimeline(getActivity(), shareInfo);
                    break;
                case 4:
                    shareInfo.shareContent = string;
                    SkinShareHelper.shareToQq(getActivity(), shareInfo);
                    break;
                case 5:
                    shareInfo.shareContent = string;
                    SkinShareHelper.shareToQzone(getActivity(), shareInfo);
                    break;
                default:
                    break;
            }
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b471");
            SkinShareHelper.recordShareStat(this.appContext, shareInfo, platform);
        }
    }

    // Lets the host clear the download guard, which the handler's success code 1 leaves set.
    public final void resetDownloadState() {
        this.isDownloading = false;
    }
}
