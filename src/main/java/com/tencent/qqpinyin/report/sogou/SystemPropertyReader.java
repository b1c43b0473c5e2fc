/*
 * Reads Android system properties through reflection on android.os.SystemProperties. The class and
 * its methods are looked up once into static fields, and getInt is then called through them. Any
 * reflection failure is printed, and the caller's default is returned.
 */
package com.tencent.qqpinyin.report.sogou;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    private static Class<?> systemPropertiesClass = null;
    private static Method getMethod = null;
    private static Method getIntMethod = null;

    /**
     * If the lookup failed, getIntMethod stays null and invoke throws, and the catch turns that
     * into def. The class object is passed as the receiver of a static method.
     */
    public static int getInt(String key, int def) {
        initReflection();
        try {
            return (int) getIntMethod.invoke(systemPropertiesClass, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public static int getSdkVersion() {
        return getInt("ro.build.version.sdk", -1);
    }

    /**
     * Guarded only by systemPropertiesClass: once the class is found, the method lookups are not
     * retried even if they threw.
     */
    private static void initReflection() {
        try {
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
