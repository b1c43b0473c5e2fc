/*
 * Static helpers for the personal "mine" pages: counter formatting, age and sign calculation, tab
 * lists of fragments, level badge bitmaps, profile and follow requests, pingback statistics and a
 * layered background drawable. Each network method wraps its parameters in a RequestWrapper with
 * caching off, tags it with its URL and queues it on the shared RequestManager. Results reach the
 * caller through a JsonDataParser. Profile data is read from AccountApi, either on a background
 * task or synchronously. Per-user background URLs persist in HomePrefs under a key built from a
 * fixed prefix plus the uid, which is the only value this class holds.
 */
package com.tencent.qqpinyin.home.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.common.api.MyInfoBean;
import com.tencent.qqpinyin.common.api.OtherInfoBean;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.home.bean.UserBgImgInfo;
import com.tencent.qqpinyin.home.bean.UserFollowInfo;
import com.tencent.qqpinyin.home.community.HomePrefs;
import com.tencent.qqpinyin.home.fragment.CreativeWorkFragment;
import com.tencent.qqpinyin.home.fragment.DynamicMineFragment;
import com.tencent.qqpinyin.home.fragment.SkinMineFragment;
import com.tencent.qqpinyin.home.module.AppInterfaceProxyImpl;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的各种功能辅助工具类
 */
public class MineHelper {

    /**
     * 格式化取值后面加 +，如：0, 1, 999+
     * @param val 当前值
     * @return 格式化后的字符串
     */
    public static String formatCount(int val) {
        StringBuilder sbCount = new StringBuilder();
        // Values up to 999, including zero and negatives, print as they are, while 1000 and above
        // collapse to the fixed cap, so 999 gives "999" and 1000 gives "999+".
        if (val < 1000) {
            sbCount.append(val);
        } else {
            sbCount.append("999+");
        }
        return sbCount.toString();
    }

    /**
     * 格式化万/亿单位的计数
     */
    public static String formatWanCount(int val) {
        StringBuilder sb = new StringBuilder();
        if (val < 10000) {
            sb.append(val);
        } else {
            // From 10000 up, the count is shown in units of ten thousand with at most one decimal;
            // for 123456, wan is 12 and the leftover 3456 gives a tenth digit of 3, so the result
            // is "12.3万". Negative values fall into the first branch and print unchanged.
            int wan = val / 10000;
            if (wan < 10000) {
                sb.append(wan);
                // The tenth digit is truncated, not rounded, and is left out when it is zero, so
                // 129999 gives "12.9万" and 120500 gives "12万".
                int rest = val % 10000 / 1000;
                if (rest > 0) {
                    sb.append(".").append(rest);
                }
                sb.append("万");
            } else {
                // Once wan reaches 10000, meaning val is at least 100000000, the count switches to
                // units of a hundred million; for 150000000, wan is 15000, which gives 1 and a
                // tenth digit of 5, so "1.5亿".
                sb.append(wan / 10000);
                int rest = wan % 10000 / 1000;
                if (rest > 0) {
                    sb.append(".").append(rest);
                }
                sb.append("亿");
            }
        }
        return sb.toString();
    }

    /**
     * 把单位文字和数字分开显示
     * @param iVal 值
     * @return 输出{文字, 字号}列表，数字和单位各占一项
     */
    public static List<Pair<String /*文字*/, Integer /* 字号 */>> splitUnitText(String iVal) {
        List<Pair<String /*文字*/, Integer /* 字号 */>> result = new ArrayList<>();
        int iFontNum = AutoLayoutScaler.scaleWidth(68.0f);
        int iFontUnit = AutoLayoutScaler.scaleWidth(60.0f);
        if (!TextUtils.isEmpty(iVal)) {
            int iUnitPos = -1;
            // The ten-thousand unit is checked first, so a string holding both units splits at its
            // last 万. The text before the unit gets the larger scaled size and the unit gets the
            // smaller one, so "12.3万" becomes ("12.3", number size) then ("万", unit size). Any
            // characters after the unit are dropped.
            if (iVal.contains("万")) {
                iUnitPos = iVal.lastIndexOf("万");
                if (iUnitPos != -1 && iUnitPos < iVal.length()) {
                    result.add(Pair.create(iVal.substring(0, iUnitPos), iFontNum));
                    result.add(Pair.create("万", iFontUnit));
                    return result;
                }
            } else if (iVal.contains("亿")) {
                iUnitPos = iVal.lastIndexOf("亿");
                if (iUnitPos != -1 && iUnitPos < iVal.length()) {
                    result.add(Pair.create(iVal.substring(0, iUnitPos), iFontNum));
                    result.add(Pair.create("亿", iFontUnit));
                    return result;
                }
            } else {
                // Text without either unit yields a single pair at the number size, and null or
                // empty input yields an empty list.
                result.add(Pair.create(iVal, iFontNum));
            }
        }
        return result;
    }

