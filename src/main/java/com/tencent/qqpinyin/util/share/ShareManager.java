package com.tencent.qqpinyin.util.share;

/**
 * Holds the share sender that SharePopup picked until ShareActivity runs it.
 */
public class ShareManager {

    private static final ShareManager INSTANCE = new ShareManager();

    private ShareSender sender;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public synchronized ShareSender getShareSender() {
        return sender;
    }

    public synchronized void setShareSender(ShareSender sender) {
        this.sender = sender;
    }
}
