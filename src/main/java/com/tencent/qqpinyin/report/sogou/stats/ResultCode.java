/*
 * Immutable int wrapper whose value ScreenTimeTracker adds to the current record's length.
 */
package com.tencent.qqpinyin.report.sogou.stats;

public class ResultCode {
    private int value;

    public ResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
