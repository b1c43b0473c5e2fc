/*
 * Popup with Delete and Edit actions for one clip item, reporting back through CloudClipListener.
 * The busy flag lets Delete call onDelete only once until the owner calls resetBusy(), and while
 * set it also blocks dismissal by tapping the background. Edit closes the keyboard UI and opens
 * FullScreenClipActivity for the current item in cloud mode.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class CloudClipPanel {

  private View rootView;
  private Context context;
  private SkinHost skinManager;
  private CloudClipListener listener;
  private ClipItem clipItem;
  /**
   * Set by the first Delete tap; only resetBusy() clears it.
   */
  private boolean busy = false;

  public CloudClipPanel(SkinHost skinHost, final Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootView = inflater.inflate(R.layout.cloud_clip_halfscreen_dialog, null);
    this.context = context;
    this.skinManager = skinHost;
    TextView delete = (TextView) rootView.findViewById(R.id.cloud_clip_delete);
    delete.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        if (!busy) {
          busy = true;
          if (listener != null) {
            listener.onDelete();
          }
        }
      }
    });
    TextView compile = (TextView) rootView.findViewById(R.id.cloud_clip_compile);
    compile.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b235");
        BoardManager.dismissBoard();
        skinManager.getViewManager().dismissPopups();
        skinManager.getRenderContext().hideKeyboard();
        Intent intent = new Intent();
        // Without a prior setClipItem the activity gets no id extra, only the action.
        if (null != clipItem) {
          intent.putExtra("id", clipItem.id);
        }
        intent.putExtra("action", "cloud");
        intent.setClass(context, FullScreenClipActivity.class);
        // NEW_TASK is required when starting an activity from a non-activity context, such as the
        // application context the page passes in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
      }
    });
    rootView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // Ignored while a delete is pending, so the overlay cannot be dismissed mid-delete.
        if (!busy && listener != null) {
          listener.onDismiss();
        }
      }
    });
    View innerLayout = rootView.findViewById(R.id.ll_container);
    innerLayout.getBackground().setColorFilter(NightMode.getColorFilter());
    delete.setTextColor(NightMode.applyToColor(0xfff2f5fe));
    compile.setTextColor(NightMode.applyToColor(0xfff2f5fe));
    View line = rootView.findViewById(R.id.cloud_line);
    line.getBackground().setColorFilter(NightMode.getColorFilter());
  }

  public void setClipItem(ClipItem clipItem) {
    this.clipItem = clipItem;
  }

  public void resetBusy() {
    busy = false;
  }

  public View getRootView() {
    return rootView;
  }

  public void setListener(CloudClipListener listener) {
    this.listener = listener;
  }

  /**
   * onDelete comes from the Delete button when not busy; onDismiss comes from a tap on the popup
   * background.
   */
  public static interface CloudClipListener {
    public void onDelete();

    public void onDismiss();
  }

}
