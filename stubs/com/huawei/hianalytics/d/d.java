// Stand-in for the vendor analytics SDK's global settings, left at their empty defaults since
// analytics is not set up here.
package com.huawei.hianalytics.d;

import android.content.Context;

public class d {
    public String e;
    public String f;
    public String g;
    public int h;
    public String i;
    public String j;
    public String l;
    public Context p;

    /** The configured list (config.b.e()); none is configured. */
    public String[] a() {
        return new String[0];
    }
}
