/*
 * Parses a reply holding a host, a WebConfig, the inherited token and a data field of a type the
 * caller chooses. parse pairs the JSON with typeOf's ParameterizedType, so Gson builds data as the
 * given class rather than a generic map.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ResponseWrapper<T> extends BaseModel {

    @SerializedName("host")
    String host;

    @SerializedName("config")
    WebConfig config;

    @SerializedName("data")
    T data;

    public String getHost() {
        return host;
    }

    public WebConfig getConfig() {
        return config;
    }


    public T getData() {
        return data;
    }

    /**
     * For clazz UserInfo, data becomes a UserInfo; a null json string returns null.
     */
    public static <T> ResponseWrapper<T> parse(String json, Class<T> clazz)
    {
        Gson gson = new Gson();
        return gson.fromJson(json, typeOf(clazz));
    }

    // Builds ResponseWrapper<type> so Gson can deserialize the generic "data" field
    private static Type typeOf(final Class<?> type){
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{type};
            }

            @Override
            public Type getRawType() {
                return ResponseWrapper.class;
            }

            @Override
            public Type getOwnerType() {
                // The owner is null because ResponseWrapper is a top-level class.
                return null;
            }
        };
    }
}
