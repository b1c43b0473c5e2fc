package com.tencent.qqpinyin.skinstore.http;

/**
 * What a response handler tells its observers: state 1 is progress (current of total bytes), 2 the
 * result and 3 the failure, each carried in data.
 */
public class ProgressState<T> {
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILURE = 3;

    public final int state;
    public final int current;
    public final int total;
    public final T data;

    public ProgressState(int state, int current, int total) {
        this.state = state;
        this.current = current;
        this.total = total;
        this.data = null;
    }

    public ProgressState(int state, T data) {
        this.state = state;
        this.current = 0;
        this.total = 0;
        this.data = data;
    }
}
