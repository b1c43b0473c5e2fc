package com.tencent.qqpinyin.util.share;

/**
 * Holds the share sender that SharePopup picked until ShareActivity runs it.
 */
public class SoundConfig {

    private static final SoundConfig INSTANCE = new SoundConfig();

    private ShareSender sender;

    private SoundConfig() {
    }

    public static SoundConfig getInstance() {
        return INSTANCE;
    }

    public synchronized ShareSender getSender() {
        return sender;
    }

    public synchronized void setSender(ShareSender sender) {
        this.sender = sender;
    }
}
