/*
 * Stores and reads single values in the private SharedPreferences file "sp_share" through the
 * application context from AppUtil, choosing the typed accessor by the value's simple class name.
 */
package com.evrovan.speech.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSPUtils {

    // 文件名
    private static String FILE_NAME = "sp_share";
    static {
        CommonUtil.getAppPackageName(AppUtil.getInstance().getAppContext());
    }

    /**
     * 存值
     */
    public static synchronized void save(String key,Object value){
        // Types other than String, Integer, Boolean, Float and Long match no branch, so nothing is
        // written but commit still runs.
        String value_type = value.getClass().getSimpleName();

        SharedPreferences sp = AppUtil.getInstance().getAppContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        if("String".equals(value_type)){
            edit.putString(key, (String) value);
        }else if("Integer".equals(value_type)){
            edit.putInt(key, (Integer) value);
        }else if("Boolean".equals(value_type)){
            edit.putBoolean(key, (Boolean) value);
        }else if("Float".equals(value_type)){
            edit.putFloat(key, (Float) value);
        }else if("Long".equals(value_type)){
            edit.putLong(key, (Long) value);
        }
        // commit writes synchronously and blocks the calling thread until the file is saved.
        edit.commit();
    }


    public static synchronized<T> T get(String key, Object defaultValue){

        // The default value's class picks the accessor, e.g. passing 5 reads an int and returns
        // the stored int or 5.
        String typeName = defaultValue.getClass().getSimpleName();

        SharedPreferences sp = AppUtil.getInstance()
                .getAppContext().getSharedPreferences(FILE_NAME ,Context.MODE_PRIVATE);

        Object result = null;

        if("String".equals(typeName)){
            result = sp.getString(key, defaultValue == null ? "" : (String) defaultValue);
        }else if("Integer".equals(typeName)){
            result = sp.getInt(key, defaultValue == null ? 0 : (Integer) defaultValue);
        }else if("Boolean".equals(typeName)){
            result = sp.getBoolean(key, defaultValue == null ? false : (Boolean) defaultValue);
        }else if("Float".equals(typeName)){
            result = sp.getFloat(key, defaultValue == null ? 0f : (Float) defaultValue);
        }else if("Long".equals(typeName)){
            result = sp.getLong(key, defaultValue == null ? 0 : (Long) defaultValue);
        }

        // A default of an unsupported type leaves result null, so null is returned.
        if(result == null) return null;

        // Unchecked cast: T must match the default's type, or the caller gets a ClassCastException
        // at the assignment.
        return (T) result;
    }
}
