package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when settings change, telling which part of the keyboard they touch.
 */
public class SettingsChangeEvent {
    public static final int CANDIDATE = 1;
    public static final int SKIN = 2;
    public static final int VIEW = 4;

    private final int changes;

    /** changes is a mix of CANDIDATE, SKIN and VIEW. */
    public SettingsChangeEvent(int changes) {
        this.changes = changes;
    }

    public boolean isCandidateChanged() {
        return (changes & CANDIDATE) != 0;
    }

    public boolean isSkinChanged() {
        return (changes & SKIN) != 0;
    }

    public boolean isViewChanged() {
        return (changes & VIEW) != 0;
    }
}
