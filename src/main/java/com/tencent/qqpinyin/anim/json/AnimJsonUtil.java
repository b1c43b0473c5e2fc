package com.tencent.qqpinyin.anim.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Set;

/**
 * JSON reading and writing of the app's data beans through one shared Gson. Malformed or empty
 * input reads as null rather than throwing.
 */
public class AnimJsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Reads a JSON array of strings, such as a stored list of ids.
     */
    public static Set<String> fromJsonSet(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, new TypeToken<Set<String>>() { }.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
