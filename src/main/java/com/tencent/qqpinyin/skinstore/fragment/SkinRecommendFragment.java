/*
 * Builds the recommend tab of the skin store: a list whose header holds an auto-scrolling ad
 * carousel and a horizontal strip of recommended DIY skins, whose body shows each skin group as a
 * title row followed by rows of two skins, and whose footer links to other store pages. setChecked
 * starts three network loads (ads, grouped recommendations, DIY skins). Their callbacks fill the
 * adapters, show or hide header parts and set dataLoaded, which isChecked and onRefresh read.
 * Lifecycle, visibility and scroll hooks start or stop the carousel, and a network-restored event
 * reloads when the empty view is showing.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.common.api.utils.ContextUtils;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.event.EnabledEvent;
import com.tencent.qqpinyin.expression.ApkInstaller;
import com.tencent.qqpinyin.expression.ExpManager;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.urihandler.UriHandler;
import com.tencent.qqpinyin.urihandler.UriHandlerFactory;
import com.tencent.qqpinyin.settings.AppProcessLauncher;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYOriginalActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinListActivity;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.MultiItemTypeSupport;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.SkinAdList;
import com.tencent.qqpinyin.skinstore.bean.SkinList;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList;
import com.tencent.qqpinyin.skinstore.bean.SkinUpdateInfo;
import com.tencent.qqpinyin.skinstore.fragment.callback.CheckableView;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStorePrefs;
import com.tencent.qqpinyin.skinstore.callback.SkinStoreNavigator;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.horizontal.AbsHListView;
import com.tencent.qqpinyin.skinstore.widge.horizontal.HListView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout.SwipeRefreshListener;
import com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout.SwipeToLoadLayout;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;
import com.tencent.qqpinyin.widget.flowview.AutoFlowable;
import com.tencent.qqpinyin.widget.flowview.CircleFlowIndicator;
import com.tencent.qqpinyin.widget.flowview.ViewFlow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 皮肤商店 推荐页面
 */
public class SkinRecommendFragment extends BaseSkinSwitchFragment implements View.OnClickListener, CheckableView, SwipeRefreshListener, AutoFlowable {

    /**
     * Host activity, captured in onActivityCreated; used to build the ad adapter, launch skin list
     * and browser activities, and send the skin update broadcast.
     */
    private Context activityContext;
    /**
     * Application context captured in onAttach(Context); used for prefs, package checks, storage
     * checks and downloads, so this work does not hold the activity.
     */
    private Context appContext3;

    /**
     * Host activity cast in onAttach(Activity); every click handler returns early while its
     * isShowBaseModeWarmTip reports true.
     */
    private HomeListener homeCallback;
    /**
     * Parent fragment, supplying the used skin id for the DIY strip and the navigation behind the
     * footer links; may be null, so each use is null-checked.
     */
    private SkinStoreNavigator skinStoreCallback;
    /**
     * Ad carousel in the list header; handleAdList gives it an adapter, and the auto-flow methods
     * start and stop it.
     */
    private ViewFlow viewFlow;
    /**
     * Dot indicator under the carousel; starts hidden and is shown only when more than one ad is
     * loaded.
     */
    private CircleFlowIndicator flowIndicator;
    /**
     * Wraps swipeLayout and switches it between loading, empty and content views; retryIfEmpty
     * reads its empty view to decide whether to reload.
     */
    private LoadingAndRetryManager loadRetryView;
    private SwipeToLoadLayout swipeLayout;
    private ListView listView;

    /**
     * Created on the first onRefresh after data has loaded and then reused, so onDestroy can
     * cancel the single pending post with removeCallbacks.
     */
    private Runnable refreshTask;
    /**
     * Set to true once any of the three loads delivers data; nothing here sets it back to false.
     * isChecked returns it, and onRefresh uses it to choose a light refresh over a full reload.
     */
    private boolean dataLoaded;
    /**
     * The same header container as the one scaled in onViewCreated; hidden when ads are empty or
     * fail, and onRefresh reloads ads only while it is hidden.
     */
    private View adContainer;
    private View headerView;
    private View footerView;
    /**
     * Last visible list position at the most recent idle scroll; a value above 3 keeps the
     * carousel stopped, both on scroll and in onResumeAutoFlow.
     */
    private int visibleLastPosition;

    /**
     * Scaled corner radius for the rounded border drawn on DIY strip thumbnails.
     */
    private int cornerRadius;

    private QuickAdapter<RecommendRow> recommendAdapter;
    private RequestPermissionDialog permissionDialog;
    private WaitingDialog loadingDialog;

    private View diyContainer;
    private QuickAdapter<SkinRecommendList.SkinItem> diyAdapter;
    /**
     * One listener shared by every DIY strip image; it reads the item from the image's tag, so
     * each bind must set the tag before the listener can act.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Last type 4 ad clicked, kept so that a granted storage permission with request code 222 can
     * resume its download.
     */
    private SkinAdList.SkinAd pendingAd;
    /**
     * First visible position plus visible count from onScroll; reportVisibleItems also overwrites
     * it with first plus last visible position.
     */
    private int lastVisibleSum;
    /**
     * Largest lastVisibleSum already saved as a show count; a new count is saved only when the
     * user scrolls further than this.
     */
    private int lastScrollPosition;
    /**
     * Ensures the end-of-strip event is logged at most once per fragment instance.
     */
    private boolean endReported;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement HomeListener.
        this.homeCallback = (HomeListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext3 = context.getApplicationContext();
        // getParentFragment returns null when this fragment is not nested, which leaves
        // skinStoreCallback null; a parent of another type makes the cast throw.
        this.skinStoreCallback = (SkinStoreNavigator) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout provides the swipe_target list and the swipeToLoadLayout wrapper that
        // onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_skin_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header and footer are inflated against the list but not attached here; onActivityCreated
        // attaches them before the adapter is set.
        listView = $(view, R.id.swipe_target);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Folded devices get a separate header layout; both must contain every id looked up in
        // initHeader and initDiyList.
        headerView = inflater.inflate(
                FoldDeviceDetector.isFolded(getContext()) ? R.layout.layout_skin_original_diy_fold :  R.layout.layout_skin_original_diy, 
                listView, 
                false);
        final View fl = $(headerView, R.id.fl_skin_recommend_header_container);
        final View rl = $(headerView, R.id.rl_skin_original_diy);
        // Both header blocks are rescaled to the screen before any child is measured.
        AutoLayoutResolver.applyScaled(fl);
        AutoLayoutResolver.applyScaled(rl);
        footerView = inflater.inflate(R.layout.layout_skin_recommend_footer_view, listView, false);
        // Looked up by the same id as fl above, so adContainer is that container view.
        adContainer = $(headerView, R.id.fl_skin_recommend_header_container);
        swipeLayout = $(view, R.id.swipeToLoadLayout);
        initHeader();
        bindFooterListeners();
    }

