/*
 * Declares the quick phrase operations and the provider that lazily builds the one
 * QuickPhraseInterfaceImpl that every caller of the provider receives. The provider calls
 * initContext before publishing the instance, so no caller can obtain it uninitialized. Callers
 * add to or read the stored phrases through this interface and register PhraseDataChangeListener
 * objects to hear about changes.
 */
package com.tencent.qqpinyin.app.api.quickphrase;

import android.content.Context;

import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.quickphrase.QuickPhraseInterfaceImpl;

import java.util.List;

/**
 * What the skin store and the keyboard may do with the user's quick phrases.
 */
public interface IQuickPhraseInterface {

    void registerDataChangeListener(PhraseDataChangeListener listener);

    void unregisterDataChangeListener(PhraseDataChangeListener listener);

    void initContext(Context context);

    boolean addCateFromJSON(String json);

    boolean addSharedTheme(String json);

    boolean isExistQuickPhraseCate(String id);

    int getUnPublishSize();

    void update();

    void updateAndForceLoadDB();

    boolean saveUnPublishThemeList(List<PhraseData> deleteList, List<PhraseData> items);

    List<PhraseData> loadUnPublishDiyList();

    boolean isExistMyTheme(String coreId);

    void notifyDBChange();

    boolean saveUnPublishDIY(PhraseData data);

    boolean deleteDiyData(PhraseData data);

    /**
     * Hands out the one instance, set up with the application context on first use.
     */
    final class QuickPhraseInterfaceProvider {
        private static IQuickPhraseInterface sInstance;

        private QuickPhraseInterfaceProvider() {
        }

        /**
         * Synchronized so that two threads racing on the first call cannot build two instances.
         * The context passed on later calls is ignored, because the instance keeps the one it was
         * first given.
         */
        public static synchronized IQuickPhraseInterface getInstance(Context context) {
            if (sInstance == null) {
                IQuickPhraseInterface instance = new QuickPhraseInterfaceImpl();
                Context app = context.getApplicationContext();
                // getApplicationContext can return null, for example during early startup, so the
                // given context is used as the fallback.
                instance.initContext(app != null ? app : context);
                sInstance = instance;
            }
            return sInstance;
        }

        /**
         * Same as getInstance, under a shorter name.
         */
        public static IQuickPhraseInterface get(Context context) {
            return getInstance(context);
        }
    }
}
