// Stand-in for the vendor analytics SDK's per-item settings: two switches (b, l), a text (c) and
// a value (g).
package com.huawei.hianalytics.d;

public class c {
    public boolean b;
    public String c;
    public b g;
    public boolean l;
}
