/*
 * Starts one asynchronous update check and records its outcome: a parsed answer saves the update
 * ids and config, status 100 clears the saved ids, and both cases tell listeners by broadcast. Any
 * other error changes nothing and sends no broadcast.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.content.Context;

import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.bean.SkinUpdateInfo;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStorePrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the skin store which installed skins have newer versions, the same request the skin store
 * page sends after it loads. The answer is kept in SkinStorePrefs and announced by broadcast.
 */
public class SkinUpdateHelper {

    private SkinUpdateHelper() {
    }

    public static void checkUpdate(Context context) {
        // The application context is kept for the callbacks, which run after this method returns,
        // so they do not hold on to the context passed in.
        final Context appContext = context.getApplicationContext();
        SkinStoreManager.checkSkinUpdates(new JsonEntityParser<SkinUpdateInfo>() {
            @Override
            public List<KeyValue> getParams() {
                List<KeyValue> params = new ArrayList<KeyValue>();
                KeyValue param = new KeyValue();
                param.setKey("data");
                param.setValue(SkinManager.getInstance().getCurrentSkinName());
                params.add(param);
                return params;
            }

            @Override
            public void onResult(SkinUpdateInfo info) {
                super.onResult(info);
                // A null answer saves nothing but still broadcasts, so listeners reread whatever
                // was stored before.
                if (info != null) {
                    SkinStorePrefs.getInstance(appContext).saveUpdateSkinIds(info.updateSkinIds);
                    SkinStorePrefs.getInstance(appContext).saveConfig(info.config);
                }
                SkinManager.sendUpdateSkinVersionBroadcast(appContext);
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                // Status 100 means no installed skin has an update.
                if (e != null && 100 == e.statusCode) {
                    SkinStorePrefs.getInstance(appContext).clearUpdateSkinIds();
                    SkinManager.sendUpdateSkinVersionBroadcast(appContext);
                }
            }
        });
    }
}
