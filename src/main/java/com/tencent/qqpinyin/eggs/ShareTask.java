/*
 * Renders the share card in the background step, then saves it to a temporary PNG named
 * easter_share.png and passes the saved path to the callback.
 */
package com.tencent.qqpinyin.eggs;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.util.TempFileHelper;

final class ShareTask extends HttpAsyncTask {
  final EasterShareRenderer renderer;
  final EasterShareRenderer.ShareCallback callback;

  ShareTask(EasterShareRenderer renderer, EasterShareRenderer.ShareCallback callback) {
    this.renderer = renderer;
    this.callback = callback;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    // params must be the strings background path, screen name, avatar path and type, in that
    // order.
    Object[] args = params;
    String bgPath = (String) args[0];
    String screenName = (String) args[1];
    String avatarPath = (String) args[2];
    String type = (String) args[3];

    // Uses the renderer's stored application context rather than one passed in.
    return renderer.createShareBitmap(renderer.appContext, bgPath, screenName, avatarPath, type);
  }

  @Override
  protected final void onPostExecute(Object result) {
    Bitmap noticeBoard = (Bitmap) result;
    super.onPostExecute(noticeBoard);
    // The callback receives whatever path TempFileHelper returns for the rendered bitmap.
    String tmpPath = TempFileHelper.saveBitmapToTemp(
        renderer.appContext, noticeBoard, "easter_share.png");
    callback.onResult(tmpPath);
  }
}
