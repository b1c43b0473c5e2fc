/*
 * Keeps the user's collected voice packs in a local repository and in step with a server account,
 * through one shared instance. Collecting an aid checks the remaining quota, requires a login,
 * sends an add request and saves the returned item. A failed add puts the aid on a pending list. A
 * sync runs as a background task: it first collects every pending aid again, then sends the
 * repository's last update time to the server and stores the returned JSON. Login status changes
 * drive the local data: a logout clears it and a login starts a refresh.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;

import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.account.api.listener.LoginStatusListener;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.voice.data.PageListData;
import com.tencent.qqpinyin.voice.data.VoiceDataRepository;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.voice.api.model.VoiceCollectionItem;
import com.tencent.qqpinyin.voice.api.callback.VoiceApiListener;
import com.tencent.qqpinyin.voice.http.ResultEntity;
import com.tencent.qqpinyin.voice.http.VoiceHttpRequests;

import java.util.List;

public class VoiceCollectionManager {

    private Context appContext;
    private VoiceDataRepository localStore;

    /**
     * The first call creates the instance with its context. Later calls return that same instance
     * and ignore the context passed in.
     */
    public static VoiceCollectionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VoiceCollectionManager.class) {
                if (instance == null) {
                    instance = new VoiceCollectionManager(context);
                }
            }

        }
        return instance;
    }


    /**
     * On each login status change the store follows the account: a logout clears stored voice
     * data, and a login refreshes the list from the server with no listener.
     */
    public VoiceCollectionManager(Context context) {
        this.appContext = context.getApplicationContext();
        localStore = new VoiceDataRepository(context);

        AccountApi.Holder.getInstance(context).registerLoginStatusChangeListener(new LoginStatusListener() {

            @Override
            public void onLoginStatusChanged() {
                if (!isLoggedIn()) {
                    localStore.clearVoiceData();
                } else {
                    refreshVoiceList(null);
                }
            }
        });

    }

    private static VoiceCollectionManager instance;

    /**
     * Returns -1 only when the quota check fails. Otherwise it returns 1, even while a login is
     * still pending or if the add request later fails. The aid is deleted from the pending list
     * before the request, and the request's error handler adds it back.
     */
    public int collect(final String aid) {
        if (isQuotaExceeded()) {
            showRecordFailedToast();
            return -1;
        }

        if (isLoggedIn()) {
            localStore.deleteAid(aid);
            fetchVoice(aid);
            showCollectedToast();
        } else {
            AccountApi appApi = AccountApi.Holder.getInstance(appContext);
            // The aid is taken off the pending list and fetched only after a successful login. A
            // login error leaves the list as it is.
            appApi.login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    localStore.deleteAid(aid);
                    fetchVoice(aid);

                    showCollectedToast();
                }

                @Override
                public void handleLoginError(int code, String errMessage) {
                }
            });
        }

        return 1;
    }

    /**
     * Compares the account's available count with the local total. With 100 available and 100
     * collected, 100 - 100 = 0 counts as exceeded, while 99 collected leaves 1 and allows one
     * more.
     */
    private boolean isQuotaExceeded() {
        long total = IMagicVoiceInterface.MagicVoiceProvider2.getInstance(appContext).getMyVoiceAvailableCount();
        long collected = localStore.getTotalCount();
        return total - collected <= 0L;
    }

    private void showCollectedToast() {
        ToastUtil.makeText(appContext, "已收藏语音包啦~", 1).show();
    }

    private void showRecordFailedToast() {
        ToastUtil.makeText(appContext, "收录失败，最多可存100条呦", 1).show();
    }

    private boolean isLoggedIn() {
        return AccountApi.Holder.getInstance(appContext).isLogin();
    }

    /**
     * Does nothing when logged out, so the listener is never called in that case.
     */
    public void refreshVoiceList(VoiceApiListener listener) {
        if (!isLoggedIn()) {
            return;
        }

        syncVoiceList(listener);
    }

    public List<VoiceCollectionItem> getVoiceList() {
        if (!isLoggedIn()) {
            return null;
        }

        // The returned list is what the store holds now. The sync started below may change the
        // store later without affecting this return value.
        List<VoiceCollectionItem> list = localStore.fetchPages();

        syncVoiceList(null);
        return list;
    }


    /**
     * Returns false when logged out, touching neither local nor remote data. The same string is
     * used both for the local removal and as the aid in the remote delete request.
     */
    public boolean saveAndUpload(String json) {
        if (!isLoggedIn()) {
            return false;
        }

        localStore.removeVoiceData(json);

        removeVoiceRemote(json);
        return true;
    }

    public void addListener(VoiceApiListener l) {
        localStore.addListener(l);
    }

    public void removeListener(VoiceApiListener l) {
        localStore.removeListener(l);
    }

    public void syncVoiceList(final VoiceApiListener listener) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // retry pending aids before fetching the latest list
                uploadPending();

                // The store's last update time is sent as the sync version.
                VoiceHttpRequests.getCollectionForKeyboard(appContext, getSyncVersion(), new JsonDataParser<ResultEntity>() {
                    @Override
                    public void onResult(ResultEntity entity) {
                        super.onResult(entity);

                        if (entity != null) {
                            PageListData pageData = entity.fromJson(PageListData.class);
                            // If the page data reports it is already latest, nothing is saved and
                            // the listener is not notified. Otherwise the whole response JSON is
                            // stored and any listener gets onUpdate.
                            if (!pageData.isLatest()) {
                                String json = entity.getJson();

                                isCollected(json);

                                if (listener != null) {
                                    listener.onUpdate();
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(AppException e) {
                        super.onError(e);
                    }
                });
            }
        });
    }

    /**
     * Stores the JSON in the local store and returns the store's result.
     */
    public boolean isCollected(String json) {
        return localStore.saveVoiceData(json);
    }

    /**
     * Each pending aid goes through collect again, so each one repeats the quota check and shows
     * its own toast. An aid refused over quota stays on the list.
     */
    private void uploadPending() {
        List<String> aids = localStore.getAidList();

        if (aids != null) {
            for (String aid : aids) {
                collect(aid);
            }
        }
    }

    private long getSyncVersion() {
        return localStore.getLastUpdateTime();
    }

    /**
     * An AppException thrown by the request call itself is only printed. Unlike the error
     * callback, it does not add the aid to the pending list.
     */
    public void fetchVoice(String aid) {

        try {
            VoiceHttpRequests.addCollection(appContext, aid, new JsonDataParser<ResultEntity>() {
                @Override
                public void onResult(ResultEntity entity) {
                    super.onResult(entity);
                    // A null entity saves nothing, and the aid stays off the pending list.
                    if (entity != null) {
                        saveCollection(entity.fromJson(VoiceCollectionItem.class));
                    }
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);

                    e.printStackTrace();
                    // If the add request fails, the aid is kept in the pending aid list instead of
                    // saving an item.
                    saveLocalOnly(aid);
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    public boolean saveCollection(VoiceCollectionItem item) {
        return localStore.saveCollection(item);
    }

    private boolean saveLocalOnly(String aid) {
        return localStore.addAid(aid);
    }

    private void removeVoiceRemote(String aid) {
        VoiceHttpRequests.deleteCollection(appContext, aid, new JsonDataParser<ResultEntity>() {
            @Override
            public void onResult(ResultEntity entity) {
                super.onResult(entity);
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                // If the remote delete fails, the aid is kept off the pending aid list, so no later
                // sync collects the removed voice again.
                localStore.deleteAid(aid);
            }
        });
    }
}
