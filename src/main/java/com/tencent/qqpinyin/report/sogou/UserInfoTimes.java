/*
 * Holds one app's counters and timestamps and applies the changes that AppUserInfoCollect asks
 * for, choosing the field by that class's KEY_USERINFO_* constants. The getters return 0, and
 * updateUserInfoTimes() changes nothing, for keys they do not handle. FC updates also raise the
 * owner's isSaveAppInfo flag.
 */
package com.tencent.qqpinyin.report.sogou;

class UserInfoTimes {
    private int fcTimes;
    private int scTimes;
    private int pk_numTimes;
    /** 第一次使用该应用的时间 */
    private long firstTimes;
    /** 最后一次使用该应用的时间 */
    private long lastTimes;

    /**
     * Back-reference, used only to set the owner's save flag on FC updates.
     */
    final AppUserInfoCollect owner;
    
    UserInfoTimes(AppUserInfoCollect owner) {
        this.owner = owner;
        fcTimes = 0;
        scTimes = 0;
        pk_numTimes = 0;
        firstTimes = 0;
        lastTimes = 0;
    }
    
    /**
     * Returns the first or last time for the two time keys; any other key gives 0.
     */
    public long getUserInfoFirstLastTimes(int userInfoKey) {
        long userTimes = 0; 
        switch (userInfoKey) {
            case AppUserInfoCollect.KEY_USERINFO_FIRSTTIME:
                userTimes = this.firstTimes;
                break;
            case AppUserInfoCollect.KEY_USERINFO_LASTTIME:
                userTimes = this.lastTimes;
                break;
        }
        return userTimes;
    }

    /**
     * Returns the FC, SC or PK_NUM count; time keys and unknown keys give 0, because the times are
     * long values read through getUserInfoFirstLastTimes().
     */
    public int getUserInfoTimes(int userInfoKey) {
        int userTimes = 0; 
        switch (userInfoKey) {
            case AppUserInfoCollect.KEY_USERINFO_FC:
                userTimes = this.fcTimes;
                break;
            case AppUserInfoCollect.KEY_USERINFO_SC:
                userTimes = this.scTimes;
                break;
            case AppUserInfoCollect.KEY_USERINFO_PK_NUM:
                userTimes = this.pk_numTimes;
                break;
        }
        return userTimes;
    }
    
    public void setFcTimes(int fcTimes) {
        this.fcTimes = fcTimes;
    }
    
    public void setFirstTimes(long firstTimes) {
        this.firstTimes = firstTimes;
    }
    
    public void setLastTimes(long lastTimes) {
        this.lastTimes = lastTimes;
    }

    public void setPk_numTimes(int pk_numTimes) {
        this.pk_numTimes = pk_numTimes;
    }

    public void setScTimes(int scTimes) {
        this.scTimes = scTimes;
    }

    /**
     * timeMillis is used only by the two time keys, and isFlag only by SC.
     */
    public void updateUserInfoTimes(int userInfoKey, long timeMillis,
            boolean isFlag) {
        switch (userInfoKey) {
            case AppUserInfoCollect.KEY_USERINFO_FC:
                // Marks the collector as changed so that judgeSaveAppUserInfo() will save it.
                owner.isSaveAppInfo = true;
                this.fcTimes++;
                break;
            case AppUserInfoCollect.KEY_USERINFO_SC:
                // True decrements. There is no lower bound, so a count of 0 becomes -1.
                if (isFlag) {
                    this.scTimes--;
                } else {
                    this.scTimes++;
                }
                break;
            case AppUserInfoCollect.KEY_USERINFO_PK_NUM:
                this.pk_numTimes++;
                break;
            case AppUserInfoCollect.KEY_USERINFO_FIRSTTIME:
                this.firstTimes = timeMillis;
                break;
            case AppUserInfoCollect.KEY_USERINFO_LASTTIME:
                this.lastTimes = timeMillis;
                break;
        }
    }
}
