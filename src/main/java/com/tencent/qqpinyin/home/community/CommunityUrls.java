/*
 * Holds the community page and API address constants, each built by appending a fixed path to a
 * host read from ServerUrls; the entries ending in Format carry one %s slot for an id, filled with
 * String.format.
 */
package com.tencent.qqpinyin.home.community;

import com.tencent.qqpinyin.common.api.ServerUrls;

public class CommunityUrls {
    /**
     * Both hosts are read once, when this class is first initialized, so later values returned by
     * ServerUrls are not seen by any of these constants.
     */
    public static final String apiHost = ServerUrls.getApiUrl();
    public static final String communityHost = ServerUrls.getWebUrl();
    public static final String homeUrl     = communityHost + "/community/home";
    public static final String postUrl     = communityHost + "/community/user/post";
    public static final String userPostUrlFormat = communityHost + "/community/user/post/%s";
    public static final String friendUrl   = communityHost + "/community/friend";
    public static final String friendUrlFormat = communityHost + "/community/friend/%s";
    public static final String messageUrl  = communityHost + "/community/message";
    public static final String topicListUrl  = communityHost + "/community/topic/list";

    public static final String blacklistStatusUrl = apiHost + "/api/community/post/get_blacklist_status";//获取黑名单状态
    public static final String postDetailUrlFormat = apiHost + "/community/post/detail/%s";//获取帖子详情
    public static final String topicDetailUrlFormat = communityHost + "/community/topic/detail/%s";//获取话题详情
    public static final String shareCheckUrl = apiHost + "/api/community/post/share/share_check"; // 分享前判断
}
