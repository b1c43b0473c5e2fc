package com.tencent.qqpinyin.task;

/**
 * A job for QTaskService: QTaskService.enqueue(Job) runs it on the shared pool again and again
 * until its run reports FINISHED.
 */
public final class QTask {
    /** What Job.run returns once the job has nothing left to do. */
    public static final int FINISHED = 2;

    public interface Job {
        int run();
    }

    private QTask() {
    }
}
