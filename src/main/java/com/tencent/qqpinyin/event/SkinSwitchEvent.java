package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus to switch the keyboard to another skin, or to its night version.
 */
public class SkinSwitchEvent {
    private final long skinId;
    private final boolean night;

    /** skinId -1 asks for no switch. */
    public SkinSwitchEvent(long skinId, boolean night) {
        this.skinId = skinId;
        this.night = night;
    }

    public long getSkinId() {
        return skinId;
    }

    public boolean isNight() {
        return night;
    }
}
