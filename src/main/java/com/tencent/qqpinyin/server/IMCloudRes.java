/*
 * Holds a cloud response's settings and candidate data as plain get/set pairs with no checks or
 * logic. Candidate data lives in six separate arrays plus a count. Nothing here keeps the count
 * equal to the arrays' lengths or the arrays equal to each other, so whoever fills the object must
 * keep them in step. Arrays are stored and returned as the same references, so changes made
 * through a getter's result show in the object.
 */
package com.tencent.qqpinyin.server;

public class IMCloudRes {
    public byte getFormatVersion() {
        return formatVersion;
    }
    public void setFormatVersion(byte formatVersion) {
        this.formatVersion = formatVersion;
    }
    public short getRatio() {
        return ratio;
    }
    public void setRatio(short ratio) {
        this.ratio = ratio;
    }
    public int getNormalDelay() {
        return normalDelay;
    }
    public void setNormalDelay(int normalDelay) {
        this.normalDelay = normalDelay;
    }
    public int getTailJpDelay() {
        return tailJpDelay;
    }
    public void setTailJpDelay(int tailJpDelay) {
        this.tailJpDelay = tailJpDelay;
    }
    public float getThresFreq() {
        return thresFreq;
    }
    public void setThresFreq(float thresFreq) {
        this.thresFreq = thresFreq;
    }
    public String getPyString() {
        return pyString;
    }

    public byte getReqBoundLen() {
       return reqBoundLen;
    }

    public void setReqBoundLen(byte reqBoundLen) {
       this.reqBoundLen = reqBoundLen;
    }

    public void setPyString(String pyString) {
        this.pyString = pyString;
    }
    public String[] getCandString() {
        return candString;
    }
    public void setCandString(String[] candString) {
        this.candString = candString;
    }
    public String[] getCandPinyin() {
        return candPinyin;
    }
    public void setCandPinyin(String[] candPinyin) {
        this.candPinyin = candPinyin;
    }
    public String[] getCandPinyinSeg() {
        return candPinyinSeg;
    }
    public void setCandPinyinSeg(String[] candPinyinSeg) {
        this.candPinyinSeg = candPinyinSeg;
    }
    public String[] getCandPinyinShow() {
        return candPinyinShow;
    }
    public void setCandPinyinShow(String[] candPinyinShow) {
        this.candPinyinShow = candPinyinShow;
    }
    public int[] getRawSysFreq() {
        return rawSysFreq;
    }
    public void setRawSysFreq(int[] rawSysFreq) {
        this.rawSysFreq = rawSysFreq;
    }
    public byte[] getRealType() {
        return realType;
    }
    public void setRealType(byte[] realType) {
        this.realType = realType;
    }
    /**
     * A short, so the count cannot exceed 32767.
     */
    public short getCandNumber() {
        return candNumber;
    }
    public void setCandNumber(short candNumber) {
        this.candNumber = candNumber;
    }
    /**
     * Until set, numeric fields read as 0 and strings and arrays as null.
     */
    private byte formatVersion;
    private short ratio;
    private int normalDelay;
    private int tailJpDelay;
    private float thresFreq;
    private String pyString;
    private byte reqBoundLen;

    private String[] candString;
    private String[] candPinyin;
    private String[] candPinyinSeg;
    private String[] candPinyinShow;
    private int[]    rawSysFreq;
    private byte[]  realType;

    private short candNumber;
}