    /**
     * Sets up the carousel, the DIY strip heading with its "more" link, and the DIY strip itself;
     * runs once per view creation.
     */
    private void initHeader() {
        viewFlow = $(headerView, R.id.exp_online_list_viewflow);
        viewFlow.setTag("view_flow_1");
        flowIndicator = $(headerView, R.id.exp_online_list_viewflowindic);
        // Starts hidden; handleAdList makes it visible only when there are two or more ads.
        flowIndicator.setVisibility(View.GONE);
        
        // 自制皮肤
        diyContainer = $(headerView, R.id.rl_skin_original_diy);
        TextView moreDiys = $(headerView, R.id.tv_skin_diy_original_more);
        // Pressed state uses the same grey at alpha 0x7F, so the link text and its arrow fade
        // together while pressed.
        ColorStateList tintList = ColorBlendUtils.createPressedColorStateList(0xFF969CA6, 0x7F969CA6);
        Drawable drawableTintList = BitmapHelper.createTintListDrawableFromResource(appContext3, R.drawable.ic_skin_more_arrow, tintList);
        moreDiys.setTextColor(tintList);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(moreDiys, null, null, drawableTintList, null);
        // Handled by onClick, which opens the original DIY list for this id.
        moreDiys.setOnClickListener(this);
        initDiyList();
    }
    