    /**
     * 根据生日获取当前的年数
     * @return 输出有效年龄
     */
    public static int getAgeYears(Date birth) {
        Calendar cal = Calendar.getInstance();
        if (cal.before(birth)) {
            // 过往时期还没出生
            return 0;
        }
        int age = 0;
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        // Today's year, month and day must be read before this line, because the same Calendar is
        // then pointed at the birth date and read again.
        cal.setTime(birth);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        age = yearNow - yearBirth;
        // Takes one year off when this year's birthday has not come yet: either an earlier month
        // than the birth month, or the same month with an earlier day. Both month values come from
        // Calendar.MONTH and are zero-based, so the comparison is consistent. With a birth day of
        // 9 in the current month and today being the 5th, the year difference drops by one.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    // 当前月份没满生日
                    age--;
                }
            } else {
                age--;
            }
        }
        // A negative result, as from a birth date later than now, is clamped to 0.
        return age >= 0 ? age : 0;
    }

    /**
     * 获取对应星座名称
     *
     * @param iMonth 当前月份，从1~12
     * @param iDay   当前日期，从1~31
     * @return 输出星座名称
     */
    public static String getZodiacSign(int iMonth, int iDay) {
        int[] iSignDayLine = {21, 20, 21, 21, 22, 22, 23, 24, 24, 24, 23, 22};
        String[] sSigns = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        // Turns the 1-based month into an index, so a month outside 1 to 12 throws
        // ArrayIndexOutOfBoundsException. Each day-table entry is the first day of that month that
        // belongs to the next sign. The name table has 13 entries whose first and last are equal,
        // so late December wraps to the same sign as early January. For January 20, index 0 and 20
        // < 21 pick the first name, while January 21 picks the second.
        iMonth--;
        return iDay < iSignDayLine[iMonth] ? sSigns[iMonth] : sSigns[iMonth + 1];
    }

    /**
     * 获取创作的各种展示内容，参数中会标记为查看自己
     *
     * @return 输出用户需要的显示对象
     */
    public static List<Pair<String, Fragment>> getCreationTabsWithWatchFlag(Context iContext, Bundle iArgument) {
        if (iArgument == null) {
            iArgument = new Bundle();
        }
        // The flag is written into the caller's own bundle, so that Bundle carries is_watch_other
        // as false wherever it is used later; a null argument gets a fresh bundle instead.
        iArgument.putBoolean("is_watch_other", false);
        List<Pair<String, Fragment>> iRstFragment = new ArrayList<>(3);
        Fragment iArrDynamicFragment = null;
        iArrDynamicFragment = DynamicMineFragment.instantiate(iContext, DynamicMineFragment.class.getName(), iArgument);

        iArrDynamicFragment = CreativeWorkFragment.instantiate(iContext, CreativeWorkFragment.class.getName(), iArgument);
        // The returned list has one entry: the creation title paired with the CreativeWorkFragment
        // built from the given arguments.
        iRstFragment.add(Pair.create(iContext.getResources().getString(R.string.mine_creation_title), iArrDynamicFragment));

        return iRstFragment;
    }

    /**
     * 获取创作的各种展示内容
     *
     * @return 输出用户需要的显示对象
     */
    public static List<Pair<String, Fragment>> getCreationTabs(Context iContext, Bundle iArgument) {
        List<Pair<String, Fragment>> iRstFragment = new ArrayList<>(3);
        Fragment iArrDynamicFragment = null;
        iArrDynamicFragment = DynamicMineFragment.instantiate(iContext, DynamicMineFragment.class.getName(), iArgument);

        iArrDynamicFragment = CreativeWorkFragment.instantiate(iContext, CreativeWorkFragment.class.getName(), iArgument);
        // Gives the same single creation tab as getCreationTabsWithWatchFlag, but passes the
        // bundle through untouched and without replacing null.
        iRstFragment.add(Pair.create(iContext.getResources().getString(R.string.mine_creation_title), iArrDynamicFragment));

        return iRstFragment;
    }

    /**
     * 返回皮肤和快捷短语的显示tab
     * @return 输出用户需要的显示对象
     */
    public static List<Pair<String, Fragment>> getSkinAndPhraseTabs(Context iContext, Bundle iArgument) {
        List<Pair<String, Fragment>> iRstFragment = new ArrayList<>();
        Fragment iArrDynamicFragment = null;
        iArrDynamicFragment = SkinMineFragment.instantiate(iContext, SkinMineFragment.class.getName(), iArgument);
        String iArrMagicTitle = iContext.getResources().getString(R.string.mine_skin_num, "");
        String iArrPhraseTitle = iContext.getResources().getString(R.string.mine_quick_phrase_num, "");
        Fragment iArrQuickPhrase = RouterBus.getInstance().build("quickphrase://QuickPhraseMineFragment").getFragment();
        RouterBus.getInstance().build("voice://MagicPackageMineFragment").getFragment();

        // Tab order is quick phrase first, then skin; the phrase fragment comes from the RouterBus
        // route, while the skin fragment is instantiated directly.
        iRstFragment.add(Pair.create(iArrPhraseTitle, iArrQuickPhrase));
        iRstFragment.add(Pair.create(iArrMagicTitle, iArrDynamicFragment));
        return iRstFragment;
    }

    public static List<Pair<String, Fragment>> getSkinTabs(Context iContext, Bundle iArgument) {
        List<Pair<String, Fragment>> iRstFragment = new ArrayList<>();
        Fragment iArrDynamicFragment = null;
        iArrDynamicFragment = SkinMineFragment.instantiate(iContext, SkinMineFragment.class.getName(), iArgument);
        // The title of the single skin tab is formatted with a count of "0".
        String iArrMagicTitle = iContext.getResources().getString(R.string.mine_skin_num, "0");
        iRstFragment.add(Pair.create(iArrMagicTitle, iArrDynamicFragment));
        return iRstFragment;
    }

    /**
     * 根据给出的等级生成指定的等级图标
     */
    public static Bitmap buildLevelBadge(Context iContext, String iLevel) {
        Bitmap iRes = null;
        if (!TextUtils.isEmpty(iLevel)) {
            List<Bitmap> iArrSrc = new ArrayList<>();
            // Text that is not numeric throws NumberFormatException from Integer.valueOf, while
            // null or empty text skips all work and returns null.
            int iPower = Integer.valueOf(iLevel);
            // Splits the level in base 4: a crown is worth 64, a sun 16, a moon 4 and a star 1.
            // Level 27 gives 0 crowns, 1 sun (27 / 16), 2 moons (11 / 4) and 3 stars, six icons in
            // all. Crowns have no cap, so large levels give many crown icons.
            int iCrown = iPower / 64;
            int iSun = (iPower % 64) / 16;
            int iMoon = (iPower % 16) / 4;
            int iStar = iPower % 4;
            int iWidth = AutoLayoutScaler.scaleWidth(54.0f);
            int iHeight = AutoLayoutScaler.scaleWidth(54.0f);
            if (iCrown > 0) {
                Bitmap iBitmap = null;
                for (int i = 0; i < iCrown; i++) {
                    // Each icon is decoded and scaled again on every repetition, and a null bitmap
                    // is skipped, so a failed decode makes the badge shorter.
                    iBitmap = BitmapDrawableUtils.scaleResourceBitmap(iContext, R.drawable.ic_level_crown, 1.0f, iWidth, iHeight);
                    if (iBitmap != null) {
                        iArrSrc.add(iBitmap);
                    }
                }
            }
            if (iSun > 0) {
                Bitmap iBitmap = null;
                for (int i = 0; i < iSun; i++) {
                    iBitmap = BitmapDrawableUtils.scaleResourceBitmap(iContext, R.drawable.ic_level_sun, 1.0f, iWidth, iHeight);
                    if (iBitmap != null) {
                        iArrSrc.add(iBitmap);
                    }
                }
            }
            if (iMoon > 0) {
                Bitmap iBitmap = null;
                for (int i = 0; i < iMoon; i++) {
                    iBitmap = BitmapDrawableUtils.scaleResourceBitmap(iContext, R.drawable.ic_level_moon, 1.0f, iWidth, iHeight);
                    if (iBitmap != null) {
                        iArrSrc.add(iBitmap);
                    }
                }
            }
            if (iStar > 0) {
                Bitmap iBitmap = null;
                for (int i = 0; i < iStar; i++) {
                    iBitmap = BitmapDrawableUtils.scaleResourceBitmap(iContext, R.drawable.ic_level_star, 1.0f, iWidth, iHeight);
                    if (iBitmap != null) {
                        iArrSrc.add(iBitmap);
                    }
                }
            }
            // Icons are passed in crown, sun, moon, star order, and level 0 passes an empty list.
            iRes = BitmapDrawableUtils.concatBitmaps(iArrSrc);
        }
        return iRes;
    }

    /**
     * 请求用户的个人中心图片
     */
    public static void requestMyBgImg(Context ctx, JsonDataParser<UserBgImgInfo> callback) {
        String url = AppInterfaceProxyImpl.URL_MY_BG_IMG;
        RequestManager requestManager = RequestManager.getInstance();
        // Returns without sending while a request tagged with this URL is registered, so repeated
        // calls do not pile up; the tag set below uses the same URL so this check can match it.
        if (requestManager.hasTag(url)) {
            return;
        }
        List<KeyValue> valueList = new ArrayList<>();
        // Sends an empty parameter list using the method that puts the encrypted parameters in the
        // POST body.
        RequestWrapper wrapper = new RequestWrapper(ctx, url, valueList, Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);
        wrapper.setCallback(callback);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }


    public static void requestOtherUserInfo(Context ctx, String uid, JsonDataParser<OtherInfoBean> callback) {
        String url = AppInterfaceProxyImpl.URL_OTHER_USER_INFO;
        List<KeyValue> valueList = new ArrayList<>();
        valueList.add(new KeyValue("uid", uid));
        RequestWrapper wrapper = new RequestWrapper(ctx, url, valueList, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        // Unlike requestMyBgImg, nothing checks for a pending request here, and every uid shares
        // the same URL tag.
        wrapper.setTag(url);
        wrapper.setCallback(callback);
        RequestManager requestManager = RequestManager.getInstance();
        requestManager.addRequest(wrapper.getRequest());
    }


    private static final String TAG_MY_BG_URL = "home_my_bg_url_";

    public static void saveMyBgUrl(Context ctx, String uid, String url) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(url)) {
            HomePrefs homePrefs = HomePrefs.getInstance(ctx);
            // The key is the prefix plus the uid, so each account keeps its own URL. Nothing is
            // written when either the uid or the url is null or empty, so this method never clears
            // a stored value.
            homePrefs.putStringNow(TAG_MY_BG_URL + uid, url);
        }
    }

    public static String loadMyBgUrl(Context ctx, String uid) {
        String ret = "";
        if (!TextUtils.isEmpty(uid)) {
            HomePrefs homePrefs = HomePrefs.getInstance(ctx);
            // An empty uid returns "" without touching the preferences.
            ret = homePrefs.getStringOrEmpty(TAG_MY_BG_URL + uid);
        }
        return ret;
    }

    /**
     *  上报 c194 统计
     */
    public static void reportC194(Context ctx, int iSinceNum, int iContinueDays) {
        // The logged value puts the continuous days before the count, joined by an underscore, so
        // 3 days and a count of 10 log "3_10".
        PingbackLogger.getInstance(ctx).logWithKeyValue("c194", iContinueDays + "_" + iSinceNum);
    }

    /**
     *  上报 c195 统计
     */
    public static void reportC195(Context ctx, int iId, int iClickCount) {
        // Logged as the click count, then the id, so 5 clicks on id 12 log "5_12".
        PingbackLogger.getInstance(ctx).logWithKeyValue("c195", iClickCount + "_" + iId);
    }

    /**
     * 异步获取我的信息
     */
    public static void loadMyInfoAsync(final Context ctx, final JsonDataParser<MyInfoBean> callback) {
        new HttpAsyncTask<String, Integer, MyInfoBean>() {
            @Override
            protected MyInfoBean doInBackground(String... params) {
                MyInfoBean data = null;
                AccountApi account = AccountApi.Holder.getInstance(ctx);
                // Runs on the background thread; a missing account or a logged-out user yields
                // null.
                if (account == null || !account.isLogin()) {
                    return data;
                }
                data = new MyInfoBean();
                data.birthday = account.getBirthday();
                data.editable = account.getEditable() ? 1 : 0;
                data.portraitUrl = account.getPortraitUrl();
                data.phoneNumber = account.getPhoneNumber();
                data.name = account.getName();
                try {
                    data.gender = Integer.parseInt(account.getGender());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                data.signature = account.getSignature();
                data.uid = account.getCommunityUid();
                data.unionId = account.getUnionId();
                data.bgImg = account.getBgImg();
                // Unlike getLocalMyInfo, the counter fields are copied as they are, without
                // turning empty or "null" text into "0".
                data.level = account.getLevel();
                data.todayInputWords = account.getTodayInputWords();
                data.activeDay = account.getActiveDay();
                data.daysToUpgrade = account.getDaysToUpgrade();
                data.continueLoginDays = account.getContinueLoginDays();
                return data;
            }

            @Override
            protected void onPostExecute(MyInfoBean myInfoBean) {
                super.onPostExecute(myInfoBean);
                // When either the bean or the callback is null, no callback method runs, so a
                // logged-out user produces neither a result nor an error.
                if (callback != null && myInfoBean != null) {
                    if (myInfoBean != null) {
                        callback.onResult(myInfoBean);
                    } else {
                        callback.onError(new AppException(401, ""));
                    }
                }
            }
        }.execute("");
    }

    /**
     * 上报 c198 统计
     *
     * @param iContext      上下文
     */
    public static void reportC198(Context iContext, int iHomeType, int iInCommentNum) {
        // Logged as the comment count, then the home type, joined by an underscore.
        PingbackLogger.getInstance(iContext).logWithKeyValue("c198", iInCommentNum + "_" + iHomeType);
    }

    /**
     * 上报 c199 统计
     *
     * @param iContext 上下文
     */
    public static void reportC199(Context iContext, String iTabId) {
        PingbackLogger.getInstance(iContext).logWithKeyValue("c199", iTabId);
    }

    /**
     * 上报 c200 统计
     */
    public static void reportC200(Context iContext, int iTotalCount) {
        PingbackLogger.getInstance(iContext).logWithKeyValue("c200", String.valueOf(iTotalCount));
    }

    /**
     * 关注用户
     */
    public static void followUser(Context ctx, String uid, final JsonDataParser<UserFollowInfo> callback) {
        // Follow and unfollow differ only in the URL passed to requestFollow.
        requestFollow(ctx, AppInterfaceProxyImpl.URL_USER_FOLLOW, uid, callback);
    }

    /**
     * 取消关注用户
     */
    public static void unfollowUser(Context ctx, String uid, final JsonDataParser<UserFollowInfo> callback) {
        requestFollow(ctx, AppInterfaceProxyImpl.URL_USER_UNFOLLOW, uid, callback);
    }

    /**
     * 请求关注接口
     */
    private static void requestFollow(Context ctx, String url, String uid, final JsonDataParser<UserFollowInfo> callback) {
        List<KeyValue> valueList = new ArrayList<KeyValue>();
        // The uid goes both into the key-value list given to the wrapper and, through
        // buildJsonBody, into a JSON post body. The tag is the URL alone, so it is the same for
        // every uid.
        valueList.add(new KeyValue("uid", uid));
        RequestWrapper wrapper = new RequestWrapper<>(ctx, url, valueList, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);
        wrapper.setCharset("UTF-8");
        wrapper.setPostContent(buildJsonBody(valueList));
        wrapper.setCallback(callback);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    /**
     * 根据要请求的数据（kv list）构造JSON请求体
     */
    private static String buildJsonBody(List<KeyValue> keyValueList) {
        String jsonStr = "";
        try {
            String jsonStr2 = "";
            JSONObject jsonObj = new JSONObject();
            // A null or empty list leaves the result as "", so no "data" wrapper is built. A
            // single pair uid with the string value "42" produces {"data":{"uid":"42"}}, and any
            // JSONException also yields "".
            if (CollectionUtils.isNotEmpty(keyValueList)) {
                for (KeyValue kv : keyValueList) {
                    jsonObj.put(kv.getKey(), kv.getValue());
                }
                jsonStr2 = jsonObj.toString();
            }
            if (!TextUtils.isEmpty(jsonStr2)) {
                JSONObject jsonObj2 = new JSONObject();
                jsonObj2.put("data", jsonObj);
                jsonStr = jsonObj2.toString();
            }
        } catch (JSONException e) {
            jsonStr = "";
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * 加载我的社区信息
     */
    public static void loadMyCommunityInfo(Context ctx, JsonDataParser<MyInfoBean> callback) {
        String url = AppInterfaceProxyImpl.URL_MY_COMMUNITY_INFO;
        // Sends no parameters (a null list), with the UTF-8 charset and caching off.
        RequestWrapper wrapper = new RequestWrapper<>(ctx, url, null, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);
        wrapper.setCharset("UTF-8");
        wrapper.setCallback(callback);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    /**
     * 获取本地缓存的我的信息
     */
    public static MyInfoBean getLocalMyInfo(Context ctx) {
        MyInfoBean data = null;
        AccountApi account = AccountApi.Holder.getInstance(ctx);
        // Reads AccountApi synchronously on the calling thread; a logged-out user gets null.
        if (!account.isLogin()) {
            return data;
        }
        data = new MyInfoBean();
        // The bean is stamped with code -2 before any field is filled.
        data.code = -2;
        data.birthday = AccountApi.Holder.getInstance(ctx).getBirthday();
        data.editable = AccountApi.Holder.getInstance(ctx).getEditable() ? 1 : 0;
        if (TextUtils.isEmpty(data.portraitUrl)) {
            data.portraitUrl = AccountApi.Holder.getInstance(ctx).getPortraitUrl();
        }
        data.phoneNumber = AccountApi.Holder.getInstance(ctx).getPhoneNumber();
        data.name = AccountApi.Holder.getInstance(ctx).getName();
        // As in loadMyInfoAsync, a non-numeric gender is logged and leaves gender at the bean's
        // default.
        try {
            data.gender = Integer.parseInt(AccountApi.Holder.getInstance(ctx).getGender());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        data.signature = AccountApi.Holder.getInstance(ctx).getSignature();
        data.uid = AccountApi.Holder.getInstance(ctx).getCommunityUid();
        data.unionId = AccountApi.Holder.getInstance(ctx).getUnionId();
        data.bgImg = AccountApi.Holder.getInstance(ctx).getBgImg();
        // Counter fields go through orDefaultZero, so missing values become "0" here, unlike in
        // loadMyInfoAsync.
        data.level = orDefaultZero(AccountApi.Holder.getInstance(ctx).getLevel());
        data.todayInputWords = orDefaultZero(AccountApi.Holder.getInstance(ctx).getTodayInputWords());
        data.activeDay = orDefaultZero(AccountApi.Holder.getInstance(ctx).getActiveDay());
        data.daysToUpgrade = orDefaultZero(AccountApi.Holder.getInstance(ctx).getDaysToUpgrade());
        data.continueLoginDays = orDefaultZero(AccountApi.Holder.getInstance(ctx).getContinueLoginDays());
        return data;
    }

    public static String orDefaultZero(String sInCache) {
        // Null, empty and the literal text "null" in any letter case all map to "0"; "NULL" gives
        // "0" and "7" stays "7".
        return TextUtils.isEmpty(sInCache)
                || "null".equalsIgnoreCase(sInCache)
                ? "0" : sInCache;
    }

    /**
     * 生成渐变背景
     */
    public static Drawable buildGradientBackground() {
        GradientDrawable mShadowGradientDrawable = new GradientDrawable();
        mShadowGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The bottom layer is a radial shadow that runs from fully transparent to about 10% black
        // (alpha 0x1a out of 0xff), over a radius scaled from 540 design units.
        mShadowGradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        mShadowGradientDrawable.setColors(new int[]{
                0x00000000, 0x1a000000
        });
        mShadowGradientDrawable.setGradientRadius(AutoLayoutScaler.scaleWidth(540.0f));

        // The top layer is a linear gradient that runs from transparent at its top to about
        // half-opaque black at its bottom.
        GradientDrawable mLineGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                0x00000000, 0x7f000000
        });
        mLineGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // 线性渐变层距离顶部的偏移
        int iLineHeight = AutoLayoutScaler.scaleWidth(495.0f);
        // Because the inset is only at the top, the linear gradient starts at the scaled 495
        // offset and runs to the bottom edge, and the area above it shows only the radial layer.
        InsetDrawable indrawable = new InsetDrawable(mLineGradientDrawable, 0, iLineHeight, 0, 0);

        Drawable[] layers = new Drawable[2];
        layers[0] = mShadowGradientDrawable;
        layers[1] = indrawable;

        // LayerDrawable draws its layers in array order, so the linear fade paints over the radial
        // shadow.
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        return layerDrawable;
    }
}
