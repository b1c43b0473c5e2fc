/*
 * Keeps the favorite bubbles as one BubbleCategory stored as JSON in settings. Callers create the
 * manager and then load it; when the settings hold no JSON, load builds an empty category with id
 * "-1" and name "favorite". addItem, contains and save are synchronized on the manager. addItem
 * moves the item to the front of the list and posts BubbleAlign.
 */
package com.tencent.qqpinyin.chat_bubble.module;

import android.text.TextUtils;

import com.tencent.qqpinyin.anim.json.AnimJsonUtil;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleAlign;
import com.tencent.qqpinyin.settings.SettingsManager;

public class FavoriteManager {
    private BubbleCategory favorites;

    private FavoriteManager(){
    }

    public static FavoriteManager create(){
        FavoriteManager mgr = new FavoriteManager();
        return mgr;
    }

    public void load() {
        String json = SettingsManager.getInstance().getFavoriteJson();
        if (TextUtils.isEmpty(json)) {
            favorites = new BubbleCategory(); // 如果没有，构造一个空的容器
            favorites.setTypeName("favorite");
            favorites.setTypeId("-1");
            return;
        }
        favorites = AnimJsonUtil.fromJson(json, BubbleCategory.class);
    }

    public synchronized void addItem(BubbleItem item){
        if(item == null){
            return;
        }
        // Lets addItem work even when load was not called first.
        if (favorites == null) {
            load();
        }

        favorites.addDetail(item);
        org.greenrobot.eventbus.EventBus.getDefault().post(new BubbleAlign());
    }

    public BubbleCategory getFavorites(){
        return favorites;
    }

    // 判断是否存在
    public synchronized boolean contains(String id){
        if (favorites == null) {
            return false;
        }

        return favorites.containsBubble(id);
    }

    public synchronized void save(){
        if(favorites == null){
            return;
        }

        // Resets progress, force-share and effect flags on the in-memory items before serializing,
        // so none of these states is persisted and the shared item objects are changed too.
        favorites.resetAll();
        String json = AnimJsonUtil.toJson(favorites);
        SettingsManager.getInstance().setFavoriteJson(json);
    }
}
