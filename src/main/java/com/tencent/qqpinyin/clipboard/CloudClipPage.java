/*
 * Builds the cloud clipboard half-screen page: a staggered grid of clip cards, with an action
 * panel (CloudClipPanel) and a login panel (HalfScreenLoginPanel) stacked hidden over it in one
 * container. refresh() picks what to show. With no sgid it shows the login panel; otherwise it
 * creates a Handler and enqueues a ClipSyncTask tagged 10, and that handler's replies lead to
 * queryClips(), which reads cloud rows from ClipBoardProvider. Long-pressing a card selects it and
 * opens the action panel, whose onDelete callback starts a token-9 query. addClip enqueues a task
 * tagged 1, whose reply hides the deleting overlay. The loading flag keeps a single sync task in
 * flight at a time. The paused flag makes the handler drop replies. queryHelper and handler are
 * assigned only in refresh(), so queryClips, onDelete, onClick and addClip depend on it having run
 * first.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseListAdapter;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.util.ThrottledToast;

import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

public final class CloudClipPage implements View.OnClickListener, View.OnLongClickListener, CloudClipPanel.CloudClipListener {
  Context context;
  private SkinHost skinManager;
  private RecyclerView recyclerView;
  private BaseListAdapter<ClipItem> adapter;
  private LayoutInflater inflater;
  private View rootView;
  private RelativeLayout container;
  private View localPanelView;
  private View cloudPanelView;
  private View noDataView;
  private TextView noDataText;
  private HalfScreenLoginPanel localPanel;
  private CloudClipPanel cloudPanel;
  /**
   * Item and card view chosen by the last long press; both stay set after the action panel closes,
   * and onDelete only checks selectedItem.
   */
  private ClipItem selectedItem;
  View selectedView;

  /**
   * Replaced with a new instance on every refresh() while the clipboard setting is on; the token
   * passed to startQuery (0 list, 1 tap, 9 delete) tells the queries apart, and this page is the
   * cookie.
   */
  private ClipQueryHandler queryHelper;
  View loadingLayout;
  private ImageView progressImage;
  private TextView progressText;
  private View loadingView;
  /**
   * Set to true just before a ClipSyncTask is enqueued. It is cleared by setClips, by the login
   * and error branches of the handler, and by a paused reply. While it is true, refresh() and
   * addClip enqueue nothing.
   */
  boolean loading;
  /**
   * While true, the handler drops every result; it only releases the in-flight guard and hides
   * the delete overlay.
   */
  boolean paused = false;
  /**
   * Assigned only in refresh() when a user is logged in and the network is up; until then addClip
   * hands the task a null handler.
   */
  private Handler handler;

  public CloudClipPage(SkinHost skinHost) {
    context = QQPYInputMethodApplication.getContext();
    this.skinManager = skinHost;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    boolean night = SkinPanelState.isNightSkin();
    if (night) {
      rootView = inflater.inflate(R.layout.half_screen_cloud_clip_layout_night, null);
    } else {
      rootView = inflater.inflate(R.layout.half_screen_cloud_clip_layout, null);
    }
    container = (RelativeLayout) rootView.findViewById(R.id.half_screen_cloud_clip_layout);
    noDataView = rootView.findViewById(R.id.half_screen_cloud_clip_nodata);
    loadingView = rootView.findViewById(R.id.half_screen_cloud_clip_loading);
    noDataText = (TextView) rootView.findViewById(R.id.text_clip_nodata);

    cloudPanel = new CloudClipPanel(skinManager, context);
    cloudPanel.setListener(this);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    cloudPanelView = cloudPanel.getRootView();
    cloudPanelView.setVisibility(View.GONE);
    container.addView(cloudPanelView, lp);
    localPanel = new HalfScreenLoginPanel(context, skinManager);
    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    localPanelView = localPanel.getRootView();
    localPanelView.setVisibility(View.GONE);
    container.addView(localPanelView, lp);

    loadingLayout = rootView.findViewById(R.id.clip_loading_layout);
    // swallow clicks while the loading layout is shown
    loadingLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
      }
    });
    progressImage = (ImageView) rootView.findViewById(R.id.progress_dialog_waiting_image);
    progressImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_dialog_waiting));
    progressText = (TextView) rootView.findViewById(R.id.progress_dialog_text_msg);

    recyclerView = (RecyclerView) rootView.findViewById(R.id.mlv_clip_layout);
    // Column count: 2 when in portrait or with the floating keyboard, 3 otherwise; for example a
    // docked landscape keyboard gets 3.
    boolean isPort = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    boolean isFloat = FloatingKeyboardController.isFloatingEnabled();
    boolean small = isPort || isFloat;
    StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(small ? 2 : 3, StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(gridLayoutManager);
    adapter = new BaseListAdapter<ClipItem>() {
      @Override
      public int getItemViewType(int position) {
        return super.getItemViewType(position);
      }

      @Override
      public void bindItem(BaseViewHolder vh, ClipItem item, int position) {
        // The skin is read on every bind, so cards rebound after a night/day switch pick up the
        // new colour and background.
        int textColor = NightMode.applyToColor(SkinPanelState.isNightSkin() ? 0xffd5d8dd : 0xff9499ac);
        TextView textView = (TextView) vh.findView(R.id.tv_content);
        textView.setTextColor(textColor);
        textView.setText(item.content);
        View view = vh.findView(R.id.fl_yan_photo_bg);
        int draw = SkinPanelState.isNightSkin() ? R.drawable.clip_text_halfscreen_bg_night : R.drawable.clip_text_halfscreen_bg;
        Drawable drawable = context.getResources().getDrawable(draw);
        drawable.setColorFilter(NightMode.getColorFilter());
        view.setBackgroundDrawable(drawable);
        // Ties the card view to its item under this id key; onClick and onLongClick read it back
        // and ignore views whose tag is not a ClipItem.
        view.setTag(R.id.fl_yan_photo_bg, item);
        view.setOnClickListener(CloudClipPage.this);
        view.setOnLongClickListener(CloudClipPage.this);
        View vStick = vh.findView(R.id.v_stick);
        // The pin marker follows the item's stuck flag, and queryClips sorts pinned rows first.
        vStick.setVisibility(item.stuck ? View.VISIBLE : View.GONE);
      }

      @Override
      public int getItemLayoutId(int type) {
        return R.layout.panel_local_clipboard_item_view;
      }
    };
    recyclerView.setAdapter(adapter);
    // Night-mode filters on the loading overlay are applied only once here, so a skin change after
    // construction does not restyle it.
    loadingLayout.findViewById(R.id.clip_loading).getBackground().setColorFilter(NightMode.getColorFilter());
    ImageView loadingImage = (ImageView) loadingLayout.findViewById(R.id.progress_dialog_waiting_image);
    loadingImage.setColorFilter(NightMode.getColorFilter());
    TextView loadingText = (TextView) loadingLayout.findViewById(R.id.progress_dialog_text_msg);
    loadingText.setTextColor(NightMode.applyToColor(0xff9499ac));
  }

  public void refresh() {
    // With the clipboard setting off, nothing changes, including queryHelper and the views.
    if (SettingsManager.getInstance().isClipOpen()) {
      queryHelper = new ClipQueryHandler(context.getContentResolver());
      User user = SettingsManager.getInstance().getUserInfo();
      // A missing user is treated the same as an empty sgid: both show the login panel and release
      // the loading guard.
      String sgid = (user == null ? "" : user.getSgid());
      if (null == sgid || "".equals(sgid)) {
        showState(12);
        loading = false;
      } else {
        // List state is set first; with a network it is replaced by the loading state, and without
        // one it stays while local cloud rows are queried.
        showState(11);
        if (DictConfigClient.isNetworkAvailable(context)) {
          handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
              if (paused) {
                loading = false;
                loadingLayout.setVisibility(View.GONE);
                return;
              }
              if (!paused) {
                // msg.obj is parsed through String.valueOf, so either an Integer or a numeric
                // String works; a non-numeric value would throw NumberFormatException.
                int where = Integer.parseInt(String.valueOf(msg.obj));
                switch (where) {
                  // Reply to the refresh sync. A result of 0 or 2 requeries the list, and loading
                  // stays set because queryClips does not clear it. A result of 15 shows the
                  // overdue toast and the login panel. Any other result shows a network toast but
                  // still queries the locally stored rows.
                  case 10:
                    if (msg.what == 0 || msg.what == 2) {
                      queryClips();
                    } else if (msg.what == 15) {
                      ThrottledToast.showThrottled(context, R.string.overdue_toast_text, Toast.LENGTH_SHORT);
                      showState(12);
                      loading = false;
                    } else {
                      ThrottledToast.showThrottled(context, R.string.network_error_local_toast_text, Toast.LENGTH_SHORT);
                      queryClips();
                    }
                    break;
                  // Reply to a task tagged 1. The deleting overlay and the card highlight are
                  // cleared first, whatever the result. A result of 0 requeries and toasts
                  // success, 15 switches to login, and anything else toasts an error and releases
                  // the guard.
                  case 1:
                    loadingLayout.setVisibility(View.GONE);
                    if (null != selectedView) {
                      selectedView.setSelected(false);
                    }
                    if (msg.what == 0) {
                      queryClips();
                      ThrottledToast.showThrottled(context, R.string.succ_delete_toast_text, Toast.LENGTH_SHORT);
                    } else if (msg.what == 15) {
                      ThrottledToast.showThrottled(context, R.string.overdue_toast_text, Toast.LENGTH_SHORT);
                      showState(12);
                      loading = false;
                    } else {
                      ThrottledToast.showThrottled(context, R.string.error_delete_toast_text, Toast.LENGTH_SHORT);
                      loading = false;
                    }
                    break;
                }
              }
            }
          };
          if (handler != null) {
            showState(13);
            // A second refresh while a sync is in flight still switches to the loading state but
            // enqueues no new task.
            if (!loading) {
              loading = true;
              QTaskService.enqueue(new ClipSyncTask(context, handler, null, 10));
            }
          }
        } else {
          ThrottledToast.showThrottled(context, R.string.network_error_local_toast_text, Toast.LENGTH_SHORT);
          queryClips();
        }
      }
    }
  }

  public void hideCloudPanel() {
    if (cloudPanel != null) {
      // Clears busy so the delete button responds again the next time the panel opens.
      cloudPanel.resetBusy();
      cloudPanelView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * 10: no data, 11: list, 12: login panel, 13: loading
   */
  void showState(int state) {
    // Values other than 10 to 13 leave every view unchanged; the action panel is never touched by
    // any state.
    switch (state) {
      case 10:
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        localPanelView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        break;
      case 11:
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        localPanelView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        break;
      case 12:
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        localPanelView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        break;
      case 13:
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        localPanelView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        break;
    }
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  /**
   * Selects only rows whose type is cloud, newest pinned first (stickTime desc), then newest by
   * time; it is issued with token 0.
   */
  void queryClips() {
    String filter = "type = ? ";
    String args[] = {"cloud"};
    queryHelper.startQuery(0, this, ClipBoardProvider.CONTENT_URI, null, filter, args, "stickTime desc,time desc");
  }

  public void setClips(List<ClipItem> clips) {
    // The guard is released whatever arrives; an empty list shows the no-data view and keeps the
    // previous adapter items.
    loading = false;
    if (ListUtils.isEmpty(clips)) {
      showState(10);
    } else {
      showState(11);
      adapter.setItems(clips);
      // Posted so item decorations are recomputed on the next frame, after the adapter has taken
      // the new items.
      recyclerView.post(new Runnable() {
        @Override
        public void run() {
          recyclerView.invalidateItemDecorations();
        }
      });
    }
  }

  public void setNoDataTextColor(int color) {
    noDataText.setTextColor(color);
  }

  public View getRootView() {
    return rootView;
  }

  public void uploadText(String text) {
    // Sends the text straight to the editor through the skin host's render context.
    skinManager.getRenderContext().commitText(text);
  }

  /**
   * Closes the action panel, removes the card highlight and clears the panel's busy flag so the
   * next delete tap is accepted.
   */
  private void resetSelection() {
    if (null != cloudPanelView) {
      cloudPanelView.setVisibility(View.GONE);
    }
    if (null != selectedView) {
      selectedView.setSelected(false);
    }
    if (null != cloudPanel) {
      cloudPanel.resetBusy();
    }
  }

  @Override
  public void onDelete() {

    if (DictConfigClient.isNetworkAvailable(context)) {
      if (selectedItem != null) {
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b236");
        String deleting = context.getString(R.string.deleting_text);
        // The panel closes and the deleting overlay appears. It stays visible until the handler's
        // tag-1 branch or a paused reply hides it.
        cloudPanelView.setVisibility(View.GONE);
        cloudPanel.resetBusy();
        loadingLayout.setVisibility(View.VISIBLE);
        progressText.setText(deleting);
        // Token 9 query for the selected item's id.
        String[] args = {String.valueOf(selectedItem.id)};
        queryHelper.startQuery(9, this, ClipBoardProvider.CONTENT_URI, null, "id = ?", args, null);
      } else {
        resetSelection();
      }
    } else {
      // Without a network the selection is dropped and nothing is deleted.
      resetSelection();
      ThrottledToast.showThrottled(context, R.string.network_error_toast_text, Toast.LENGTH_SHORT);
    }
  }

  public void addClip(ClipItem clipItem) {
    // Wraps the single item in a list. While a sync is in flight the item is not enqueued at all.
    List<ClipItem> lst = new ArrayList<ClipItem>();
    lst.add(clipItem);
    if (!loading) {
      loading = true;
      QTaskService.enqueue(new ClipSyncTask(context, handler, lst, 1));
    }
  }

  @Override
  public void onDismiss() {
    resetSelection();
  }

  @Override
  public boolean onLongClick(View v) {
    Object obj = v.getTag(R.id.fl_yan_photo_bg);
    if (null != obj && obj instanceof ClipItem) {
      selectedItem = (ClipItem) obj;
      selectedView = v;
      if (null != cloudPanelView) {
        cloudPanelView.setVisibility(View.VISIBLE);
      }
      cloudPanel.setClipItem(selectedItem);
      selectedView.setSelected(true);
    }
    // Always returns true, which consumes the long press so no click is also delivered for it.
    return true;
  }

  @Override
  public void onClick(View v) {
    // The click is logged before the tag is checked, so taps on untagged views are counted too.
    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b243");
    Object obj = v.getTag(R.id.fl_yan_photo_bg);
    if (null != obj && obj instanceof ClipItem) {
      ClipItem item = (ClipItem) obj;
      String[] args = {String.valueOf(item.id)};
      // Token 1 query for the tapped item's id.
      queryHelper.startQuery(1, this, ClipBoardProvider.CONTENT_URI, null, "id = ?", args, null);
    }
  }
}
