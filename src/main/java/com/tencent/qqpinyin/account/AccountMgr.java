/*
 * Implements AccountApi as a thin facade. Profile getters read from AccountManager's current
 * account info. Login, logout and sync calls go to LoginManager, and phone binding goes to
 * AccountBindHelper. The two input-word counts add locally cached counts on top of the account's
 * values. init must run before any other method, since every lookup uses the context it stores.
 */
package com.tencent.qqpinyin.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.AccountConfig;
import com.tencent.qqpinyin.account.api.LoginCallback;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.account.api.LoginParams;
import com.tencent.qqpinyin.account.api.listener.LoginStatusListener;
import com.tencent.qqpinyin.account.api.listener.ProfileChangeListener;
import com.tencent.qqpinyin.account.api.listener.SyncListener;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.account.util.AccountRequestUtil;
import com.tencent.qqpinyin.account.util.AccountTypeStore;
import com.tencent.qqpinyin.app.api.words.count.WordsCountManager;

import java.util.Calendar;

@RouterSchema("account/api")
public class AccountMgr implements AccountApi {

    /**
     * Application context saved by init; null until init runs.
     */
    private Context mContext;
    AccountConfig mAccountConfig;

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
        // AccountTypeStore receives the context as passed to init, not the application context
        // kept in mContext.
        mAccountConfig = new AccountTypeStore(context);
    }

    /**
     * True once the account info holds an input-words timestamp above 0.
     */
    public boolean hasExtData() {
        if (getInputWordsDate() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean requestUpdateSogouData() {
        // When logged out this returns false without starting a sync.
        if (!isLogin()) {
            return false;
        }
        return LoginManager.getInstance(mContext).syncSogouData();
    }

    @Override
    public void downloadUserIcon() {
        LoginManager.getInstance(mContext).downloadPortrait();
    }

    @Override
    public AccountConfig getAccountConfig() {

        return mAccountConfig;
    }

    @Override
    public String getQQUserInfoRequestParam() {
        // Builds the encrypted query from the account's id and login type and returns it
        // unchanged.
        String query = AccountRequestUtil.buildEncryptedQuery(
                mContext,
                4,
                AccountManager.getInstance(mContext).getAccountInfo().getSogouId(),
                AccountManager.getInstance(mContext).getAccountInfo().getLoginType()
        );
        return query;
    }

    @Override
    public void login(LoginListener loginCallBack) {
        login(loginCallBack, null);
    }

    /**
     * Clearing listeners first means only loginCallBack hears this login's result. A params bundle
     * opens the user center instead of the login activity.
     */
    public void login(LoginListener loginCallBack, LoginParams params) {
        LoginManager.getInstance(mContext).clearListeners();
        LoginManager.getInstance(mContext).addListener(loginCallBack);
        if (params != null) {
            LoginManager.getInstance(mContext).openUserCenter(mContext, params.getBundle());
        } else {
            LoginManager.getInstance(mContext).openLoginActivity();
        }
    }

    public void hideLoginUi() {
        // Closing the login UI is requested by a broadcast carrying hideLoginUi=true, not by a
        // direct call.
        Intent intent = new Intent("com.tencent.qqpinyin.loginAction");
        intent.putExtra("hideLoginUi", true);
        mContext.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Always returns true; the actual outcome reaches callback through LoginManager.
     */
    public boolean login(int type, Activity activity, LoginListener callback) {
        LoginManager.getInstance(mContext).login(type, activity, callback);
        return true;
    }

    public void removeCallback(LoginListener callback) {
        LoginManager.getInstance(mContext).removeListener(callback);
    }

    @Override
    public void bind(LoginCallback callback) {
        // The one-argument form uses bind type 1.
        bind(1, callback);
    }

    @Override
    public void bind(int type, LoginCallback callback) {
        // callback becomes AccountBindHelper's bind listener, replacing any earlier one.
        AccountBindHelper.getInstance(mContext).bindPhone(type, callback);
    }

    @Override
    public void setUidForOldVersionData(String userId) {
        AccountManager.getInstance(mContext).updateCommunityUid(userId);
    }

    @Override
    public boolean isLogin() {
        return AccountManager.getInstance(mContext).getAccountInfo().isLogin();
    }

    @Override
    public String getUserId() {
        return AccountManager.getInstance(mContext).getAccountInfo().getUserId();
    }

    @Override
    public String getSogouId() {
        return AccountManager.getInstance(mContext).getAccountInfo().getSogouId();
    }

    @Override
    public String getName() {
        return AccountManager.getInstance(mContext).getAccountInfo().getName();
    }

    @Override
    public String getThirdpartName() {
        return AccountManager.getInstance(mContext).getAccountInfo().getThirdpartName();
    }

    @Override
    public String getPhoneNumber() {
        return AccountManager.getInstance(mContext).getAccountInfo().getPhoneNumber();
    }

    public boolean isEditable() {
        return AccountManager.getInstance(mContext).getAccountInfo().isEditable();
    }

    @Override
    public String getGender() {
        return AccountManager.getInstance(mContext).getAccountInfo().getGender();
    }

    @Override
    public String getBirthday() {
        return AccountManager.getInstance(mContext).getAccountInfo().getBirthday();
    }

    @Override
    public String getPortraitUrl() {
        return AccountManager.getInstance(mContext).getAccountInfo().getPortraitUrl();
    }

    @Override
    public String getPortraitFilePath() {
        return AccountManager.getInstance(mContext).getAccountInfo().getPortraitFilePath();
    }

    @Override
    public String getLevel() {
        return AccountManager.getInstance(mContext).getAccountInfo().getLevel();
    }

    @Override
    public String getContinueLoginDays() {
        return AccountManager.getInstance(mContext).getAccountInfo().getContinueLoginDays();
    }

    @Override
    public String getActiveDay() {
        return AccountManager.getInstance(mContext).getAccountInfo().getActiveDay();
    }

    @Override
    public String getDaysToUpgrade() {
        return AccountManager.getInstance(mContext).getAccountInfo().getDaysToUpgrade();
    }

    @Override
    public String getTodayInputWords() {
        // The account's today count is used only when its timestamp falls on today's date;
        // otherwise null is passed and only the local counts are summed. Example: a cached count
        // of 120, getMode of 30 and an account value of "50" dated today give "200"; dated
        // yesterday they give "150".
        long inputWordsDate = getInputWordsDate();
        String date = null;
        if (isToday(inputWordsDate)) {
            date = AccountManager.getInstance(mContext).getAccountInfo().getTodayInputWords();
        }
        return String.valueOf(addLocalWordsCount(date));
    }

    /**
     * Compares year, month and day of month in the device's default time zone, so the day changes
     * at local midnight.
     */
    private boolean isToday(long timestamp) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);
        Calendar today = Calendar.getInstance();
        return time.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && time.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && time.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sums today's cached count, the account info's getMode value and the parsed string. Null or
     * empty strings add nothing, and an unparsable string is logged and skipped, leaving the first
     * two terms.
     */
    private int addLocalWordsCount(String todayInputWords) {
        int wordsCountFromCache = WordsCountManager.getInstance(mContext).getToadayWordsCount();
        int wordsCountFromAccount = AccountManager.getInstance(mContext).getAccountInfo().getMode();
        int sum = wordsCountFromCache + wordsCountFromAccount;
        try {
            if (!TextUtils.isEmpty(todayInputWords)) {
                // Integer.decode also accepts a sign and 0x, 0X or # hex prefixes.
                int wordsFromStats = Integer.decode(todayInputWords);
                sum += wordsFromStats;
            }
        } catch (NumberFormatException ignored) {
            ignored.printStackTrace();
        }
        return sum;
    }

    @Override
    public String getTotalInputWords() {
        // The total gets the same additions of today's local counts.
        int inputWords = addLocalWordsCount(AccountManager.getInstance(mContext).getAccountInfo().getTotalInputWords());
        return inputWords + "";
    }

    @Override
    public String getTotalPcInputWords() {
        return AccountManager.getInstance(mContext).getAccountInfo().getTotalPcInputWords();
    }

    @Override
    public String getTodayPcInputWords() {
        return AccountManager.getInstance(mContext).getAccountInfo().getTodayPcInputWords();
    }

    @Override
    public boolean isSpeedupStatus() {
        return AccountManager.getInstance(mContext).getAccountInfo().isSpeedupStatus();
    }

    @Override
    public int getOrderNum() {
        return AccountManager.getInstance(mContext).getAccountInfo().getOrderNum();
    }

    @Override
    public int getLoginType() {
        return AccountManager.getInstance(mContext).getAccountInfo().getLoginType();
    }

    /**
     * Treated as epoch milliseconds by isToday and as present data by hasExtData when above 0.
     */
    public long getInputWordsDate() {
        return AccountManager.getInstance(mContext).getAccountInfo().getInputWordsDate();
    }

    @Override
    public String getSignature() {
        return AccountManager.getInstance(mContext).getAccountInfo().getSignature();
    }

    @Override
    public String getUnionId() {
        return AccountManager.getInstance(mContext).getAccountInfo().getUnionId();
    }

    @Override
    public String getOriginUserId() {
        return AccountManager.getInstance(mContext).getAccountInfo().getOriginUserId();
    }

    @Override
    public String getCommunityUid() {
        return AccountManager.getInstance(mContext).getAccountInfo().getCommunityUid();
    }

    @Override
    public boolean getEditable() {
        return AccountManager.getInstance(mContext).getAccountInfo().isEditable();
    }

    @Override
    public String getBgImg() {
        return AccountManager.getInstance(mContext).getAccountInfo().getBackgroundImg();
    }

    /**
     * 同步用户数据
     */
    @Override
    public long syncUserCommitWordsCounts() {
        // Returns 0 when logged out without contacting LoginManager.
        if (isLogin()) {
            return LoginManager.getInstance(mContext).syncCommitWords();
        } else {
            return 0;
        }
    }

    @Override
    public boolean requestUpdateQQUserInfo() {
        // Delegates to refreshPhoneUser without checking the login state.
        return LoginManager.getInstance(mContext).refreshPhoneUser();
    }

    @Override
    public void registerLoginStatusChangeListener(LoginStatusListener listener) {
        // Unregister with the matching unregister method.
        AccountManager.getInstance(mContext).registerLoginStatusChangeListener(listener);
    }

    @Override
    public void registerUserIconChangeListener(SyncListener listener) {
        AccountManager.getInstance(mContext).registerUserIconChangeListener(listener);
    }

    public void unregisterLoginStatusChangeListener(LoginStatusListener listener) {
        AccountManager.getInstance(mContext).removeLoginStatusListener(listener);
    }

    public void unregisterUserIconChangeListener(SyncListener listener) {
        AccountManager.getInstance(mContext).removeSyncListener(listener);
    }

    /**
     * Profile listeners are added and removed through AccountManager's matching add and remove
     * pair.
     */
    public void registerUserDataChangeListener(ProfileChangeListener listener) {
        AccountManager.getInstance(mContext).addProfileListener(listener);
    }

    public void unregisterUserDataChangeListener(ProfileChangeListener listener) {
        AccountManager.getInstance(mContext).removeProfileListener(listener);
    }

    @Override
    public void logout() {
        // Delegates entirely to LoginManager.
        LoginManager.getInstance(mContext).logout();
    }
}
