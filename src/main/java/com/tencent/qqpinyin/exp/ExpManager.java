/*
 * Manages a logged-in user's collected items by keeping a local ExpDataStore in step with the
 * server through ExpHttp. When an item is collected, its id is sent to the server and the returned
 * ExpData is saved. If that request fails, the id is queued locally. A sync first re-collects
 * every queued id and then asks for changes since the cached lastUpdateTime. A login-status
 * listener clears the store on logout and starts a sync on login. Every public entry point except
 * collect does nothing, or returns null or false, while the user is logged out.
 */
package com.tencent.qqpinyin.exp;

import android.content.Context;
import android.widget.Toast;

import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.account.api.listener.LoginStatusListener;
import com.tencent.qqpinyin.app.api.host.service.AppOpenStateStore;
import com.tencent.qqpinyin.exp.api.model.ExpData;
import com.tencent.qqpinyin.exp.api.listener.DataChangeListener;
import com.tencent.qqpinyin.exp.data.ExpDataStore;
import com.tencent.qqpinyin.exp.data.ExpPageResult;
import com.tencent.qqpinyin.exp.http.ExpHttp;
import com.tencent.qqpinyin.exp.http.ResultEntity;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.List;

public class ExpManager {

    private static ExpManager instance;
    private Context context;
    private ExpDataStore store;

    /**
     * The instance is created once with the first context passed in, and every later context
     * argument is ignored.
     */
    public static ExpManager getInstance(Context context) {
        if(instance == null) {
            synchronized (ExpManager.class) {
                if( instance == null) {
                    instance = new ExpManager(context);
                }
            }
        }
        return instance;
    }

    public ExpManager(Context context) {
        this.context = context;
        this.store = new ExpDataStore(context);

        // This is registered once per instance, so the store is wiped on each logout and re-synced
        // on each login without a caller-supplied listener.
        AccountApi.Holder.getInstance(context).registerLoginStatusChangeListener(new LoginStatusListener() {
            @Override
            public void onLoginStatusChanged() {
                if(!isLogin()) {
                    store.clearAll(); // 清空缓存
                } else {
                    syncData(null);
                }
            }
        });

    }


    public void registerDataChangeListener(DataChangeListener listener) {
        store.addListener(listener);
    }

    public void unregisterDataChangeListener(DataChangeListener listener) {
        store.removeListener(listener);
    }

    public List<ExpData> getExpDataList() {
        // Returns null, not an empty list, while logged out, so callers must handle both null and
        // empty.
        return isLogin() ? store.loadExpList() : null;
    }

    public void syncData(DataChangeListener listener) {
        if(!isLogin()) { return;}
        syncRemote(listener);
    }

    /**
     * Returns true whenever the user is logged in, whatever the store's removal reports. The
     * server is told about the removal through reportCollect.
     */
    public boolean delete(String aid) {
        if(!isLogin()) {return false;}
        store.remove(aid);
        reportCollect(aid);

        return true;
    }

    private boolean isLogin() {
        return AccountApi.Holder.getInstance(context).isLogin();
    }

    private boolean addToLocal(String aid) {
        return store.addAid(aid);
    }

    /**
     * If the user is logged out, this prompts a login and continues only after it succeeds. On
     * that path it goes straight to fetching, with no capacity check.
     */
    public void collect(final String aid) {
        if (AccountApi.Holder.getInstance(context).isLogin()) {
            if(isCollectFull()) {
                showCollectFullToast();
                return;
            }
            // Clears any queued copy of this id before fetching, so a failed fetch leaves exactly
            // one queued entry, added in onError, rather than a duplicate.
            store.removeAid(aid);
            fetchExp(aid);
            // Shown as soon as the request is started, before the server has answered.
            showCollectedToast();

        } else {
            AccountApi.Holder.getInstance(context).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    store.removeAid(aid);
                    fetchExp(aid);
                    showCollectedToast();
                }

                @Override
                public void handleLoginError(int i, String s) {
                }
            });
        }
    }

    private void showCollectFullToast() {
        ToastUtil.makeText(context,"收藏失败，最多可收藏300张呦",Toast.LENGTH_LONG).show();
    }

    /**
     * Full when the allowed count minus pending plus stored items is zero or less. For example,
     * 300 allowed with 298 stored and 2 queued gives 0, which counts as full.
     */
    private boolean isCollectFull() {
        return AppOpenStateStore.getInstance(context).getExpAvailableCount() - store.getCollectionCount() <= 0;
    }

    private void showCollectedToast() {
        ToastUtil.makeText(context, "已收藏进斗图啦~",Toast.LENGTH_LONG).show();
    }

    public boolean addExpData(ExpData expData) {
        return store.addExpData(expData);
    }

    public boolean cacheAll(String json) {
        return store.saveExpAll(json);
    }

    private void fetchExp(String aid) {
        try {
            ExpHttp.fetch(context, aid, new JsonDataParser<ResultEntity>() {
                @Override
                public void onResult(ResultEntity entity) {
                    super.onResult(entity);
                    if(entity == null) { return; }
                    ExpData expData = entity.getData(ExpData.class);
                    addExpData(expData);
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);
                    // Queues the id so that uploadLocalCollections retries it on the next sync.
                    addToLocal(aid);
                }


            });
        } catch (AppException e) {
            // Only exceptions thrown while starting the request land here. They are printed, and
            // the id is neither queued nor stored.
            e.printStackTrace();
        }
    }

    private void reportCollect(String aid) {
        ExpHttp.report(context, aid, new JsonDataParser<ResultEntity>() {
            @Override
            public void onResult(ResultEntity entity) {
                super.onResult(entity);

            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
            }
        });
    }



    /**
     * Runs on TaskExecutor, not the calling thread. Queued ids are re-collected before the sync
     * request, so their results can be included in what the server returns.
     */
    private void syncRemote(final DataChangeListener listener) {
        TaskExecutor.submit(new Runnable() {

            @Override
            public void run() {
                uploadLocalCollections();
                ExpHttp.sync(context, getSyncTime(), new JsonDataParser<ResultEntity>() {
                    @Override
                    public void onResult(ResultEntity entity) {
                        super.onResult(entity);
                        if(entity == null) { return; }
                        ExpPageResult result = entity.getData(ExpPageResult.class);
                        // When the server reports no changes, the cached list is left as it is and
                        // the listener is not called.
                        if(result.isLatest()) { return;}
                        // Passes entity.getAid() to cacheAll, which parses it into the in-memory
                        // cache and stores it as the whole list.
                        cacheAll(entity.getAid());
                        if (listener != null) {
                            listener.onDataChanged();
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
     * Each id goes through collect, so it gets the same capacity check, fetch and toast as a user
     * action. An id that fails again is queued again.
     */
    private void uploadLocalCollections() {
        List<String> localAidList = this.store.getAidList();
        if(localAidList != null) {
            for (String aid: localAidList) {
                collect(aid);
            }
        }

    }

    /**
     * Returns 0 when nothing is cached or stored.
     */
    private long getSyncTime() {
        return this.store.getLastUpdateTime();
    }
}
