/*
 * Carries toast text, offsets, duration and gravity from JSON, plus a display text set in code.
 */
package com.tencent.qqpinyin.home.model;

import android.view.Gravity;

import com.google.gson.annotations.SerializedName;

public class ToastInfo extends BaseModel {
    @SerializedName("text")
    private String text;
    @SerializedName("offsetX")
    private int offsetX;
    @SerializedName("offsetY")
    private int offsetY;
    @SerializedName("duration")
    private int duration;
    @SerializedName("gravity")
    private int gravity;


    public String getDisplayText() {
        return (displayText==null) ? "" : displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    /**
     * Transient, so JSON never sets it; getDisplayText turns null into an empty string.
     */
    private transient String displayText;

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public String getText() {
        return text;
    }

    public int getDuration() {
        return duration;
    }

    public int getGravity()
    {
        // Maps the JSON gravity to Android constants: 0 gives Gravity.CENTER, 1 gives
        // Gravity.BOTTOM, and any other value, such as 5, falls back to Gravity.CENTER.
        switch (gravity){
            case 0: return Gravity.CENTER;
            case 1: return Gravity.BOTTOM;

        }
        return Gravity.CENTER;
    }
}
