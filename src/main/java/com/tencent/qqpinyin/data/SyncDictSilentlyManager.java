/*
 * Decides whether to start a background user-dictionary sync and runs the check on a dedicated
 * thread. startSync launches a SyncDictThread only when no run is in progress. That thread calls
 * syncUserDictSliently with its own handler, and every early exit posts message 0 to it, which
 * clears mIsRunning and ends the thread. Work is handed to SyncDictManagerUi only when auto-sync
 * is on, a user id exists, a previous sync time is stored, and enough time has passed for the
 * connected network type.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.settings.ConfigSetting;

public class SyncDictSilentlyManager
{
    private static SyncDictSilentlyManager mInstance = null;
    private Context mContext = null;
    private Handler mCallbackHandler = null;
    /**
     * Guards against overlapping runs. startSync sets it, and SyncDictHandler clears it once a
     * message reaches the sync thread's handler.
     */
    boolean mIsRunning = false;
    
    protected SyncDictSilentlyManager()    
    {
    }
    
    public static SyncDictSilentlyManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new SyncDictSilentlyManager();
        }
        // Every call replaces the context and clears the callback handler on the one shared
        // instance.
        mInstance.mContext = context;
        mInstance.mCallbackHandler = null;
        return mInstance;
    }
    
    final void syncUserDictSliently(Handler callback)
    {
        if (!ConfigSetting.getInstance().getAutoSyncDictEnabled())
        {
            callback.sendEmptyMessage(0);
            return;
        }
        
        User user = ConfigSetting.getInstance().getUser();
        String userId = (user == null) ? "" : user.getUserId();
        if (TextUtils.isEmpty(userId))
        {
            callback.sendEmptyMessage(0);
            return;
        }
       
        long lastSync = ConfigSetting.getInstance().getLastSyncDictTime();
        long currentTime = System.currentTimeMillis();
        //第一次同步，直接设置同步时间，不执行同步
        if (lastSync == 0)
        {
             ConfigSetting.getInstance().setLastSyncDictTime(currentTime);
             ConfigSetting.getInstance().setLastSyncUserDictTime(System.currentTimeMillis(),userId);
             ConfigSetting.getInstance().commit(16);
             ConfigSetting.getInstance().writeBack();
             callback.sendEmptyMessage(0);
             return;
        }
        //如果上次同步时间至今已经超过7天，并且当前是移动网络，则执行同步
        //如果上次同步时间至今已经超过2天，并且当前是wifi网络，则执行同步
        if (UpdateService.isWifiConnected(mContext))
        {
            // The Wi-Fi threshold is two days: 2*24*60*60*1000 = 172,800,000 ms, which fits in an
            // int before it is compared as a long.
            if (currentTime - lastSync >= (2 * 24 * 60 * 60 * 1000))
            {
                SyncDictManagerUi dictManagerUi = SyncDictManagerUi.getInstance(mContext);
                dictManagerUi.syncPhoneUserDictSliently(callback);
                return;
            }
        }
        else if (UpdateService.isMobileConnected(mContext))
        {
            // The mobile threshold is 7*24*60*60*1000 = 604,800,000 ms, still within int range.
            if (currentTime - lastSync >= (7 * 24 * 60 * 60 * 1000))
            {
                 SyncDictManagerUi dictManagerUi = SyncDictManagerUi.getInstance(mContext);
                 dictManagerUi.syncPhoneUserDictSliently(callback);
                 return;
            }
        }
        
        // Reached when the interval has not yet elapsed or when neither Wi-Fi nor mobile is
        // connected, so the run ends without syncing.
        callback.sendEmptyMessage(0);
    }
    
    public void setCallbackHandler(Handler callback)
    {
        mCallbackHandler = callback;
    }
    
    public void startSync()
    {
        if (mIsRunning == false)
        {
            mIsRunning = true;
            new SyncDictThread(this).start();
        }
    }
}
