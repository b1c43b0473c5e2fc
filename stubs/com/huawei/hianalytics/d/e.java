// Stand-in for the vendor analytics SDK's configuration of one tag.
package com.huawei.hianalytics.d;

public abstract class e {

    /** The settings of one item under this tag, or null. */
    public abstract c a(String itemName);
}
