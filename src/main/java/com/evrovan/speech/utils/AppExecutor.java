/*
 * Process-wide holder of two thread pools, created once and lazily through the ExecutorHolder
 * class when getInstance is first called.
 */
package com.evrovan.speech.utils;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutor {

    private static ThreadPoolExecutor executor;
    private static ThreadPoolExecutor linearExecutor;

    /**
     * Null runnables are ignored; work goes to the general pool.
     */
    public void execute(Runnable runnable) {
        if (runnable != null) {
            this.execute(runnable, false);
        }
    }

    public void execute(Runnable runnable, boolean isLinear) {
        if (runnable != null) {
            if (isLinear) {
                linearExecutor.execute(runnable);
            } else {
                executor.execute(runnable);
            }
        }
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public ThreadPoolExecutor getLinearExecutor() {
        return linearExecutor;
    }

    /**
     * Affects only the general pool; linearExecutor keeps running.
     */
    public void shutdown() {
        if (AppExecutor.executor != null) {
            executor.shutdown();
        }
    }

    public void shutdownNow() {
        if (AppExecutor.executor != null) {
            executor.shutdownNow();
        }
    }

    private AppExecutor () {
        //初始化线程池
        executor = new ThreadPoolExecutor(10, 100, 60, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>());
        // Core threads also time out after 60 seconds idle; with the unbounded deque, tasks queue
        // once 10 threads are busy instead of growing the pool toward 100.
        executor.allowCoreThreadTimeOut(true);

        //单线程顺序执行的线程池
        linearExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>());
        // A single thread over a queue runs linear tasks one at a time, in submission order.
        linearExecutor.allowCoreThreadTimeOut(true);
    }

    private static class ExecutorHolder {
        public static AppExecutor executor = new AppExecutor();
    }

    public static AppExecutor getInstance () {
        return ExecutorHolder.executor;
    }
}
