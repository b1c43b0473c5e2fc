/*
 * Carries one cloud request's status bytes, pinyin input and an optional key/value pair. The only
 * transformed field is the value, which both the full constructor and setHalfValue store as
 * UTF-16LE bytes rather than as a String. Every other field, arrays included, is stored and
 * returned as the given reference.
 */
package com.tencent.qqpinyin.server;

import java.io.UnsupportedEncodingException;

public class IMCloudReq {
    public IMCloudReq() {
    }

    /**
     * halfValue is encoded low byte first, two bytes per BMP character, so "a" becomes 0x61 0x00;
     * null stays null. Every Java platform must support UTF-16LE, so the catch does not run in
     * practice; if it did, halfValue would be left null.
     */
    public IMCloudReq(byte formatVersion, byte[] mohuStat, byte keyStat, byte traStat,
            byte spScheme, String pyString,
            String halfKey, String halfValue) {
        this.formatVersion = formatVersion;
        this.mohuStat = mohuStat;
        this.keyStat = keyStat;
        this.traStat = traStat;
        this.spScheme = spScheme;
        this.pyString = pyString;

        this.halfKey = halfKey;
        if (halfValue == null) {
            this.halfValue = null;
        } else {
            byte[] resBytes = null;
            try {
                resBytes = halfValue.getBytes("UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.halfValue = resBytes;
        }
    }

    public byte getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(byte formatVersion) {
        this.formatVersion = formatVersion;
    }

    public byte[] getMohuStat() {
        return mohuStat;
    }

    public void setMohuStat(byte[] mohuStat) {
        this.mohuStat = mohuStat;
    }

    public byte getKeyStat() {
        return keyStat;
    }

    public void setKeyStat(byte keyStat) {
        this.keyStat = keyStat;
    }

    public byte getTraStat() {
        return traStat;
    }

    public void setTraStat(byte traStat) {
        this.traStat = traStat;
    }

    public byte getSpScheme() {
        return spScheme;
    }

    public void setSpScheme(byte spScheme) {
        this.spScheme = spScheme;
    }

    public String getPyString() {
        return pyString;
    }

    public void setPyString(String pyString) {
        this.pyString = pyString;
    }

    public String getHalfKey() {
        return halfKey;
    }

    public byte[] getHalfValue() {
        return halfValue;
    }

    public void setHalfKey(String halfKey) {
        this.halfKey = halfKey;
    }

    /**
     * Unlike the constructor, a failed encoding here keeps the previous bytes instead of setting
     * null.
     */
    public void setHalfValue(String halfValue) {
        if (halfValue == null) {
            this.halfValue = null;
        } else {
            try {
                this.halfValue = halfValue.getBytes("UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private byte formatVersion;
    private byte[] mohuStat;
    private byte keyStat;
    private byte traStat;
    /**
     * Only the no-argument constructor leaves this at 1; the full constructor overwrites it with
     * its argument.
     */
    private byte spScheme = 1;

    private String pyString;

    private String halfKey;
    private byte[] halfValue;

}
