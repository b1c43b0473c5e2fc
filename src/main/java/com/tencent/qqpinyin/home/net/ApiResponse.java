/*
 * Decodes a JSON envelope of code, msg and data into a typed object. fromJson builds a runtime
 * ParameterizedType for ApiResponse<dataClass> and hands it to Gson. Gson then knows the concrete
 * type of data, which the erased T alone cannot tell it.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ApiResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public static <T> ApiResponse<T> fromJson(String json, Class<T> dataClass) {
        // serializeNulls only changes how nulls are written, not how they are read. Fields missing
        // from the input keep their defaults: code 0, and msg and data null.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(json, createParameterizedType(dataClass));
    }

    /**
     * The owner type is null because ApiResponse is a top-level class. The single type argument is
     * dataClass, so passing CidInfo.class yields the type ApiResponse<CidInfo>.
     */
    private static Type createParameterizedType(final Class<?> dataClass) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{dataClass};
            }

            @Override
            public Type getRawType() {
                return ApiResponse.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
