/*
 * Closes the skin preview screen when external storage is ejected, then unregisters the screen's
 * receiver, ignoring the exception thrown if that receiver is already unregistered.
 */
package com.tencent.qqpinyin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// SD卡拔出时结束皮肤预览程序
  class SDCardRemoveBroadcastReceiver extends BroadcastReceiver {
    final SkinOnlinePreviewActivity activity;

    SDCardRemoveBroadcastReceiver(SkinOnlinePreviewActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // 关闭皮肤预览界面
      activity.finish();
      try {
        // 卸载广播
        activity.unregisterReceiver(activity.mReceiver);
      } catch (Exception e) {
        // 异常不处理
      }
    }
  }
