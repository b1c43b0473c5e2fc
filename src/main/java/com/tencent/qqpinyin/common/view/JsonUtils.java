/*
 * Thin Gson helpers that turn an object into JSON and read JSON back into a given class, a
 * string-keyed map or a string list.
 */
package com.tencent.qqpinyin.common.view;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

public class JsonUtils {
    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * Empty input, a parsed null, or any parse failure is logged and replaced by
     * cls.newInstance(). If that also fails, the result is null.
     */
    public static <T> T fromJsonOrNew(String json, Class<T> cls) {
        T t = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                t = new Gson().fromJson(json, cls);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (t == null) {
            try {
                return cls.newInstance();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
                return t;
            } catch (InstantiationException e4) {
                e4.printStackTrace();
                return t;
            }
        }
        return t;
    }

    /**
     * Unlike fromJsonOrNew, parse errors are not caught here and reach the caller.
     */
    public static Map<String, Object> fromJsonMap(String jsonStr) {
        Map<String, Object> map = (Map) new Gson().fromJson(jsonStr, new TypeToken<Map<String, Object>>() {
        }.getType());
        return map;
    }

    public static ArrayList<String> fromJsonStringList(String jsonStr) {
        ArrayList<String> map = new Gson().fromJson(jsonStr, new TypeToken<ArrayList<String>>() {
        }.getType());
        return map;
    }
}
