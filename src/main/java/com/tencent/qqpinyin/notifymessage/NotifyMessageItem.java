package com.tencent.qqpinyin.notifymessage;

/**
 * One stored message of the message center. id is the server's message id; type and mode are the
 * push's; contentType picks the layout (1 text, 2 text with a link, 3 link only) and openType how
 * the link opens. readStatus is 0 until the message is read.
 */
public class NotifyMessageItem {
    private final int id;
    private final int type;
    private final int mode;
    private final int readStatus;
    private final int contentType;
    private final String title;
    private final String content;
    private final String h5Name;
    private final String h5Url;
    private final int openType;
    private final long time;
    private final String userId;

    public NotifyMessageItem(int id, int type, int mode, int readStatus, int contentType, String title,
            String content, String h5Name, String h5Url, int openType, long time, String userId) {
        this.id = id;
        this.type = type;
        this.mode = mode;
        this.readStatus = readStatus;
        this.contentType = contentType;
        this.title = title;
        this.content = content;
        this.h5Name = h5Name;
        this.h5Url = h5Url;
        this.openType = openType;
        this.time = time;
        this.userId = userId;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getMode() {
        return mode;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public int getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getH5Name() {
        return h5Name;
    }

    public String getH5Url() {
        return h5Url;
    }

    public int getOpenType() {
        return openType;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }
}
