// Stand-in for the vendor haptics kit's call report: the method called, its status (0 applied,
// 1 not supported) and the value it was given.
package com.huawei.devices.utils;

public class b {
    public final String method;
    public final int status;
    public final String value;

    public b(String method, int status, String value) {
        this.method = method;
        this.status = status;
        this.value = value;
    }
}