    /**
     * Configures the horizontal DIY strip: an end-of-scroll event, the shared click listener, a
     * two-type adapter and transparent spacing between items.
     */
    private void initDiyList() {
        HListView rv = $(headerView, R.id.rv_skin_diy_original);
        rv.setOnScrollListener(new AbsHListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsHListView view, int scrollState) {
                // State 0 is idle; the event fires when scrolling stops with the adapter's last
                // item visible, for example item 10 of an 11-item strip.
                if (scrollState == 0
                        && view != null && view.getAdapter() != null) {
                    if (view.getChildCount() > 0 && view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                        if (!endReported) {
                            com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b703");
                            endReported = true;
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        cornerRadius = AutoLayoutResolver.scaleHeight(10.0F);
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the host shows its base-mode warm tip.
                if (homeCallback != null && homeCallback.isShowBaseModeWarmTip()) return;
                SkinRecommendList.SkinItem item = (SkinRecommendList.SkinItem) v.getTag(R.id.iv_skin_img);
                if (item != null) {
                    // Id -1 marks the add entry appended at the end of the strip in setChecked's
                    // DIY callback; it opens the DIY editor instead of a detail page.
                    if (item.skinId == -1) {
                        openDiyActivity();
                    } else {
                        SkinDetailActivity.startAction(getActivity(), "", item.skinId, item.previewUrl);
                    }
                }
            }
        };
        int frameSpace = AutoLayoutResolver.scaleHeight(10.0F);
        int bottomSpace = AutoLayoutResolver.scaleHeight(10.0F);
        // Eight values as four x/y pairs: pairs two and four get the scaled radius, and pairs one
        // and three stay square.
        float[] f = {
                0, 0, frameSpace, frameSpace,
                0, 0, bottomSpace, bottomSpace,
        };
        Drawable usedBg = DrawableFactory.createRoundedRectRadii(0xFF3399FF, f);
        // Maps the -1 add entry to view type 1 with its own layout and every other skin to type 0;
        // getViewTypeCount must stay 2 to cover both.
        MultiItemTypeSupport<SkinRecommendList.SkinItem> multiItemTypeSupport = new MultiItemTypeSupport<SkinRecommendList.SkinItem>() {
            /**
             * @return The layout resource Id to use for the item, for the given viewType.
             */
            @Override
            public int getLayoutId(int viewType, SkinRecommendList.SkinItem skinItem) {
                if (skinItem.skinId == -1) return R.layout.item_skin_diy_original_add;
                return R.layout.item_skin_diy_my_recommend;
            }

            @Override
            public int getItemViewType(int position, SkinRecommendList.SkinItem skinItem) {
                if (skinItem.skinId == -1) return 1;
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        };
        // Adapter for the DIY strip; its data is replaced from the DIY load and re-marked by
        // onSkinActionDone.
        diyAdapter = new QuickAdapter<SkinRecommendList.SkinItem>(appContext3, multiItemTypeSupport) {
            @Override
            protected void convert(AdapterHelper helper, SkinRecommendList.SkinItem item, int position) {
                convertDiyItem(helper, item, position);
            }

            protected void convertDiyItem(AdapterHelper helper, SkinRecommendList.SkinItem item, int position) {
                AutoLayoutResolver.applyScaled(helper.getConvertView());
                if (position == 1) {
                    ImageView ivSkinImg = helper.getView(R.id.iv_skin_img);
                    RequestBuilder<Drawable> drawableGlideRequest = Glide.with(ivSkinImg).load(R.drawable.ic_skin_diy_one_time)
                            .placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .transform(new RoundedBorderTransformation(cornerRadius, 0x33000000, 1.0F))
                            .dontAnimate();
                    drawableGlideRequest.into(ivSkinImg);
                    ivSkinImg.setTag(R.id.iv_skin_img, item);
                    ivSkinImg.setOnClickListener(itemClickListener);
                } else {
                    // The used badge follows isSelected, which markUsedItem sets on load and
                    // onSkinActionDone recomputes after a skin change.
                    helper.setVisible(R.id.tv_skin_used, item.isSelected);
                    DeprecatedViewHelper.setBackground(helper.getView(R.id.tv_skin_used), usedBg);
                    ImageView ivSkinImg = helper.getView(R.id.iv_skin_img);
                    // Without a preview URL the loading placeholder is shown directly instead of
                    // starting a Glide request.
                    if (!TextUtils.isEmpty(item.previewUrl)) {
                        RequestBuilder<Drawable> drawableGlideRequest = Glide.with(ivSkinImg).load(item.previewUrl)
                                .placeholder(R.drawable.picture_loading_round)
                                .error(R.drawable.picture_loading_round)
                                .transform(new RoundedBorderTransformation(cornerRadius, 0x33000000, 1.0F))
                                .dontAnimate();
                        drawableGlideRequest.into(ivSkinImg);
                    } else {
                        ivSkinImg.setImageResource(R.drawable.picture_loading_round);
                    }
                    ivSkinImg.setTag(R.id.iv_skin_img, item);
                    ivSkinImg.setOnClickListener(itemClickListener);
                    ImageView ivSkinMusic = helper.getView(R.id.iv_skin_music);
                    ImageView ivSkinAnimation = helper.getView(R.id.iv_skin_animation);
                    // Animation and DIY flags share one slot, so the count runs 0 to 3; for
                    // example sound plus 3D gives 2, and animation plus DIY alone gives 1.
                    boolean showSpecialEffect = item.isSound || item.isAnimation || item.isDiy || item.is3d;
                    helper.setVisible(R.id.ll_skin_special_effects, showSpecialEffect);
                    int effectCount = 0;
                    if (item.isSound) effectCount++;
                    if (item.isAnimation || item.isDiy) effectCount++;
                    if (item.is3d) effectCount++;
                    helper.setVisible(R.id.iv_skin_music, effectCount > 0);
                    helper.setVisible(R.id.iv_skin_animation, effectCount > 1);
                    // Cleared first because recycled item views may still hold the previous item's
                    // icons.
                    ivSkinMusic.setImageDrawable(null);
                    ivSkinAnimation.setImageDrawable(null);
                    // One effect uses only the first icon; two or three fill both, with sound
                    // first, and the full set of three shows the frame animation in the second
                    // icon.
                    switch (effectCount) {
                        case 1:
                            if (item.isSound) {
                                Glide.with(context).load(R.drawable.ic_skin_music).into(ivSkinMusic);
                            } else if (item.is3d) {
                                Glide.with(context).load(R.drawable.ic_skin_3d).into(ivSkinMusic);
                            } else if (item.isAnimation || item.isDiy) {
                                ivSkinMusic.setImageResource(R.drawable.ic_skin_rotate_anim);
                            }
                            break;
                        case 2:
                        case 3:
                            if (item.isSound) {
                                Glide.with(context).load(R.drawable.ic_skin_music).into(ivSkinMusic);
                                if ((item.isAnimation || item.isDiy) && item.is3d) {
                                    // The cast requires the resource to be an animation-list
                                    // drawable; start() must be called or it stays on its first
                                    // frame.
                                    AnimationDrawable frameAnimation = (AnimationDrawable) ContextCompat.getDrawable(appContext3, R.drawable.ic_skin_xiezhen);
                                    ivSkinAnimation.setImageDrawable(frameAnimation);
                                    frameAnimation.start();
                                } else if (item.isAnimation || item.isDiy) {
                                    ivSkinAnimation.setImageResource(R.drawable.ic_skin_rotate_anim);
                                } else if (item.is3d) {
                                    Glide.with(context).load(R.drawable.ic_skin_3d).into(ivSkinAnimation);
                                }
                            } else if ((item.isAnimation || item.isDiy) && item.is3d) {
                                ivSkinMusic.setImageResource(R.drawable.ic_skin_rotate_anim);
                                Glide.with(context).load(R.drawable.ic_skin_3d).into(ivSkinAnimation);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        };
        int spacing = AutoLayoutResolver.scaleHeight(20.0F);
        rv.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // A transparent divider of scaled width gives the strip its item spacing.
        rv.setDividerWidth(spacing);
        rv.setAdapter(diyAdapter);
    }
    /**
     * Returns true only when storage is already usable. Otherwise it returns false and, on API 23
     * and above, asks for permission, or below that shows a toast chosen by request code: 222
     * shows the APK download failure, 224 the chat bubble message, and any other code the DIY
     * failure. Callers act only on true; onRequestPermissionsResult resumes the action after a
     * grant.
     */
    private boolean checkStoragePermission(int requestCode) {
        if (StorageUtil.isStorageAvailable(appContext3)) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission(requestCode);
        } else {
            if (222 == requestCode) {
                showToast(R.string.sdcard_not_exist_apk_download_fail);
            } else if (224 == requestCode) {
                showToast(R.string.chatbubble_sdcard_not_exist);
            } else {
                showToast(R.string.sdcard_not_exist_skin_diy_fail);
            }
        }
        return false;
    }


    /**
     * Logs the event before launching the DIY editor, so every entry path, click or granted
     * permission, is counted once.
     */
    private void openDiyActivity() {
        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b704");
        SkinDIYActivity.startAction(getActivity(), 2);
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE through PermissionManager only on API 23 to 28 and only when
     * it is not yet held; on API 29 and above nothing is requested.
     */
    private void requestStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                boolean hasJuststorage = PermissionUtils.hasPermission(AppContext.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                if (!hasJuststorage) {
                    // Sets a fallback strategy and an activity strategy, each with its own title
                    // and explanation text, then executes the request.
                    PermissionManager.from(AppContext.getAppContext())
                            .request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                            .setFallbackStrategy(new DelegatingStrategy("存储权限申请",
                                    "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                            .setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                            .execute();
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array finishes the host activity and stops here.
        if (grantResults == null || grantResults.length == 0) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        if (permissionDialog == null) {
            return;
        }

        // The denial explanation defaults to the DIY text; only request code 222 switches it to
        // the APK download text.
        int tipContent = R.string.request_permission_deny_storage_explain_skin_diy;
        if (requestCode == 222) {
            tipContent = R.string.request_permission_deny_storage_explain_apk_download;
        }

        // Only the first result is checked; on a grant, code 211 resumes opening the DIY editor
        // and 222 resumes the download of pendingAd.
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            permissionDialog.popupPermissiontoast(true, tipContent);
        } else {
            permissionDialog.popupPermissiontoast(false, tipContent);
            if (requestCode == 211) {
                openDiyActivity();
            } else if (requestCode == 222) {
                downloadExpressionPack(pendingAd);
            }
        }
    }

    /**
     * After a skin change the DIY strip is re-marked on the header's message queue, so the adapter
     * is touched on the UI thread after the current work finishes.
     */
    @Override
    protected void onSkinActionDone(final boolean changed, String skinName) {
        super.onSkinActionDone(changed, skinName);
        if (headerView != null) headerView.post(new Runnable() {
            @Override
            public void run() {
                if (diyAdapter != null && diyAdapter.getCount() > 0) {
                    List<SkinRecommendList.SkinItem> list = diyAdapter.getData();
                    for (SkinRecommendList.SkinItem item : list) {
                        // Recomputed for every item, so the previous skin loses its badge and the
                        // new one gains it.
                        item.isSelected = (item.skinId == usedSkinId);
                    }
                    diyAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Marks the current skin in a freshly loaded DIY list in place and returns the same list. If
     * the id appears more than once only the last match is marked, and no other item is cleared.
     * Without a parent callback the id stays -1; the -1 add entry is appended only after this
     * runs, so it is never marked.
     */
    private List<SkinRecommendList.SkinItem> markUsedItem(List<SkinRecommendList.SkinItem> items) {
        if (CollectionUtils.isNotEmpty(items)) {
            int size = items.size();
            long usedSkinId = -1;
            if (skinStoreCallback != null) usedSkinId = skinStoreCallback.getSkinUsedId();
            int index = -1;
            for (int j = 0; j < size; j++) {
                if (items.get(j).skinId == usedSkinId) {
                    index = j;
                }
            }
            if (index != -1 && index < size) {
                SkinRecommendList.SkinItem skinItem = items.get(index);
                skinItem.isSelected = true;
                items.set(index, skinItem);
            }
        }
        return items;
    }

    /**
     * Footer links go to the category and production pages through the parent callback and do
     * nothing when it is null.
     */
    private void bindFooterListeners() {
        TextView tvExpandMore = $(footerView, R.id.tv_show_more);
        TextView tvCustomSkin = $(footerView, R.id.tv_custom_skin);
        tvExpandMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skinStoreCallback != null) {
                    skinStoreCallback.gotoSkinCategoryPage();
                }
            }
        });

        tvCustomSkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skinStoreCallback != null) {
                    skinStoreCallback.gotoSkinProductionPage();
                }
            }
        });
    }

    /**
     * Runs after the view is built: the retry manager wraps swipeLayout, header and footer are
     * added before initRecommendList sets the adapter (required on older Android releases), and
     * setChecked then starts the first load, whose onStart switches to the loading view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityContext = getActivity();
        loadRetryView = new LoadingAndRetryManager(swipeLayout, new LoadingAndRetryCallback() {
            @Override
            public int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public int emptyLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int emptyTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public void onRetryViewCreated(View retryView) {

            }

            // Scales the empty view, gives its button a pressed-state rounded background, and
            // makes the button reload everything through setChecked.
            @Override
            public void onEmptyViewCreated(View emptyView) {
                super.onEmptyViewCreated(emptyView);
                ImageView ivEmpty = $(emptyView, R.id.iv_empty);
                TextView tvEmpty = $(emptyView, R.id.tv_empty);
                TextView tvAdd = $(emptyView, R.id.tv_empty_btn);
                AutoLayoutResolver.applyScaled(ivEmpty);
                AutoLayoutResolver.applyScaled(tvEmpty);
                AutoLayoutResolver.applyScaled(tvAdd);
                tvEmpty.setText(R.string.skin_tip_no_wifi);
                float radius = AutoLayoutResolver.scaleHeight(10.0F);
                Drawable bg1 = DrawableFactory.createRoundedRect(0xFF0084FF, radius);
                Drawable bg2 = DrawableFactory.createRoundedRect(0xFF0076E5, radius);
                Drawable bg = DrawableFactory.createPressedSelectedCheckedSelector(bg1, bg2);
                DeprecatedViewHelper.setBackground(tvAdd, bg);
                Glide.with(ivEmpty).load(R.drawable.ic_skin_detail_error).into(ivEmpty);
                tvAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setChecked(false);
                    }
                });
            }
        });
        // Each is added once per view creation; with one header view, list positions are shifted
        // by one relative to adapter rows.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        loadRetryView.showContent();
        initRecommendList(activityContext);
        setChecked(false);
        swipeLayout.setOnRefreshListener(this);
    }

    /**
     * Builds an endless carousel adapter: getCount reports Integer.MAX_VALUE and getItem wraps the
     * position onto the real list. For 3 ads, position 1501 gives 1501 % 3 = 1, the second ad.
     */
    private QuickAdapter<SkinAdList.SkinAd> createAdAdapter(Context context, List<SkinAdList.SkinAd> data) {
        return new QuickAdapter<SkinAdList.SkinAd>(context, R.layout.item_skin_recommend_ads, data) {
            private View.OnClickListener adClickListener;

            @Override
            protected void convert(final AdapterHelper helper, final SkinAdList.SkinAd item, int position) {
                convertAdItem(helper, item, position);
            }

            @Override
            public SkinAdList.SkinAd getItem(int position) {
                return getAd(position);
            }

            @Override
            protected void init() {
                super.init();
                // Created once per adapter; every ad image shares it and reads its ad from the tag
                // set in convertAdItem.
                adClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (homeCallback != null && homeCallback.isShowBaseModeWarmTip()) return;
                        SkinAdList.SkinAd ad = (SkinAdList.SkinAd) v.getTag(R.id.iv_skin_recommend_ad);
                        if (ad != null) {
                            // Opens the target first, then reports the click through three
                            // channels.
                            handleAdClick(ad);
                            AppProcessLauncher.reportSkinClick(context, String.valueOf(ad.adId), ad.adName);
                            SettingProcessBroadcastReceiver.sendSettingBroadcast(QQPYInputMethodApplication.getApplictionContext(), 84);
                            PingbackLogger.logEvent(new String[]{"c39"});
                        }
                    }
                };
            }

            public SkinAdList.SkinAd getAd(int position) {
                // Guards against a modulo by zero when the list is null or empty, returning null
                // instead.
                if (CollectionUtils.isEmpty(data)) {
                    return null;
                }
                int size = data.size();
                return super.getItem(position % size);
            }

            protected void convertAdItem(AdapterHelper helper, SkinAdList.SkinAd item, int position) { // 各条目展示数据的设置
                // Binding is skipped when the context is no longer valid, which keeps Glide from
                // loading into a finished activity.
                if (ContextUtils.isValid(context)) {
                    helper.loadImage(R.id.iv_skin_recommend_ad, Glide.with(context).load(item.adPic)
                            .placeholder(R.drawable.ad_default)
                            .error(R.drawable.ad_default)
                            .disallowHardwareConfig());
                    // The tag key is the image id itself, the same key adClickListener reads back.
                    helper.setTag(R.id.iv_skin_recommend_ad, R.id.iv_skin_recommend_ad, item);
                    helper.setOnClickListener(R.id.iv_skin_recommend_ad, adClickListener);
                }
            }

            @Override
            public int getCount() {
                return Integer.MAX_VALUE;
            }
        };

    }

    /**
     * Routes by ad type: 1 opens a skin list, 2 an in-app browser board, 3 an external VIEW
     * intent, 4 an APK download, 5 a URI handler. Types 2, 3 and 5 need a non-empty URL, and any
     * other type does nothing.
     */
    private void handleAdClick(SkinAdList.SkinAd ad) {
        switch (ad.adType) {
            case 1:
                SkinListActivity.launch(activityContext, usedSkinId, ad.adId, ad.adName, 1);
                break;
            case 2:
                if (!TextUtils.isEmpty(ad.adUrl)) {
                    BoardEventBean boardEventBean = new BoardEventBean();
                    boardEventBean.actTitle = ad.adName;
                    boardEventBean.actUrl = ad.adUrl;
                    boardEventBean.actPicUrl = ad.adPic;
                    boardEventBean.keyEasterTitle = ad.adName;
                    QQBrowserActivity.startWithBoard(activityContext, boardEventBean, ad.browserProcess);
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(ad.adUrl)) {
                    // 跳转浏览器
                    try {
                        Uri uri = Uri.parse(ad.adUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Wrapped in try because parsing or starting the intent can throw, for
                        // example when no app handles the URI.
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                // Saved before the permission check so that a later grant can resume the download
                // for this ad.
                pendingAd = ad;
                // Downloads only with a URL and when the package is not already installed; for
                // example an ad whose package is present does nothing.
                boolean doDownload = !TextUtils.isEmpty(ad.adUrl);
                if (!TextUtils.isEmpty(ad.pkgName) && AppPackageUtil.isPackageInstalled(appContext3, ad.pkgName)) {
                    doDownload = false;
                }
                if (doDownload && checkStoragePermission(222)) {
                    downloadExpressionPack(ad);
                }
                break;
            case 5:
                if (!TextUtils.isEmpty(ad.adUrl)) {
                    // The factory may return null for a URI it cannot handle, and then nothing
                    // happens.
                    UriHandler uriHandler = UriHandlerFactory.create(Uri.parse(ad.adUrl), getActivity());
                    if (uriHandler != null) uriHandler.handle();
                }
                break;
        }
    }

    /**
     * Static variant for callers without the fragment: type 2 with a URL opens the browser board
     * with true as the last argument; every other case, including type 2 without a URL, opens the
     * skin list.
     */
    public static void openAdTarget(SkinAdList.SkinAd ad, Context context, long usedSkinId) { // 打开广告
        if (2 == ad.adType && !TextUtils.isEmpty(ad.adUrl)) {
            BoardEventBean boardEventBean;
            boardEventBean = new BoardEventBean();
            boardEventBean.actTitle = ad.adName;
            boardEventBean.actUrl = ad.adUrl;
            boardEventBean.actPicUrl = ad.adPic;
            QQBrowserActivity.startWithBoard(context, boardEventBean, true);
        } else {
            SkinListActivity.launch(context, usedSkinId, ad.adId, ad.adName, 1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on start only when the network is up and the empty view is showing.
        if (NetworkStateBroadcastReceiver.isNetworkAvailable()) {
            retryIfEmpty();
        }
        // The carousel resumes only when this page is the one visible to the user.
        if (getUserVisibleHint()) {
            onResumeAutoFlow();
        }
        // Registered here and unregistered in onStop, so network events are received only while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        onPauseAutoFlow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the reload can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStatusChange(EnabledEvent enabledEvent) { // 网络状态发送变化
        if (enabledEvent.isEnabled()) {
            retryIfEmpty();
        }
    }

    /**
     * Reloads everything only when the retry manager exists and its empty view is visible, leaving
     * loaded content untouched.
     */
    private void retryIfEmpty() {
        if (loadRetryView == null || loadRetryView.layout == null) {
            return;
        }
        View emptyView = loadRetryView.layout.getEmptyView();
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            setChecked(false);
        }
    }

    /**
     * Each call starts the ad load, the grouped recommendation load and the DIY skin load, then
     * sends the skin update notice; the three callbacks finish independently and in any order.
     */
    @Override
    public void setChecked(boolean checked) {
        loadAds();

        SkinStoreManager.loadRecommendSkins(new JsonDataParser<SkinRecommendList>() {
            @Override
            public void onResult(SkinRecommendList t) {
                handleRecommendResult(t);
            }

            @Override
            public SkinRecommendList parseResult(SkinRecommendList obj) throws AppException {
                // Groups become adapter rows in parseResult, before onResult sees the list.
                return attachSkinGroups(obj);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Switches to the loading view at the start of each recommendation request.
                loadRetryView.showLoading();
            }

            public SkinRecommendList attachSkinGroups(SkinRecommendList obj) throws AppException {
                if (obj != null && CollectionUtils.isNotEmpty(obj.groups)) {
                    obj.fragmentItems = buildRecommendRows(obj.groups);
                }
                return obj;
            }

            public void handleRecommendResult(SkinRecommendList data) {
                // Results arriving after the fragment is detached are dropped, since getString and
                // the views need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                swipeLayout.setRefreshing(false);
                // A missing list or an empty row list shows the retry message; a list whose groups
                // were all empty ends up here too.
                if (data == null || CollectionUtils.isEmpty(data.fragmentItems)) {
                    loadRetryView.showEmpty(getString(R.string.skin_tip_retry));
                } else {
                    loadRetryView.showContent();
                    recommendAdapter.replaceAll(data.fragmentItems);
                    // Reports the shown skin count once the new rows are laid out.
                    reportVisibleItems(data);
                    dataLoaded = true;
                    // post update
                    SkinStoreManager.checkSkinUpdates(new JsonEntityParser<SkinUpdateInfo>() {
                        @Override
                        public List<KeyValue> getParams() {
                            String skinName = SkinManager.getInstance().getCurrentSkinName();
                            List<KeyValue> params = new ArrayList<KeyValue>();
                            KeyValue param = new KeyValue();
                            param.setKey("data");
                            param.setValue(skinName);
                            params.add(param);
                            return params;
                        }

                        @Override
                        public void onResult(SkinUpdateInfo skinUpdateInfo) {
                            super.onResult(skinUpdateInfo);
                            if (skinUpdateInfo != null) {
                                SkinStorePrefs.getInstance(appContext3).saveUpdateSkinIds(skinUpdateInfo.updateSkinIds);
                                SkinStorePrefs.getInstance(appContext3).saveConfig(skinUpdateInfo.config);
                            }
                            // Broadcasts even when the result is null, so listeners refresh either
                            // way.
                            SkinManager.sendUpdateSkinVersionBroadcast(activityContext);
                        }

                        @Override
                        public void onError(AppException packResponseException) {
                            super.onError(packResponseException);
                            // Only status code 100 clears the saved update ids, followed by the
                            // same broadcast; other errors leave the saved ids alone.
                            if (packResponseException != null && 100 == packResponseException.statusCode) {
                                SkinStorePrefs.getInstance(appContext3).clearUpdateSkinIds();
                                SkinManager.sendUpdateSkinVersionBroadcast(activityContext);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(AppException exception) {
                // Cancelled requests return before any view work, so the loading view is left as
                // it was.
                if (exception.type == AppException.ErrorType.CANCEL) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                swipeLayout.setRefreshing(false);
                // An offline error shows the no-network text; every other failure shows the retry
                // text.
                if (exception.type == AppException.ErrorType.OFFLINE) {
                    loadRetryView.showEmpty(getString(R.string.skin_tip_no_wifi));
                } else {
                    loadRetryView.showEmpty(getString(R.string.skin_tip_retry));
                }
            }
        });

        // 请求我的推荐皮肤
        SkinStoreManager.loadRecommendedDiySkins(
                new JsonDataParser<SkinList>() {
                    @Override
                    public void onResult(SkinList list) {
                        List<SkinRecommendList.SkinItem> items = new ArrayList<>();
                        // A null result or empty skin list hides the whole DIY block.
                        boolean show = (list != null && CollectionUtils.isNotEmpty(list.skins));
                        if (show) {
                            diyContainer.setVisibility(View.VISIBLE);
                            List<SkinRecommendList.SkinItem> markList = markUsedItem(list.skins);
                            // Appends the -1 add entry after the real skins; for example 3 skins
                            // give 4 strip items with the add entry last.
                            SkinRecommendList.SkinItem first = new SkinRecommendList.SkinItem();
                            first.skinId = -1;
                            markList.add(first);
                            diyAdapter.replaceAll(markList);
                            dataLoaded = true;
                        } else {
                            diyContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(AppException exception) {
                        if (exception.type == AppException.ErrorType.CANCEL) {
                            return;
                        }
                        if (!isAdded()) {
                            return;
                        }
                        // Hides the DIY block on any failure except cancellation and does not
                        // touch the refresh spinner.
                        diyContainer.setVisibility(View.GONE);
                    }
                },
                1,
                10
                );

        // Notifies the skin update state with false on each load.
        AppProcessLauncher.notifySkinUpdate(appContext3, false);
    }

    /**
     * Loads the carousel ads; parsing removes ads for installed apps, and the result either hides
     * the ad container or rebuilds the carousel.
     */
    private void loadAds() {
        SkinStoreManager.loadAdList(new JsonDataParser<SkinAdList>() {
            @Override
            public void onResult(SkinAdList t) {
                handleAdList(t);
            }

            @Override
            public SkinAdList parseResult(SkinAdList obj) throws AppException {
                return filterInstalledAds(obj);
            }

            /**
             * 前端过滤已安装的广告
             */
            public SkinAdList filterInstalledAds(SkinAdList skinAdList) throws AppException {
                if (skinAdList != null && CollectionUtils.isNotEmpty(skinAdList.ads)) {
                    Iterator<SkinAdList.SkinAd> iterator = skinAdList.ads.iterator();
                    while (iterator.hasNext()) {
                        SkinAdList.SkinAd item = iterator.next();
                        if (appContext3 != null && !TextUtils.isEmpty(item.pkgName)
                                && AppPackageUtil.isPackageInstalled(appContext3, item.pkgName)) {
                            iterator.remove();
                        }
                    }
                }
                return super.parseResult(skinAdList);
            }

            // Ignored once detached. One ad is shown without scrolling, indicator or auto-flow.
            // Several ads enable scrolling with a 1500 time span and open at index count × 500,
            // which lands on the first ad with room to swipe either way; for 4 ads that is 2000,
            // and 2000 % 4 = 0.
            public void handleAdList(SkinAdList data) {
                if (!isAdded()) {
                    return;
                }
                swipeLayout.setRefreshing(false);
                if (data == null || CollectionUtils.isEmpty(data.ads)) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    adContainer.setVisibility(View.VISIBLE);
                    final int ITEM_COUNT = data.ads.size();
                    // The side buffer is the real ad count, not the endless adapter's count.
                    viewFlow.setmSideBuffer(ITEM_COUNT); // 实际的ImageAdapter的View数目
                    QuickAdapter<SkinAdList.SkinAd> adapter = createAdAdapter(activityContext, data.ads);
                    if (ITEM_COUNT == 1) {
                        flowIndicator.setVisibility(View.GONE);
                        viewFlow.setIsScroll(false);
                        viewFlow.setAdapter(adapter);
                        onPauseAutoFlow();
                    } else {
                        viewFlow.setFlowIndicator(flowIndicator);
                        viewFlow.setIsScroll(true);
                        viewFlow.setTimeSpan(1500);
                        viewFlow.setAdapter(adapter, ITEM_COUNT * 500);
                        flowIndicator.setVisibility(View.VISIBLE);
                        onResumeAutoFlow();
                    }
                    dataLoaded = true;
                }
            }

            @Override
            public void onError(AppException exception) {
                if (exception.type == AppException.ErrorType.CANCEL) {
                    return;
                }

                if (!isAdded()) {
                    return;
                }

                swipeLayout.setRefreshing(false);
                // Cancellation returns earlier, so only real failures hide the ads and stop the
                // spinner.
                adContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets up the main list: a two-type adapter of title rows and two-skin rows, click handling
     * that opens skin details, and a scroll listener that throttles image loading, records shown
     * counts and drives the carousel.
     */
    private void initRecommendList(final Context context) {
        MultiItemTypeSupport<RecommendRow> multiItemTypeSupport = new MultiItemTypeSupport<RecommendRow>() {
            /**
             * @return The layout resource Id to use for the item, for the given viewType.
             */
            @Override
            public int getLayoutId(int viewType, RecommendRow recommendRow) {
                // View type 1 uses the group title layout; every other type uses the two-skin row
                // layout.
                if (recommendRow.viewType == 1) return R.layout.item_skin_recommend_header;
                return R.layout.item_skin_recommend_new;
            }

            @Override
            public int getItemViewType(int position, RecommendRow recommendRow) {
                return recommendRow.viewType;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        };
        recommendAdapter = new QuickAdapter<RecommendRow>(context, multiItemTypeSupport) {

            /**
             * 主题框圆角
             */
            private int rowCornerRadius;

            private Drawable selectedBg;
            private Drawable usedBg;

            @Override
            protected void convert(AdapterHelper helper, RecommendRow recommendRow, int position) {
                convertRow(helper, recommendRow, position);
            }


            @Override
            protected void init() {
                super.init();
                // Radius, rotation animation, click listener and badge backgrounds are built here
                // once and shared by every bound row.
                rowCornerRadius = AutoLayoutResolver.scaleHeight(10.0F);
                rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
                rowClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (homeCallback != null && homeCallback.isShowBaseModeWarmTip()) return;
                        SkinRecommendList.SkinItem item = (SkinRecommendList.SkinItem) v.getTag();
                        if (item != null) {
                            // A skin whose position is 0 opens details with "new_lable" and sends
                            // event 85; any other value sends "other_lable" and 87.
                            boolean isNewSkin = item.position == 0;// groupType==0 是'最新发布'皮肤；其余是 '其他皮肤'
                            String from = isNewSkin ? "new_lable" : "other_lable";
                            // The cast requires context to be an Activity; initRecommendList
                            // receives getActivity's result.
                            SkinDetailActivity.startAction((Activity) context, from, item.skinId, item.previewUrl);
                            int eventId = isNewSkin ? 85 : 87;
                            SettingProcessBroadcastReceiver.sendSettingBroadcast(QQPYInputMethodApplication.getApplictionContext(), eventId);
                        }
                    }
                };
                int frameSpace = AutoLayoutResolver.scaleHeight(10.0F);
                float[] f = {
                        0, 0, rowCornerRadius, rowCornerRadius,
                        0, 0, frameSpace, frameSpace,
                };
                // Blue badge for the skin in use, green badge for a skin that has an update.
                selectedBg = DrawableFactory.createRoundedRectRadii(0xFF3399FF, f);
                usedBg = DrawableFactory.createRoundedRectRadii(0xFF0AC85A, f);
            }

            protected void convertRow(AdapterHelper helper, RecommendRow item, int position) {
                if (position == 1) { // recommend header
                    TextView tvHeader = helper.getView(R.id.tv_recommend_header);
                    AutoLayoutResolver.applyScaled(tvHeader);
                    tvHeader.setText(item.title);
                } else {
                    AutoLayoutResolver.applyScaled(helper.getConvertView());
                    helper.setInvisible(R.id.ll_skin_frame_left, item.items.first != null);
                    helper.setInvisible(R.id.ll_skin_frame_right, item.items.second != null);

                    // Each half is bound only when present, with its tag set before the click
                    // listener that reads it.
                    if (item.items.first != null) {
                        convertSkinCell(helper, item.items.first, position, true);
                        helper.setTag(R.id.ll_skin_frame_left, item.items.first);
                        helper.setOnClickListener(R.id.ll_skin_frame_left, rowClickListener);
                    }
                    if (item.items.second != null) {
                        convertSkinCell(helper, item.items.second, position, false);
                        helper.setTag(R.id.ll_skin_frame_right, item.items.second);
                        helper.setOnClickListener(R.id.ll_skin_frame_right, rowClickListener);
                    }
                }
            }

            // Binds one half of a skin row: name, badge, preview and effect icons, picking left or
            // right view ids with isLeft.
            private void convertSkinCell(AdapterHelper helper, SkinRecommendList.SkinItem skinItem, int position, boolean isLeft) {
                helper.setText(isLeft ? R.id.tv_skin_name_left : R.id.tv_skin_name_right, skinItem.skinName);
                // containsSkin compares the id as a string; an update mark wins over the used
                // mark, so a used skin with an update shows only the update badge.
                boolean needUpdate = containsSkin(String.valueOf(skinItem.skinId));
                boolean used = needUpdate || skinItem.isSelected;
                int usedTid = isLeft ? R.id.tv_skin_used_left : R.id.tv_skin_used_right;
                helper.setVisible(usedTid, used);
                if (needUpdate) {
                    helper.setText(usedTid, context.getResources().getString(R.string.skin_need_update));
                    helper.setBackground(usedTid, usedBg);
                } else if (skinItem.isSelected) {
                    helper.setText(usedTid, context.getResources().getString(R.string.skin_used));
                    helper.setBackground(usedTid, selectedBg);
                }

                // 展示预览图片
                if (!TextUtils.isEmpty(skinItem.previewUrl)) {
                    helper.loadImage(isLeft ? R.id.iv_skin_img_left : R.id.iv_skin_img_right,
                            Glide.with(SkinRecommendFragment.this).load(skinItem.previewUrl)
                                    .placeholder(R.drawable.picture_loading_round)
                                    .error(R.drawable.picture_loading_round)
                                    .transform(new RoundedBorderTransformation(rowCornerRadius, 0x33000000, 1.0F))
                                    .dontAnimate());
                } else {
                    helper.setImageResource(isLeft ? R.id.iv_skin_img_left : R.id.iv_skin_img_right, R.drawable.picture_loading_round);
                }

                // 特效模块
                boolean showSpecialEffect = skinItem.isSound || skinItem.isAnimation || skinItem.isDiy || skinItem.is3d;
                ImageView ivSkinMusic = helper.getView(isLeft ? R.id.iv_skin_music_left : R.id.iv_skin_music_right);
                ImageView ivSkinAnimation = helper.getView(isLeft ? R.id.iv_skin_animation_left : R.id.iv_skin_animation_right);
                // Clears any rotation left on recycled views before deciding which icons animate
                // again.
                ivSkinMusic.clearAnimation();
                ivSkinAnimation.clearAnimation();
                int count = 0;
                if (skinItem.isSound) count++;
                if (skinItem.isAnimation || skinItem.isDiy) count++;
                if (skinItem.is3d) count++;
                helper.setVisible(isLeft ? R.id.iv_skin_music_left : R.id.iv_skin_music_right, count > 0);
                helper.setVisible(isLeft ? R.id.iv_skin_animation_left : R.id.iv_skin_animation_right, count > 1);
                helper.setVisible(isLeft ? R.id.ll_skin_special_effects_left : R.id.ll_skin_special_effects_right, showSpecialEffect);
                // Same icon rules as the DIY strip, except animation and DIY are shown with the
                // animation icon under the shared rotation animation.
                switch (count) {
                    case 1:
                        if (skinItem.isSound) {
                            Glide.with(context).load(R.drawable.ic_skin_music).into(ivSkinMusic);
                        } else if (skinItem.is3d) {
                            Glide.with(context).load(R.drawable.ic_skin_3d).into(ivSkinMusic);
                        } else if (skinItem.isAnimation || skinItem.isDiy) {
                            Glide.with(context).load(R.drawable.ic_skin_animation).into(ivSkinMusic);
                            ivSkinMusic.startAnimation(rotateAnim);
                        }
                        break;
                    case 2:
                    case 3:
                        if (skinItem.isSound) {
                            Glide.with(context).load(R.drawable.ic_skin_music).into(ivSkinMusic);
                            if ((skinItem.isAnimation || skinItem.isDiy) && skinItem.is3d) {
                                AnimationDrawable frameAnimation = (AnimationDrawable) ContextCompat.getDrawable(context,
                                        R.drawable.ic_skin_xiezhen);
                                ivSkinAnimation.setImageDrawable(frameAnimation);
                                frameAnimation.start();
                            } else if (skinItem.isAnimation || skinItem.isDiy) {
                                Glide.with(context).load(R.drawable.ic_skin_animation).into(ivSkinAnimation);
                                ivSkinAnimation.startAnimation(rotateAnim);
                            } else if (skinItem.is3d) {
                                Glide.with(context).load(R.drawable.ic_skin_3d).into(ivSkinAnimation);
                            }
                        } else if ((skinItem.isAnimation || skinItem.isDiy) && skinItem.is3d) {
                            Glide.with(context).load(R.drawable.ic_skin_animation).into(ivSkinMusic);
                            ivSkinMusic.startAnimation(rotateAnim);
                            Glide.with(context).load(R.drawable.ic_skin_3d).into(ivSkinAnimation);
                        }
                        break;
                    default:
                        break;
                }
            }

            private Animation rotateAnim;
            private View.OnClickListener rowClickListener;
        };
        listView.setAdapter(recommendAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image requests pause only while the list flings and resume when it is idle or
                // dragged by touch.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                    Glide.with(context).pauseRequests();
                } else {
                    Glide.with(context).resumeRequests();
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    // On idle, the shown count is recomputed only when the user has reached
                    // further than before. For lastVisibleSum 6 the limit is min(5, count); if
                    // those 5 rows are one title and four skin rows, 8 skins are saved.
                    if (lastVisibleSum > lastScrollPosition) {
                        lastScrollPosition = lastVisibleSum;
                        // lastVisibleSum counts list positions, which include the one header view
                        // added in onActivityCreated.
                        int size = Math.min(lastScrollPosition - 1, recommendAdapter.getCount());
                        int total = 0;
                        int i = 0;
                        for (RecommendRow r : recommendAdapter.getData()) {
                            if (i >= size) {
                                break;
                            }
                            if (r.viewType != 1) {
                                total += 2;
                            }
                            i++;
                        }
                        SkinStoreManager.saveRecommendShowCount(appContext3, total);
                    }
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    visibleLastPosition = view.getLastVisiblePosition();
                    if (viewFlow != null) {
                        // The carousel runs only while the last visible position is 3 or less, so
                        // it stops once scrolled well down the list.
                        if (visibleLastPosition <= 3) {
                            viewFlow.startAutoFlow();
                        } else {
                            viewFlow.stopAutoFlow();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only records the sum; the count is computed when scrolling goes idle.
                lastVisibleSum = firstVisibleItem + visibleItemCount;
            }
        });
        addRecommendAdapter(recommendAdapter);
    }

    /**
     * Pages hidden from the user stop the carousel, and visible ones resume it under the scroll
     * rule.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onResumeAutoFlow();
        } else {
            onPauseAutoFlow();
        }
    }

    /**
     * Applies the same threshold as the scroll listener, so resuming does not restart the carousel
     * while the list is scrolled away.
     */
    @Override
    public void onResumeAutoFlow() {
        if (viewFlow != null) {
            if (visibleLastPosition > 3) {
                viewFlow.stopAutoFlow();
            } else {
                viewFlow.startAutoFlow();
            }
        }
    }

    @Override
    public void onPauseAutoFlow() {
        if (viewFlow != null) {
            viewFlow.stopAutoFlow();
        }
    }

    /**
     * Turns each non-empty group into one title row, carrying the label and group type, followed
     * by rows of two skins, marking the current skin as it goes. A pair row is added only when two
     * skins are collected, so a group of 5 skins yields one title row and two skin rows.
     */
    private List<RecommendRow> buildRecommendRows(List<SkinRecommendList.SkinGroup> groups) {
        List<RecommendRow> recommendSkins = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(groups)) {
            // Read once into a local so every group compares against the same used id.
            final long usedSkinId = this.usedSkinId;
            for (SkinRecommendList.SkinGroup g : groups) {
                List<SkinRecommendList.SkinItem> list = g.skins;
                if (CollectionUtils.isNotEmpty(list)) {
                    recommendSkins.add(new RecommendRow(1, g.label, g.type));
                    List<SkinRecommendList.SkinItem> skins = new ArrayList<>(2);
                    for (SkinRecommendList.SkinItem item : list) {
                        if (item.skinId == usedSkinId) {
                            item.isSelected = true;
                        }
                        skins.add(item);
                        if (skins.size() == 2) {
                            recommendSkins.add(new RecommendRow(Pair.create(skins.get(0), skins.get(1))));
                            skins.clear();
                        }
                    }
                }
            }
        }
        return recommendSkins;
    }


    @Override
    public void onRefresh() {
        // After a first load, a refresh waits 500 ms and then reloads ads only if the ad container
        // is hidden, otherwise just stopping the spinner; before any data has loaded it reloads
        // everything.
        if (dataLoaded) {
            if (refreshTask == null) {
                refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        if (adContainer != null && adContainer.getVisibility() != View.VISIBLE) {
                            loadAds();
                        } else if (swipeLayout != null) {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                };
            }
            // Reposting the same runnable lets onDestroy cancel the pending run with one
            // removeCallbacks call.
            swipeLayout.postDelayed(refreshTask, 500);
        } else {
            setChecked(false);
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs are closed, the carousel stopped and the pending refresh removed before
        // super.onDestroy, so no posted work runs against a destroyed fragment.
        if (permissionDialog != null) {
            permissionDialog.closePermissionDialog();
            permissionDialog = null;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        if (viewFlow != null) {
            viewFlow.stopAutoFlow();
        }
        if (refreshTask != null) {
            swipeLayout.removeCallbacks(refreshTask);
        }
        super.onDestroy();
    }

    /**
     * True after any of the three loads has delivered data.
     */
    @Override
    public boolean isChecked() {
        return dataLoaded;
    }

    /**
     * Installs an ad's APK: returns silently when storage is unusable or short of space, installs
     * at once when a non-empty file already exists at the expected path, and otherwise requires a
     * network. A request tagged with the URL is skipped when one with that tag is already queued,
     * so repeated clicks do not start duplicate downloads.
     */
    private void downloadExpressionPack(SkinAdList.SkinAd pendingAd) {
        final String sourcePackage = pendingAd.pkgName;
        String url = pendingAd.adUrl;
        //1 安装包文件已经存在，直接提示安装
        String apkPath = ExpManager.getInstance().getApkPath(sourcePackage);
        if (!StorageUtil.isStorageAvailable(appContext3)) {
            return;
        }
        if (!StorageUtil.hasEnoughSpace(appContext3)) {
            return;
        }
        if (FileUtils.existsNonEmpty(apkPath)) {
            ApkInstaller.installApk(appContext3, apkPath);
            return;
        }

        //2 判断网络是否可用
        if (!DictConfigClient.isNetworkAvailable(appContext3)) {
            return;
        }

        /**
         * 3 开始下载
         */
        if (!RequestManager.getInstance().hasTag(url)) {
            // The install start is reported only when a new download is actually queued.
            AppProcessLauncher.reportSkinInstallStart(appContext3, String.valueOf(pendingAd.adId), pendingAd.adName, sourcePackage);

            Request request = new Request<>(appContext3, url);
            request.setTag(url);
            request.addHeader("Cache-Control", "no-cache");
            // The request sends a no-cache header and also has setFromCache(true) set.
            request.setFromCache(true);

            FileResponseHandler handler = new FileResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onProgress(int totalBytes, int location, int speed) {
                    super.onProgress(totalBytes, location, speed);
                }

                @Override
                public void onResult(FileEntity entity) {
                    FileEntity result = (FileEntity) entity;
                    if (result != null) {
                        // Installs from the path the entity reports, after reporting the finished
                        // install.
                        String savePath = result.data;
                        AppProcessLauncher.reportSkinInstallFinish(appContext3, String.valueOf(pendingAd.adId), pendingAd.adName, pendingAd.pkgName);
                        ApkInstaller.installApk(appContext3, savePath);
                    }
                }

                @Override
                public void onError(AppException exception) {
                }
            };
            // The download goes to the same path checked above, so a later click installs the
            // saved file without downloading again.
            handler.setDownloadPath(apkPath);
            request.setCallback(handler);
            RequestManager.getInstance().addRequest(request);
        }
    }

    /**
     * Saves how many skins the first screen shows, on the list's message queue so the new rows are
     * laid out before positions are read.
     */
    private void reportVisibleItems(final SkinRecommendList data) {
        // 上报展现皮肤
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Uses first plus last visible position as the row limit; for positions 0 and 4
                // the first 4 rows are counted, two skins for each non-title row.
                lastVisibleSum = listView.getFirstVisiblePosition() + listView.getLastVisiblePosition();
                int total = 0;
                int i = 0;
                for (RecommendRow row : data.fragmentItems) {
                    if (i >= lastVisibleSum) {
                        break;
                    }
                    if (row.viewType != 1) {
                        total += 2;
                    }
                    i++;
                }
                SkinStoreManager.saveRecommendShowCount(appContext3, total);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the DIY strip's "more" link is routed through here.
        if (id == R.id.tv_skin_diy_original_more) {
            if (homeCallback != null && homeCallback.isShowBaseModeWarmTip()) return;
            com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b705");
            // Logs the event, then opens the original DIY list with the used skin id.
            SkinDIYOriginalActivity.startAction(getActivity(), usedSkinId);
        }
    }

    /**
     * One row of the main list: either a group title row (view type 1 with title and group type)
     * or a skin row (view type 0 with a pair of skins).
     */
    public static class RecommendRow {
        public int viewType; // 1 header, 0 skin row
        public String title;
        /**
         * For title rows this holds the group's type; skin rows leave it at 0.
         */
        public int position;

        /**
         * Skin rows built by buildRecommendRows always fill both halves; title rows leave this
         * null.
         */
        public Pair<SkinRecommendList.SkinItem, SkinRecommendList.SkinItem> items;

        public RecommendRow(int viewType, String title, int position) {
            this.viewType = viewType;
            this.title = title;
            this.position = position;
        }

        public RecommendRow(Pair<SkinRecommendList.SkinItem, SkinRecommendList.SkinItem> items) {
            this.items = items;
        }
    }

}
