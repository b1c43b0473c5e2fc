/*
 * Static helpers that each build an HttpTask for one collection endpoint, attach the caller's
 * RequestHandler and a single parameter, then enqueue it. None of them returns a result, so the
 * outcome reaches the caller only through the handler. Requests go to the addresses fixed in
 * VoiceApiUrls.
 */
package com.tencent.qqpinyin.voice.http;

import android.content.Context;

import com.tencent.qqpinyin.request.HttpTask;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.RequestHandler;

public class VoiceHttpRequests {

  public static <T> void addCollection(Context context, String aid, RequestHandler<T> callback) throws
      AppException {
    HttpTask task = HttpTask.Builder.create(context, VoiceApiUrls.ADD_COLLECTION_URL)
        .setCallback(callback).addParam("aid", aid).build();
    task.enqueue();
  }

  public static <T> void deleteCollection(Context context, String aid, RequestHandler<T> callback) {
    HttpTask task = HttpTask.Builder.create(context, VoiceApiUrls.DEL_COLLECTION_URL)
        .setCallback(callback).addParam("aid", aid).build();
    task.enqueue();
  }

  public static <T> void getCollectionForKeyboard(Context context, long lastUpdateTime, RequestHandler<T>
      callback) {
    HttpTask task = HttpTask.Builder.create(context, VoiceApiUrls.GET_COLLECTION_URL)
        .setCallback(callback).addParam("lastUpdateTime", Long.valueOf(lastUpdateTime)).build();
    task.enqueue();
  }
}
