/*
 * Declares the collection API that other modules use, and provides a lazily created shared
 * instance of it. The provider resolves the implementation through RouterBus by route path and
 * hands it a context once. Every later call returns that same object.
 */
package com.tencent.qqpinyin.exp.api;

import android.content.Context;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.exp.api.model.ExpData;
import com.tencent.qqpinyin.exp.api.listener.DataChangeListener;

import java.util.List;

public interface ExpInterface {

    void initContext(Context context);
    void collect(String uuid);
    List<ExpData> getExpDataList();
    void syncData(DataChangeListener listener);
    boolean delete(String aid);

    class ExpInterfaceProvider {

        private static ExpInterface instance;

        public static ExpInterface getInstance(Context context) {

            // This fast path skips the lock once the instance exists, and the check is repeated
            // inside the lock.
            if(instance != null) { return instance; }

            synchronized (ExpInterfaceProvider.class) {
                if (instance == null) {
                    instance = (ExpInterface) RouterBus.getInstance().build("/exp/IExpInterface").navigation();
                    // Only the context from the first call is passed on. Contexts given in later
                    // calls are ignored.
                    instance.initContext(context);
                }
            }

            return instance;

        }
    }

}
