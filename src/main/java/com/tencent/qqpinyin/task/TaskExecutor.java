/*
 * Runs Runnables on a shared, bounded thread pool and returns a sequence number for each
 * submission. submit wraps the Runnable in a SequencedFuture whose result is that number and hands
 * it to ExecutorHolder. The pool keeps 10 core threads and queues up to 20 tasks. It grows toward
 * 256 threads only when the queue is full, and beyond that it runs the task on the submitting
 * thread. Exceptions thrown by tasks are caught by the future and printed in afterExecute.
 */
package com.tencent.qqpinyin.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    /**
     * Starts at 0 and rises by one per submit, so numbers are unique within the process until the
     * int wraps.
     */
    private static AtomicInteger sequence = new AtomicInteger(0);
	private static final Object lock = new Object();

    /**
     *	异步执行任务，返回任务序号
     */
	public static synchronized int submit(Runnable runnable) {
		// submit is synchronized on the class, so tasks reach the pool in the same order as their
		// numbers were taken.
		SequencedFuture f = new SequencedFuture(runnable, sequence.getAndIncrement());
		int sequenceNumber = f.getSequenceNumber();
        ExecutorHolder.execute(f);
		return sequenceNumber;
	}

    /**
     * 线程池拒绝任务时，由调用者线程直接执行
     */
    public static class CallerRunsHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // After shutdown a rejected task is dropped without notice; otherwise it runs in the
            // caller, so submit can block for the task's whole duration.
            if (!executor.isShutdown()) {
                r.run();
            }
        }
    }

    /**
	 * size-bounded ThreadPoolExecutor 核心大小为10,最大线程数256,空闲超时1秒,等待队列20
	 * 用于Task执行,如果没有基本的线程就创建(最大数),超出队列大小,就从外部调用者来执行任务
	 */
	public static class ExecutorHolder {

		private static final ThreadFactory threadFactory = new ThreadFactory() {
            /** 自定义线程名称 */
            private final AtomicInteger threadCount = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                // Threads are named with a counter that starts at 1, so the first thread is
                // "QTaskHandler #1".
                Thread thread = new Thread(r, "QTaskHandler #" + threadCount.getAndIncrement());
                // 忽略未捕获的异常
                thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                    }
                });
                return thread;
            }
        };

        /** 有界等待队列 */
        private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(20);

        /**
         *  核心优化
         *  1、内部重写afterExecute方法
         *  2、自定义RejectedExecutionHandler控制当有界workQueue已满的时候时的执行策略
         */
        public final static ThreadPoolExecutor executor = new ThreadPoolExecutor(
                10, 256, 1, TimeUnit.SECONDS, workQueue,
                threadFactory, new CallerRunsHandler()) {

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                // FutureTask keeps a task's exception instead of throwing it, so t is null here.
                // Calling get() on the done future rethrows it as an ExecutionException, whose
                // cause is then printed.
                if (t == null && r instanceof Future<?>) {
                    try {
                        Future<?> future = (Future<?>) r;
                        if (future.isDone()) {
                            future.get();
                        }
                    } catch (CancellationException ce) {
                        t = ce;
                    } catch (ExecutionException ee) {
                        t = ee.getCause();
                    } catch (InterruptedException ie) {
                        // get() was interrupted, so the interrupt status is restored on the worker
                        // thread.
                        Thread.currentThread().interrupt(); // ignore/reset
                    }
                }
                if (t != null) {
                    t.printStackTrace();
                }
            }

        };
        
        public synchronized static void execute(SequencedFuture f) {
        	executor.execute(f);
        }
    }
	
	public static class SequencedFuture extends FutureTask<Integer> {
		private int sequenceNumber = -1;
		private Runnable task = null;

		public SequencedFuture(Runnable runnable, int sequenceNumber) {
			// With this constructor, the future's result is the sequence number once the runnable
			// completes normally.
			super(runnable, sequenceNumber);
			this.task = runnable;
			this.sequenceNumber = sequenceNumber;
		}

		public int getSequenceNumber() {
			return this.sequenceNumber;
		}
		
		@Override
		protected void done() {
			super.done();
		}
	}
}
