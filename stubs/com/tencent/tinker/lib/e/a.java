// Stand-in for the hot-patch library's log hub (obfuscated name kept); the app's TinkerLogImpl
// implements its log interface, a_2.
package com.tencent.tinker.lib.e;

public class a {

    public interface a_2 {
        void a(String tag, String msg, Object... args);

        void b(String tag, String msg, Object... args);

        void c(String tag, String msg, Object... args);

        void a(String tag, Throwable tr, String msg, Object... args);
    }
}
