package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of the skin update check: the ids of installed skins that have a newer version, and for
 * each of them its new version keyed by skin id (saved as the store config, read back per skin).
 */
public class SkinUpdateInfo implements IEntity {

    public List<String> updateSkinIds = new ArrayList<String>();
    public Map<String, String> config = new HashMap<String, String>();

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        JSONArray list = json == null ? null : json.optJSONArray("list");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            String skinId = item == null ? "" : item.optString("skin_id");
            if (TextUtils.isEmpty(skinId)) {
                continue;
            }
            updateSkinIds.add(skinId);
            config.put(skinId, item.optString("version"));
        }
    }
}
