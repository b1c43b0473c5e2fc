/*
 * Runs submitted Runnables on one shared static thread pool and tags each with an increasing
 * integer id, which submit returns to the caller. submit wraps the task in a SequencedFutureTask
 * and passes it to ThreadPoolHolder.execute. The enqueue overloads go through submit with the
 * application context, and the Job overload keeps calling the job until it reports FINISHED. Each
 * QTaskService instance also starts its own HandlerThread with a TaskHandler bound to its looper,
 * separate from the static submit path.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqpinyin.QQPYInputMethodApplication;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务调度服务，通过共享线程池执行任务
 */
public class QTaskService {

    private HandlerThread handlerThread;

    private TaskHandler handler;
    private boolean running = false;
    private final ArrayDeque<SequencedFutureTask> pendingTasks =
            new ArrayDeque<SequencedFutureTask>();
    /**
     * Shared by every instance and starts at 0; after Integer.MAX_VALUE, getAndIncrement wraps to
     * negative ids.
     */
    private static AtomicInteger nextTaskId = new AtomicInteger(0);
    private static final Object lock = new Object();

    /*
     * 运行在 "thread_pool" 线程上的Handler
     */
    public static class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    }

    /*
     * 任务委托类，为任务附带一个标识
     */
    public static class SequencedFutureTask extends FutureTask<Integer> {
        private int taskId = -1;
        private Runnable task = null;

        public SequencedFutureTask(Runnable task, int taskId) {
            // Passing taskId as the result makes the future's get() return the task's own id once
            // the runnable completes.
            super(task, taskId);
            this.task = task;
            this.taskId = taskId;
        }

        /**
         * 获取任务标识
         */
        public int getTaskId() {
            return taskId;
        }

        /**
         * 获取任务
         */
        public Runnable getTask() {
            return task;
        }

        /**
         * 完成任务后自动调用此方法
         */
        @Override
        protected void done() {
            super.done();
        }
    }

    /*
     * 线程池拒绝任务时，若线程池未关闭，则在调用者线程中直接执行该任务
     */
    public static class CallerRunsPolicy implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // After shutdown the task is dropped without running; otherwise it runs on the
            // submitting thread, which blocks until it finishes.
            if (!executor.isShutdown()) {
                r.run();
            }
        }
    }

    public static class ThreadPoolHolder {
        private static final ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "QTaskHandler #" + counter.getAndIncrement());
            }
        };
        private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
                10);

        /**
         * While 5 core threads are busy, new tasks wait in the 10-slot queue, and only a full
         * queue starts extra threads, up to 256, which exit after 1 second idle. For example, with
         * 5 long tasks running, tasks 6 to 15 are queued and task 16 starts a sixth thread.
         */
        public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 256, 1L,
                TimeUnit.SECONDS, workQueue, threadFactory, new CallerRunsPolicy());

        public synchronized static void execute(SequencedFutureTask command) {
            executor.execute(command);
        }

        public synchronized static void execute(Runnable command) {
            executor.execute(command);
        }

        public static int getPoolSize() {
            return executor.getPoolSize();
        }

        public static int getQueueSize() {
            return workQueue.size();
        }
    }

    public QTaskService() {
        this.running = false;
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // never built on a null looper.
        handlerThread = new HandlerThread("thread_pool");
        handlerThread.start();
        handler = new TaskHandler(handlerThread.getLooper());
    }

    public void start() {
    }

    /**
     * 提交任务到线程池执行
     * 
     * @return 任务的标识
     */
    public static synchronized int submit(Context context, Runnable task) {
        // The id is read before execute, so it is available even if a rejected task runs inline
        // before execute returns.
        SequencedFutureTask futureTask = new SequencedFutureTask(task, nextTaskId.getAndIncrement());
        int taskId = futureTask.getTaskId();
        ThreadPoolHolder.execute(futureTask);
        return taskId;
    }

    public static int enqueue(Runnable r) {
        // submit does not read the context it is given.
        return submit(QQPYInputMethodApplication.getApplictionContext(), r);
    }

    /**
     * Runs the job on the pool until it returns QTask.FINISHED.
     */
    public static int enqueue(final QTask.Job job) {
        return enqueue(new Runnable() {
            @Override
            public void run() {
                // The job is re-run in a tight loop on one pool thread, so a job that never
                // returns FINISHED holds that thread forever.
                while (job.run() != QTask.FINISHED) {
                }
            }
        });
    }

}
