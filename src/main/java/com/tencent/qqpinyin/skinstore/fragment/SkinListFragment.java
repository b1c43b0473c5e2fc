/*
 * Shows a paged grid of skins for one branch and list id, and opens a skin's detail screen when an
 * item is tapped. onCreate reads the arguments and onCreateView builds the grid inside a
 * pull-to-refresh layout. onActivityCreated attaches the adapter and the loading/empty/retry
 * overlay, then starts the first load. Every load (first, reorder, pull-down, load-more, retry)
 * goes through loadSkins, which shares pageNumber, loadMode and needInitLoad with the callbacks.
 * While the grid flings, Glide requests are paused.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinListActivity;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.SkinList;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants.RefreshState;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.refreshlayout.BGARefreshLayout;
import com.tencent.qqpinyin.skinstore.widge.refreshlayout.RefreshViewHolder;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.List;

public class SkinListFragment extends BaseSkinSwitchFragment implements
  AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SkinListActivity.OnOrderTypeChangedListener, BGARefreshLayout.RefreshDelegate {

  private GridView gridView;
  private LoadingAndRetryManager loadRetryHelper;
  private BGARefreshLayout refreshLayout;
  private QuickAdapter<SkinRecommendList.SkinItem> skinAdapter;

  /**
   * Selects the data source: -1 loads recommended DIY skins, 3 shows ranking badges on the first
   * three cells, and 1 marks detail launches as coming from "ad".
   */
  private int branch;
  private int listId;
  /**
   * Sort order sent with loadSkinList: 1 for the default sort, 2 otherwise; onOrderTypeChanged
   * sets it.
   */
  private int loadMode;
  /**
   * True only until the first INIT load starts, so the full-screen loading view shows once; the
   * retry button sets it again.
   */
  private boolean needInitLoad;
  /**
   * 请求的分页数。
   */
  private int pageNumber = 1;
  private int listType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The application context is kept so that pausing and resuming Glide in onScrollStateChanged
    // is not tied to this fragment's lifecycle.
    appContext2 = getActivity().getApplicationContext();
    Bundle arguments = getArguments();
    if (arguments != null) {
      listId = arguments.getInt("key_id");
      branch = arguments.getInt("key_branch");
      // Every new fragment starts with the default sort, whatever the arguments hold.
      loadMode = 1;
      // key_type falls back to 0 when the arguments lack it.
      listType = arguments.getInt("key_type", 0);
    }
    needInitLoad = true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_skin_list, container, false);
    gridView = (GridView) $(rootView, R.id.swipe_target);
    AutoLayoutResolver.applyScaled(gridView);
    refreshLayout = (BGARefreshLayout) $(rootView, R.id.swipeToLoadLayout);
    // Load-more is on from the start and is turned off later, once a page comes back short or
    // empty.
    refreshLayout.setRefreshViewHolder(new RefreshViewHolder(getActivity(), true));
    refreshLayout.setLoadMoreEnable(true);
    refreshLayout.setDelegate(this);

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    FragmentActivity activity = getActivity();
    skinAdapter = new QuickAdapter<SkinRecommendList.SkinItem>(activity, R.layout.item_skin_recommend_hot) {

      private Drawable usedBackground;
      private Drawable needUpdateBackground;
      private int cornerRadius;

      @Override
      protected void convert(AdapterHelper helper, SkinRecommendList.SkinItem item, int position) {
        // The work is in bindItem so that the adapter's own fields (backgrounds, corner radius)
        // are built once in init and reused for every cell.
        bindItem(helper, item, position);
      }

      @Override
      protected void init() {
        super.init();

        cornerRadius = AutoLayoutResolver.scaleHeight(10.0F);
        int angle2 = AutoLayoutResolver.scaleHeight(10.0F);
        // Eight values, one x/y pair per corner; only the second and fourth pairs are rounded, so
        // the status tag has two rounded and two square corners.
        float[] radii = new float[]{
          0, 0,
          cornerRadius, cornerRadius,
          0, 0,
          angle2, angle2};

        usedBackground = DrawableFactory.createRoundedRectRadii(0xFF3399FF, radii);
        needUpdateBackground = DrawableFactory.createRoundedRectRadii(0xFF0AC85A, radii);
      }

      // Views are recycled, so every branch below has to set or clear each view it touches;
      // otherwise icons and tags from an earlier item would stay visible.
      protected void bindItem(AdapterHelper helper, SkinRecommendList.SkinItem item, int position) {

        AutoLayoutResolver.applyScaled(helper.getConvertView());

        int itemPosition = helper.getPosition();
        // The badge shows only in branch 3 and only for positions 0 to 2, so getRankingIcon's
        // fallback to the first-place icon is never visible.
        helper.setVisible(R.id.iv_skin_ranking, 3 == branch && itemPosition < 3 ? true : false);
        helper.setImageResource(R.id.iv_skin_ranking, getRankingIcon(context, itemPosition));
        helper.setText(R.id.tv_skin_name, item.skinName);
        // "Needs update" takes priority over "in use": an item that passes containsSkin gets the
        // green update tag even when it is the selected skin.
        boolean isContainSkin = containsSkin(String.valueOf(item.skinId));
        helper.setVisible(R.id.tv_skin_used, isContainSkin || item.isSelected ? true : false);
        if (isContainSkin) {
          helper.setText(R.id.tv_skin_used, context.getResources().getString(R.string.skin_need_update));
          helper.setBackground(R.id.tv_skin_used, needUpdateBackground);
        } else if (item.isSelected) {
          helper.setText(R.id.tv_skin_used, context.getResources().getString(R.string.skin_used));
          helper.setBackground(R.id.tv_skin_used, usedBackground);
        }

        if (!TextUtils.isEmpty(item.previewUrl)) {
          helper.loadImage(R.id.iv_skin_img, Glide.with(context).load(item.previewUrl)
            .placeholder(R.drawable.picture_loading_round)
            .error(R.drawable.picture_loading_round)
            .transform(new RoundedBorderTransformation(cornerRadius, 0x33000000, 1.0F))
            .dontAnimate());
        } else {
          helper.setImageResource(R.id.iv_skin_img, R.drawable.picture_loading_round);
        }

        ImageView ivSoundFx = (ImageView) helper.getView(R.id.iv_skin_music);
        ImageView ivAnimationFx = (ImageView) helper.getView(R.id.iv_skin_animation);

        helper.setVisible(R.id.ll_skin_special_effects, item.isSound || item.isAnimation || item.isDiy || item.is3d);
        // Counts effect slots rather than flags, because animation and DIY share one slot.
        // Example: sound plus 3D gives 2, so sound goes in the music view and 3D in the animation
        // view; 3D alone gives 1 and goes in the music view.
        int specEffectsCount = 0;
        specEffectsCount += item.isSound ? 1 : 0;
        specEffectsCount += item.isAnimation || item.isDiy ? 1 : 0;
        specEffectsCount += item.is3d ? 1 : 0;
        helper.setVisible(R.id.iv_skin_music, specEffectsCount > 0);
        helper.setVisible(R.id.iv_skin_animation, specEffectsCount > 1);
        // Both effect views are cleared before the switch, since some branches set only one view
        // and some counts set neither.
        ivSoundFx.setImageDrawable(null);
        ivAnimationFx.setImageDrawable(null);

        // 显示特效
        switch (specEffectsCount) {
          case 1:
            if (item.isSound) {
              helper.loadImage(R.id.iv_skin_music, Glide.with(context).load(Integer.valueOf(R.drawable.ic_skin_music)));
            } else if (item.is3d) {
              helper.loadImage(R.id.iv_skin_music, Glide.with(context).load(Integer.valueOf(R.drawable.ic_skin_3d)));
            } else if (item.isAnimation || item.isDiy) {
              ivSoundFx.setImageResource(R.drawable.ic_skin_rotate_anim);
            }
            break;
          case 2:
          case 3:
            if (item.isSound) {
              helper.loadImage(R.id.iv_skin_music, Glide.with(context).load(Integer.valueOf(R.drawable.ic_skin_music)));
              if ((item.isAnimation || item.isDiy) && item.is3d) {
                // This branch covers all three effects: sound in the first view and the animated
                // drawable in the second. The drawable is started by hand because setImageDrawable
                // does not start it.
                AnimationDrawable ivAnmiSkinXiezhen = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_skin_xiezhen);
                ivAnimationFx.setImageDrawable(ivAnmiSkinXiezhen);
                ivAnmiSkinXiezhen.start();
              } else if (item.isAnimation || item.isDiy) {
                ivAnimationFx.setImageResource(R.drawable.ic_skin_rotate_anim);
              } else if (item.is3d) {
                helper.loadImage(R.id.iv_skin_animation, Glide.with(context).load(Integer.valueOf(R.drawable.ic_skin_3d)));
              }

            } else if (item.is3d && (item.isAnimation || item.isDiy)) {
              ivSoundFx.setImageResource(R.drawable.ic_skin_rotate_anim);
              helper.loadImage(R.id.iv_skin_animation, Glide.with(context).load(Integer.valueOf(R.drawable.ic_skin_3d)));
            }
            break;
          default:
            break;
        }
      }
    };

    gridView.setAdapter(skinAdapter);
    gridView.setOnItemClickListener(this);
    // The scroll listener is what drives Glide pause/resume during flings.
    gridView.setOnScrollListener(this);

    loadRetryHelper = new LoadingAndRetryManager(refreshLayout, new LoadingAndRetryCallback() {

      @Override
      public void onEmptyViewCreated(View emptyView) {
        super.onEmptyViewCreated(emptyView);

        showTip(emptyView, getString(R.string.skin_tip_empty), false);
      }

      @Override
      public void onRetryViewCreated(View retryView) {
        showTip(retryView, getString(R.string.skin_tip_retry), true);
      }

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

      // Shared by the empty and retry views, which use the same layout. The button is styled in
      // code and always reloads as a fresh INIT.
      private void showTip(View emptyView, String tip, boolean emptyData) {
        ImageView ivEmpty = (ImageView) $(emptyView, R.id.iv_empty);
        TextView tvEmpty = (TextView) $(emptyView, R.id.tv_empty);
        TextView tvEmptyBtn = (TextView) $(emptyView, R.id.tv_empty_btn);

        AutoLayoutResolver.applyScaled(ivEmpty);
        AutoLayoutResolver.applyScaled(tvEmpty);
        AutoLayoutResolver.applyScaled(tvEmptyBtn);

        tvEmpty.setText(tip);
        int radius = AutoLayoutResolver.scaleHeight(6.0F);
        // The pressed state is the button's blue darkened by a translucent black, so the press
        // feedback matches the normal color.
        int pressColor = ColorBlendUtils.compositeOver(0xFF3399FF, 0x1A000000);
        DeprecatedViewHelper.setBackground(tvEmptyBtn,
          DrawableFactory.createPressedSelectedCheckedSelector(
            DrawableFactory.createRoundedRect(0xFF3399FF, radius),
            DrawableFactory.createRoundedRect(pressColor, radius)));

        Glide.with(emptyView.getContext()).load(Integer.valueOf(R.drawable.ic_skin_detail_error)).into(ivEmpty);
        tvEmptyBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Turning the flag back on makes the retry show the full loading view again instead of
            // an empty screen.
            needInitLoad = true;
            loadSkins(RefreshState.INIT);
          }
        });
      }
    });

    // The first request starts before the adapter is handed to addSkinAdapter.
    loadSkins(RefreshState.INIT);
    addSkinAdapter(skinAdapter);
  }

  /**
   * Every request uses a page size of 10. LOADMORE advances pageNumber before the request. Any
   * other state resets it to 1 and turns load-more back on, so the list can grow again after a
   * reorder or refresh.
   */
  private void loadSkins(final RefreshState state) {
    if (state != RefreshState.LOADMORE) {
      refreshLayout.setLoadMoreEnable(true);
    }
    pageNumber = state == RefreshState.LOADMORE ? ++pageNumber : 1;

    JsonDataParser<SkinList> dataParser = new JsonDataParser<SkinList>() {
      @Override
      public void onStart() {
        super.onStart();

        // Reorders also use INIT, but after the first load needInitLoad is false, so they keep the
        // current grid on screen instead of covering it.
        if (state == RefreshState.INIT && needInitLoad) {
          loadRetryHelper.showLoading();
          needInitLoad = false;
        }
      }

      @Override
      public void onResult(SkinList result) {
        // Runs before the content check so the pull-down or load-more spinner stops even when the
        // page is empty.
        finishRefresh(state);
        loadRetryHelper.showContent();

        if (result != null && CollectionUtils.isNotEmpty(result.skins)) {
          List<SkinRecommendList.SkinItem> skins = result.skins;

          // 查看是不是当前正在使用皮肤
          for (SkinRecommendList.SkinItem skin : skins) {
            // The selection flag is recomputed from usedSkinId for every item on every page;
            // bindItem shows the "in use" tag from it.
            if (skin.skinId == usedSkinId) {
              skin.isSelected = true;
            } else {
              skin.isSelected = false;
            }
          }

          int size = CollectionUtils.size(skins);
          if (state != RefreshState.LOADMORE) {
            skinAdapter.replaceAll(skins);
            // Posted so the jump to the top happens after the grid has laid out the replaced data.
            gridView.post(new Runnable() {
              @Override
              public void run() {
                gridView.setSelection(0);
              }
            });
          } else {
            skinAdapter.addAll(skins);
          }

          // A short page is treated as the last one. Example: asking for page 3 and receiving 7
          // items turns load-more off, so page 4 is never requested.
          if (size < 10) {
            refreshLayout.setLoadMoreEnable(false);
          }
        } else {
          if (state == RefreshState.INIT) {
            loadRetryHelper.showEmpty(getString(R.string.skin_tip_empty));
          } else {
            showToast(R.string.skin_tip_no_more);
            // An empty load-more page did not advance the list, so the counter is stepped back;
            // the next refresh or INIT resets it to 1 anyway.
            pageNumber--;
            refreshLayout.setLoadMoreEnable(false);
          }
        }
      }

      @Override
      public void onError(AppException exception) {
        // Cancelled requests are ignored, as is any error after the fragment has left its
        // activity, since getString and the views need an attached fragment.
        if (exception.type != AppException.ErrorType.CANCEL && isAdded()) {
          finishRefresh(state);
          if (state == RefreshState.LOADMORE) {
            // Undoes the increment made for this attempt, so the next load-more asks for the same
            // page again.
            pageNumber--;
          }
          int tip = R.string.skin_tip_retry;
          if (exception.type == AppException.ErrorType.OFFLINE) {
            tip = R.string.skin_tip_no_wifi;
          }
          // When items are already shown, the error appears only as a toast and the grid stays;
          // the retry screen is used only when there is nothing to show.
          if (null != skinAdapter && skinAdapter.getCount() > 0) {
            loadRetryHelper.showContent();
            showToast(tip);
          } else {
            loadRetryHelper.showRetry(tip);
          }
        }
      }
    };

    if (this.branch == -1) {
      SkinStoreManager.loadRecommendedDiySkins(dataParser, pageNumber, 10);
    } else {
      SkinStoreManager.loadSkinList(dataParser, branch, loadMode, listId, pageNumber, 10);
    }
  }

  /**
   * INIT has no case here: the initial load uses the overlay rather than the layout's spinners.
   */
  private void finishRefresh(RefreshState state) {
    switch (state) {
      case REFRESH:
        refreshLayout.endRefreshing();
        break;
      case LOADMORE:
        refreshLayout.endLoadingMore();
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The item is taken from the adapter the grid reports, not from skinAdapter directly.
    SkinRecommendList.SkinItem item = (SkinRecommendList.SkinItem) parent.getAdapter().getItem(position);
    if (null != item) {
      String from = 1 == branch ? "ad" : "";
      SkinDetailActivity.startAction(getActivity(), from, item.skinId, item.previewUrl);
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }

  /**
   * @param usedPlanId 当前使用的皮肤id
   */
  public static Fragment newInstance(Context context, long usedPlanId, int branch, int id) {
    Bundle args = new Bundle();
    args.putLong("key_used_id", usedPlanId);
    args.putInt("key_branch", branch);
    args.putInt("key_id", id);

    // key_used_id is stored as a long; onCreate does not read it, and key_type is not set here, so
    // listType stays 0.
    return Fragment.instantiate(context, SkinListFragment.class.getName(), args);
  }

  @Override
  public void onOrderTypeChanged(boolean defaultSort) {
    loadMode = defaultSort ? 1 : 2;
    // A new order always reloads from page 1 and replaces the current items.
    loadSkins(RefreshState.INIT);
  }

  @Override
  public void onRefresh(BGARefreshLayout refreshLayout) {
    loadSkins(RefreshState.REFRESH);
  }

  @Override
  public boolean onLoadMore(BGARefreshLayout refreshLayout) {
    // Returning true keeps the load-more indicator running until finishRefresh calls
    // endLoadingMore.
    loadSkins(RefreshState.LOADMORE);
    return true;
  }

  private Context appContext2;

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Touch scrolling and idle share the resume path; only flings and unknown states pause, so
    // images keep loading while the user drags slowly.
    switch (scrollState) {
      // 当不滚动时
      case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        // 当滑动时
      case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        Glide.with(appContext2).resumeRequests();
        break;
      case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
      default:
        Glide.with(appContext2).pauseRequests();
        break;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Maps rank 0, 1 and 2 to the first, second and third icons; any other rank also gets the first
   * icon. The context parameter is not used.
   */
  private int getRankingIcon(Context context, int rank) {
    int StateImageViewSrcResID = 0;
    switch (rank) {
      case 0:
        StateImageViewSrcResID = R.drawable.ic_ranking_first;
        break;
      case 1:
        StateImageViewSrcResID = R.drawable.ic_ranking_second;
        break;
      case 2:
        StateImageViewSrcResID = R.drawable.ic_ranking_third;
        break;
      default:
        StateImageViewSrcResID = R.drawable.ic_ranking_first;
        break;
    }

    return StateImageViewSrcResID;
  }

}
