/*
 * Declares operations on a list of collected voice items: reading the list, collecting content,
 * deleting by file id, syncing, and listening for changes. A nested provider resolves the
 * implementation from the router bus and initialises it once.
 */
package com.tencent.qqpinyin.voice.api;

import android.content.Context;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.voice.api.callback.VoiceApiListener;
import com.tencent.qqpinyin.voice.api.model.VoiceCollectionItem;

import java.util.List;

public interface VoiceCollectionInterface {

    class VoiceCollectionProvider {

        private static VoiceCollectionInterface instance;

        public static VoiceCollectionInterface getInstance(Context context) {
            if (instance == null) {
                synchronized (VoiceCollectionProvider.class) {
                    if (instance == null) {
                        instance = (VoiceCollectionInterface) RouterBus.getInstance()
                                .build("/voice/IVoiceInterface")
                                .navigation();
                        // Unlike MagicVoiceProvider2, this passes the first caller's context as
                        // given, not its application context.
                        instance.initContext(context);
                    }
                }
            }
            return instance;
        }

    }


    List<VoiceCollectionItem> getVoiceDataList();

    void registerVoiceCollectionDataChangeListener(VoiceApiListener listener);

    int collect(String content);

    boolean delete(String fileId);

    void syncData(VoiceApiListener refreshListener);

    void initContext(Context context);

}
