/*
 * Static getters that read fields of the settings object b held by the d.a.a() singleton, with no
 * caching.
 */
package com.huawei.hianalytics.config;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hianalytics.d.d;

public abstract class b {
    public static String a() {
        return com.huawei.hianalytics.d.a.a().b.j;
    }

    public static String a(boolean is1x) {
        // With is1x false, "" is returned without reading field l.
        return is1x ? com.huawei.hianalytics.d.a.a().b.l : "";
    }

    public static String b() {
        return com.huawei.hianalytics.d.a.a().b.e;
    }

    public static String c() {
        d dVar = com.huawei.hianalytics.d.a.a().b;
        // Field g wins unless it is null or empty, in which case f is returned.
        return TextUtils.isEmpty(dVar.g) ? dVar.f : dVar.g;
    }

    public static String d() {
        return com.huawei.hianalytics.d.a.a().b.i;
    }

    public static String[] e() {
        return com.huawei.hianalytics.d.a.a().b.a();
    }

    public static int f() {
        return com.huawei.hianalytics.d.a.a().b.h;
    }

    public static Context g() {
        return com.huawei.hianalytics.d.a.a().b.p;
    }
}
