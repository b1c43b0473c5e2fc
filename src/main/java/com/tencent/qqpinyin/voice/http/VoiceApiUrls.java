/*
 * Holds the endpoint addresses for voice collection and voice package APIs, each built by
 * appending a fixed path to the API base from ServerUrls.
 */
package com.tencent.qqpinyin.voice.http;

import com.tencent.qqpinyin.common.api.ServerUrls;

public class VoiceApiUrls {

  /**
   * Evaluated once when the class initialises, so every URL below keeps the base returned at that
   * moment.
   */
  public static final String BASE_URL = ServerUrls.getApiUrl();

  public static final String ADD_COLLECTION_URL = BASE_URL + "/api/community/voice/add_collection_by_id";
  public static final String DEL_COLLECTION_URL = BASE_URL + "/api/community/voice/del_collection_by_id";
  public static final String GET_COLLECTION_URL = BASE_URL + "/api/community/voice/get_collection_for_keyboard";

  /**
   * Unlike the three collection URLs, these fields are not final and can be reassigned at runtime.
   */
  public static String  RED_POINT_URL = BASE_URL + "/api/voice_pkg/red_point";
  public static String DEFAULT_CATEGORY_URL = BASE_URL + "/api/voice_pkg/default_category";
  public static String  USER_CATEGORY_URL = BASE_URL + "/api/voice_pkg/user_category";
  public static String  CATEGORY_DETAIL_URL = BASE_URL + "/api/voice_pkg/category_detail";
  public static String  USER_ADD_CATEGORY_URL = BASE_URL + "/api/voice_pkg/user_add_cate";
  public static String  USER_DEL_CATEGORY_URL = BASE_URL + "/api/voice_pkg/user_del_cate";
  public static String  USER_SORT_CATEGORY_URL = BASE_URL + "/api/voice_pkg/user_sort_cate";
}
