/*
 * Process-wide singleton that runs quick-phrase category operations through QuickPhraseApi and
 * QuickPhraseDao. After a successful step it records a change marker in QuickPhraseConfig and
 * marks phrases as updated. deleteCategory and downloadCategory return false if they catch any
 * Exception. syncCategory catches only AppException, so other runtime exceptions reach the caller.
 * refreshCategories reports its result through callbacks instead.
 */
package com.tencent.qqpinyin.quickphrase.repository;

import android.content.Context;

import com.tencent.qqpinyin.app.api.quickphrase.QuickPhraseConfig;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.quickphrase.QuickPhraseApi;
import com.tencent.qqpinyin.quickphrase.category.Category;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.util.MainThreadRequestCallback;

import java.util.List;

public class QuickPhraseRepository {
    /**
     * volatile lets the double-checked lock in getInstance publish the fully constructed instance.
     */
    private static volatile QuickPhraseRepository instance;
    private Context context;
    private QuickPhraseApi store;

    private QuickPhraseRepository() {
        store = new QuickPhraseApi();
        context = AppContextHolder.getInstance().getContext();
    }

    public static QuickPhraseRepository getInstance() {
        if (instance == null) {
            synchronized (QuickPhraseRepository.class) {
                if (instance == null) {
                    instance = new QuickPhraseRepository();
                }
            }
        }
        return instance;
    }

    public boolean deleteCategory(String categoryId) {
        try {
            String url = QuickPhraseDao.insertPhrase(context, categoryId);
            // Here the value returned by insertPhrase fills the first of three dash-separated
            // slots; downloadCategory and syncCategory put the category id in the second slot.
            QuickPhraseConfig.getInstance(context).markChanged(url + "-0-0");
            QuickPhraseDao.markPhrasesUpdated(context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean downloadCategory(String categoryId) {
        try {
            // Steps run in order, and any exception skips the rest, so no change marker is written
            // when the fetch or the save fails.
            store.addUserType(categoryId);
            Category bigCate = store.fetchMineDetail();
            QuickPhraseDao.savePhrase(context, bigCate);
            QuickPhraseConfig.getInstance(context).markChanged("0-" + categoryId + "-0");
            QuickPhraseDao.markPhrasesUpdated(context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean syncCategory(String categoryId) {
        try {
            store.cacheSmallDetail(context, categoryId);
            QuickPhraseConfig.getInstance(context).markChanged("0-" + categoryId + "-0");
            QuickPhraseDao.markPhrasesUpdated(context);
            return true;
        } catch (AppException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 刷新列表。
     */
    public void refreshCategories(final boolean check) {
        store.loadCategories(new MainThreadRequestCallback<List<Category>, AppException>() {
            @Override
            public void onSuccess(List<Category> list) {
                QuickPhraseDao.markPhrasesUpdated(context);
            }

            @Override
            public void onFailure(AppException e) {
                // When check is true, a failed load still marks phrases as updated, just like a
                // successful one.
                if (check) {
                    QuickPhraseDao.markPhrasesUpdated(context);
                }
            }
        });
        // Runs right after loadCategories starts, without waiting for its callback.
        store.fetchRedPoint();
    }
}
