/*
 * Holds a named time window whose start and end are kept as unparsed strings; every field starts
 * null and the setters store values without checks.
 */
package com.tencent.qqpinyin.easter2;

/**
 * 类别时间配置信息
 */
public class EggPeriod {
    private String name = null;
    private String startTime = null;
    private String endTime = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

}
