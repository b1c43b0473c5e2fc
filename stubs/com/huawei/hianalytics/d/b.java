// Stand-in for the vendor analytics SDK's configured value; g is its text.
package com.huawei.hianalytics.d;

public class b {
    public String g;
}
