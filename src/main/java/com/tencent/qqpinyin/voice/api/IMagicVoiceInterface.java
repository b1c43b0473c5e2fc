/*
 * Declares the voice-package and recorded-voice operations one module exposes to others. It also
 * nests a provider that finds the implementation on the router bus by path and initialises it once
 * with the application context. Callers get the shared object from MagicVoiceProvider2.getInstance
 * and then call its methods. Loads, updates, uploads and list edits report a typed result or an
 * AppException through a MainThreadRequestCallback, while the is/get queries return directly. The
 * recording methods take no arguments and return nothing; their outcome reaches callers through
 * the VoiceRecordListener given to setOriginalVoiceRecordListener.
 */
package com.tencent.qqpinyin.voice.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.support.v4.util.Pair;

import com.evrovan.modulebus.functionbus.IExported;
import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.StringEntity;
import com.tencent.qqpinyin.util.MainThreadRequestCallback;
import com.tencent.qqpinyin.voice.api.callback.VoiceApiCallback;
import com.tencent.qqpinyin.voice.api.model.MagicVoice;
import com.tencent.qqpinyin.voice.api.model.MagicVoiceResult;
import com.tencent.qqpinyin.voice.api.model.MyVoiceItem;
import com.tencent.qqpinyin.voice.api.model.VoiceCategory;
import com.tencent.qqpinyin.voice.api.model.VoiceExtraInfo;
import com.tencent.qqpinyin.voice.api.model.VoiceFileInfo;
import com.tencent.qqpinyin.voice.api.model.VoicePackageData;
import com.tencent.qqpinyin.voice.api.model.VoiceRecordListener;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * When obtained through MagicVoiceProvider2, initContext has already run with the application
 * context before the caller sees the instance.
 */
public interface IMagicVoiceInterface extends IExported {

    class MagicVoiceProvider2 {

        /**
         * Shared implementation, null until the first getInstance call resolves it.
         */
        private static IMagicVoiceInterface instance;

        /**
         * The outer null test avoids taking the lock once the instance exists. The inner test,
         * under the class lock, stops two first callers from each resolving and initialising an
         * implementation. The context passed on later calls is ignored.
         */
        public static IMagicVoiceInterface getInstance(Context context) {
            if (instance == null) {
                synchronized (MagicVoiceProvider2.class) {
                    if (instance == null) {
                        // The route path string is the only link to the implementing module, so it
                        // must match the path that module registers under.
                        instance = (IMagicVoiceInterface) RouterBus.getInstance()
                                .build("/voice/IMagicVoiceInterface")
                                .navigation();
                        // Passes the application context rather than the caller's, so this
                        // long-lived singleton does not hold on to an Activity.
                        instance.initContext(context.getApplicationContext());
                    }
                }
            }
            return instance;
        }

    }

    /**
     * 初始化Context
     * @param context
     */
    void initContext(Context context);

    /**
     * 检测黑名单
     * @param context
     * @param callBack
     */
    void checkBlackList(Context context, MainThreadRequestCallback<Integer, AppException> callBack);

    /**
     * 语音包数据是否正在加载
     *
     * @return
     */
    boolean isPackageLoading();

    /**
     * 添加语音包分类
     *
     * @param categoryId
     */
    void addPackageCate(String categoryId, MainThreadRequestCallback<Void, AppException> callBack);

    /**
     * 语音包删除和排序
     *
     * @param deletedIds
     * @param categoryIds
     * @param callBack
     */
    void deleteAndSortPackage(List<String> deletedIds, List<String> categoryIds,
            MainThreadRequestCallback<Void, AppException> callBack);

    /**
     * 保存录音
     *
     * @param item
     */
    void saveMyVoiceItem(MyVoiceItem item);

    /**
     * 删除录音
     *
     * @param item
     */
    void deleteMyVoiceItem(MyVoiceItem item);

    /**
     * 更新红点信息
     *
     */
    void updateMagicPackageRedDot();

    /**
     * 语音包分类是否存在
     *
     * @param pkgId
     * @return
     */
    boolean isExistPackageCateOnCurrentThread(String pkgId);

    /**
     * 语音包中对应的语音是否已经解锁
     *
     * @param pkgId
     * @return
     */
    boolean isPackagePhraseUnLockedCurrentThread(String pkgId);

    /**
     * 解锁语音包
     *
     * @param pkgId
     */
    void unlockPackagePhrase(String pkgId);

    /**
     * 保留我的录音和排序
     *
     * @param myItems
     */
    void saveChanges(Map<Integer, MagicVoice> myItems);

    /**
     * 加载我的录音包数据
     */
    void loadMagicVoiceDataFromDb(MainThreadRequestCallback<Pair<List<MagicVoice>, Map<Integer, MagicVoice>>, AppException> callBack);

    /**
     * 更新我的录音包数据
     */
    void updateMagicVoice(MainThreadRequestCallback<MagicVoiceResult, AppException> callBack);

    /**
     * 录音包是否正在下载
     *
     * @return
     */
    boolean isVoiceDownloading();

    /**
     * 录音包是否正在加载中
     *
     * @return
     */
    boolean isVoiceLoading();

    /**
     * 获取我的录音可用数量
     *
     * @return
     */
    long getMyVoiceAvailableCount();

    /**
     * 加载语音包数据
     */
    void loadPackageDataFromDb(MainThreadRequestCallback<VoicePackageData, AppException> callBack);

    /**
     * 注册语音包数据变化监听
     *
     * @param listener
     */
    void registerMagicPackageDataChangeListener(VoiceApiCallback listener);

    /**
     * 保存语音包数据
     *
     * @param fsUpdateResult
     * @param pse
     */
    void saveMagicPackageInfo(Map<String, VoiceFileInfo> fsUpdateResult, Map<String, VoiceExtraInfo> pse);

    /**
     * 加载本地关键字库
     *
     * @param ids
     * @return
     */
    Set<String> loadKeyWords(int[] ids);

    /**
     * 保存关键字
     *
     * @param keywords
     * @throws OperationApplicationException
     * @throws RemoteException
     */
    void saveKeyWords(List<String> keywords) throws OperationApplicationException, RemoteException;

    /**
     * 更新语音包数据
     *
     */
    void updatePackage(MainThreadRequestCallback<List<VoiceCategory>, AppException> callBack);

    /**
     * 开始录音
     */
    void startRecordOriginalVoice();

    /**
     * 停止录音
     */
    void stopRecordOriginalVoice();

    /**
     * 初始化原声
     */
    void initOriginalVoice();

    /**
     * 上传内容
     * @param context
     * @param title
     * @param content
     * @param callback
     */
    void uploadContent(Context context, String title, String content, MainThreadRequestCallback<StringEntity, AppException> callback);

    /**
     * Results of original-voice recording arrive here, as content plus a URL through
     * onReceiveContent or as a code and message through onError.
     */
    void setOriginalVoiceRecordListener(VoiceRecordListener listner);
}
