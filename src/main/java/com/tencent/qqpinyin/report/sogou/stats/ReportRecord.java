/*
 * Holds one screen's timing record, serialized to JSON with the keys start, end, name, content and
 * length. reset clears every field so one instance can be reused for the next screen.
 */
package com.tencent.qqpinyin.report.sogou.stats;

import com.google.gson.annotations.SerializedName;

public class ReportRecord {

    @SerializedName("start")
    private long startTime;

    @SerializedName("end")
    private long endTime;

    @SerializedName("name")
    private String name;

    @SerializedName("content")
    private String content;

    @SerializedName("length")
    private int length;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        // A null name reads as "", so callers can test for an open record with a single emptiness
        // check.
        return name == null ? "" : name;
    }

    public void reset() {
        content = null;
        name = null;
        startTime = 0;
        endTime = 0;
        length = 0;
    }


    /**
     * Adds l and clamps at zero, e.g. a length of 3 plus -5 gives 0.
     */
    public void addLength(int l) {
        length += l;
        if (length < 0) {
            length = 0;
        }
    }
}
