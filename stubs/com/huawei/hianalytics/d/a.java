// Stand-in for the vendor analytics SDK's configuration root (obfuscated name kept, as the
// config.a/b/c readers name it). Analytics is not set up here: the global settings hold their
// empty defaults and no tag has a configuration.
package com.huawei.hianalytics.d;

public class a {
    private static final a INSTANCE = new a();

    public final d b = new d();

    public static a a() {
        return INSTANCE;
    }

    /** The configuration of one tag; none is set up, so always null. */
    public e a(String configTag) {
        return null;
    }
}
