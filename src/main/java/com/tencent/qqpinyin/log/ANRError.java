package com.tencent.qqpinyin.log;

import android.os.Looper;

import java.util.Map;

/**
 * An application-not-responding event seen by AnrWatchDog. Its stack trace is the main thread's
 * at the moment of detection; threadsInfo holds the text dump of the threads that were taken.
 */
public class ANRError extends Error {

    private final long duration;
    private final long anrTimeMillis;
    private final String threadsInfo;

    private ANRError(long duration, String threadsInfo, StackTraceElement[] mainStack) {
        super("Application Not Responding for at least " + duration + " ms");
        this.duration = duration;
        this.anrTimeMillis = System.currentTimeMillis();
        this.threadsInfo = threadsInfo;
        setStackTrace(mainStack);
    }

    /**
     * The main thread first, then every other live thread whose name starts with prefix. Threads
     * with an empty stack are taken only when logThreadsWithoutStackTrace is set.
     */
    public static ANRError New(long duration, String prefix, boolean logThreadsWithoutStackTrace) {
        Thread main = Looper.getMainLooper().getThread();
        Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
        StackTraceElement[] mainStack = main.getStackTrace();
        StringBuilder sb = new StringBuilder();
        appendThread(sb, main, mainStack);
        for (Map.Entry<Thread, StackTraceElement[]> entry : all.entrySet()) {
            Thread thread = entry.getKey();
            if (thread == main || !thread.getName().startsWith(prefix)) {
                continue;
            }
            if (entry.getValue().length > 0 || logThreadsWithoutStackTrace) {
                appendThread(sb, thread, entry.getValue());
            }
        }
        return new ANRError(duration, sb.toString(), mainStack);
    }

    public static ANRError NewMainOnly(long duration) {
        Thread main = Looper.getMainLooper().getThread();
        StackTraceElement[] mainStack = main.getStackTrace();
        StringBuilder sb = new StringBuilder();
        appendThread(sb, main, mainStack);
        return new ANRError(duration, sb.toString(), mainStack);
    }

    private static void appendThread(StringBuilder sb, Thread thread, StackTraceElement[] stack) {
        sb.append("\"").append(thread.getName()).append("\" (state = ").append(thread.getState()).append(")\n");
        for (StackTraceElement element : stack) {
            sb.append("\tat ").append(element).append("\n");
        }
        sb.append("\n");
    }

    /**
     * The stack was set from the main thread, so the watchdog's own stack is not filled in.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public long getAnrTimeMillis() {
        return anrTimeMillis;
    }

    public String getThreadsInfo() {
        return threadsInfo;
    }
}
