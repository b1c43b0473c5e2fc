/*
 * Holds the entries returned by the sync endpoint. readFromData parses a JSON array string into
 * AthenaItem objects with Gson and a TypeToken, and readFromJson does the same for the string
 * under "data". getAthenaItemByName scans the list in order and returns the first entry whose name
 * matches.
 */
package com.tencent.qqpinyin.athena.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AthenaList implements IEntity {
    private static final String TAG = "athena.AthenaList";

    private List<AthenaItem> athenaItems;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException {
        try {
            String dataStr = jsonObject.getString("data");
            readFromData(dataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AthenaList readFromData(String dataStr) {
        // An empty string or "{}" returns null and leaves athenaItems unset, so later lookups
        // return null.
        if (TextUtils.isEmpty(dataStr)|| dataStr.equals("{}")) {
            return null;
        }
        Gson gson = new Gson();
        athenaItems = gson.fromJson(dataStr, new TypeToken<List<AthenaItem>>() {
        }.getType());
        return this;
    }

    public AthenaItem getAthenaItemByName(String name) {
        if (athenaItems != null && !athenaItems.isEmpty()) {
            for (AthenaItem athenaItem: athenaItems) {
                // name.equals is called on the argument, so the argument must be non-null. Entries
                // whose name is null never match.
                if (name.equals(athenaItem.getName())) {
                    return athenaItem;
                }
            }
        }
        return null;
    }

    public List<AthenaItem> getAthenaItems() {
        return athenaItems;
    }
}
