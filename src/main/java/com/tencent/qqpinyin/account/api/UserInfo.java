/*
 * Declares read-only access to the signed-in user's details. Most values come back as strings,
 * including numeric ones such as level, day counts and word counts. Login state, editability and
 * speed-up status are booleans, while login type and order number are ints. AccountApi extends
 * this interface, so the same service object answers these reads.
 */
package com.tencent.qqpinyin.account.api;

/**
 * 提供给各方法调用的用户信息
 */
public interface UserInfo {
    /**
     * 是否登录
     */
    boolean isLogin();

    /**
     * 获取用户的登录的账号
     */
    String getUserId();

    /**
     * 获取用户名称
     */
    String getName();

    /**
     * 获取用户签名
     */
    String getSignature();

    /**
     * 获取用户手机号
     */
    String getPhoneNumber();

    /**
     * 获取用户生日
     */
    String getBirthday();

    /**
     * 获取性别
     */
    String getGender();

    /**
     * 获取用户的头像的uri
     */
    String getPortraitUrl();

    /**
     * 获取头像存储路径
     */
    String getPortraitFilePath();

    /**
     * 获取sogou ID
     */
    String getSogouId();

    /**
     * 获取等级
     */
    String getLevel();

    /**
     * 获取连续登录天数
     */
    String getContinueLoginDays();

    /**
     * 获取升级还差多少天
     */
    String getDaysToUpgrade();

    /**
     * 获取活跃天数
     */
    String getActiveDay();

    /**
     * 是否可编辑
     */
    boolean getEditable();

    /**
     * 获取今日打字
     */
    String getTodayInputWords();

    /**
     * 获取今日pc打字
     */
    String getTodayPcInputWords();

    /**
     * 获取总共打字
     */
    String getTotalInputWords();

    /**
     * 获取pc总共打字
     */
    String getTotalPcInputWords();

    /**
     * 是否为加速状态
     */
    boolean isSpeedupStatus();

    /**
     * 返回用户登录类型
     */
    int getLoginType();

    String getUnionId();

    /**
     * 第三方登录名称
     */
    String getThirdpartName();

    /**
     * 获取原始用户id
     */
    String getOriginUserId();

    int getOrderNum();

    /**
     * 获取社区的用户id
     */
    String getCommunityUid();
}
