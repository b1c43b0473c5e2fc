/*
 * Detects a stalled handler thread. The watchdog loop adds the timeout to a shared elapsed
 * counter, posts the tick runnable to the handler whenever the counter was zero, sleeps, and
 * treats a counter that is still nonzero as a hang. A delay policy may extend the wait before an
 * ANRError is built and passed to the listener. The static anrReporter listener saves such errors
 * to files under the storage root. Monitoring is a static flag, and while it is false the loop
 * blocks on lock until setMonitoring(true) notifies it.
 */
package com.tencent.qqpinyin.log;

import android.os.Debug;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

public class AnrWatchDog extends Thread {
    /**
     * Default policy that never asks for extra waiting, so a missed tick is reported as soon as
     * the first sleep ends.
     */
    private static final DelayPolicy noDelay = new DelayPolicy() {
        @Override
        public long computeDelay(long elapsedMillis) {
            return 0;
        }
    };

    private static final InterruptHandler ignoreInterrupt = new InterruptHandler() {
        @Override
        public void onInterrupted(InterruptedException e) {

        }
    };

    /**
     * Static, so every instance shares it, even though setMonitoring writes it through this.
     */
    private static boolean monitoring = false;

    private int timeoutMillis;
    private Handler handler;
    private Runnable tick;

    /**
     * Volatile so that updates made on other threads are seen by the loop. Within run it is only
     * ever increased.
     */
    private volatile long elapsed;
    private volatile boolean anrReported;
    private boolean ignoreDebugger;

    private DelayPolicy delayPolicy;
    private AnrListener listener;
    private InterruptHandler interruptHandler;
    private String processName;
    private boolean includeAll;

    private Object lock = new Object();

    private static AnrWatchDog instance;

    /**
     * Saves an ANR as two files: the built report goes to anr-<time>.cr, and the thread info
     * followed by readTop output goes to traces.txt. The second file is written only after the
     * first write returned 1. Nothing is written when the stored upload count is 3 or more, when
     * there is no storage root, or when buildReport returns null. The count is read here but not
     * changed.
     */
    private static final AnrListener anrReporter = new AnrListener() {
        @Override
        public void onAnr(ANRError e) {
            SettingsManager settingsManager = SettingsManager.getInstance();
            if (settingsManager.getAnrUploadCount() >= 3) {
                return;
            }
            if (StorageUtil.getStorageRoot() == null) {
                return;
            }
            String fileFullPath = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/Anr/anr-" + e.getAnrTimeMillis() + ".cr";
            String topFileFullPath = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/Anr/" + "/traces.txt";
            CrashLogger crashLogger = new CrashLogger(QQPYInputMethodApplication.getApplictionContext());
            String stackFileInfo = crashLogger.buildReport(e, null);
            String topInfo = CrashLogger.readTop();
            FileUtils.createDirectory(StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/Anr/");
            if (stackFileInfo == null) {
                return;
            }
            if (FileUtils.writeBytesToFile(fileFullPath, stackFileInfo.getBytes()) != 1) {
                return;
            } else {
                if (FileUtils.writeBytesToFile(topFileFullPath, (e.getThreadsInfo() + topInfo).getBytes()) == 0) {
                    return;
                }
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    };

    public interface DelayPolicy {
        long computeDelay(long elapsedMillis);
    }

    public interface AnrListener {
        void onAnr(ANRError e);
    }

    public interface InterruptHandler {
        void onInterrupted(InterruptedException e);
    }

    /**
     * Stops monitoring when another editor starts. While monitoring, an editor whose package is
     * this app's own keeps it running, and a null info stops it. Does nothing until the instance
     * exists and its thread is alive.
     */
    public static void onEditorStart(EditorInfo info) {
        if (instance == null || !instance.isAlive()) {
            return;
        }

        if (monitoring && info != null && TextUtils.equals(info.packageName, "com.tencent.qqpinyin")) {
            return;
        }
        instance.setMonitoring(false);
    }

    /**
     * Only turning monitoring on wakes the loop. Turning it off takes effect when the loop next
     * checks the flag at the top of an iteration.
     */
    private void setMonitoring(boolean monitoring) {
        this.monitoring = monitoring;
        if (this.monitoring) {
            try {
                synchronized (lock) {
                    lock.notify();
                }
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        setName("|ANR-WatchDog|");

        long timeoutIncrements = timeoutMillis;

        while (!isInterrupted()) {
            // An InterruptedException from this wait clears the interrupt flag, so after the
            // handler runs the loop goes on with isInterrupted false.
            if (!monitoring) {
                try {
                    synchronized (lock) {
                        lock.wait();
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    interruptHandler.onInterrupted(ex);
                }
            }
            // The tick is posted only when the counter was zero. A later pass while the handler is
            // still stuck adds time without posting a second tick.
            boolean needPost = elapsed == 0;

            elapsed += timeoutIncrements;

            if (needPost) {
                handler.post(tick);
            }

            try {
                // An interrupt during this sleep ends the thread, unlike one during the wait
                // above.
                Thread.sleep(timeoutIncrements);
            } catch (InterruptedException ex) {
                interruptHandler.onInterrupted(ex);
                return;
            }

            if (elapsed != 0 && !anrReported) {
                // With a debugger attached, the stall is marked as reported without calling the
                // listener, so a paused debug session does not produce an ANR.
                if (!ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                    anrReported = true;
                    continue;
                }

                // A positive result waits that many extra milliseconds before checking again. For
                // example, with timeoutMillis 5000 and a policy returning 2000, elapsed goes 5000,
                // then 7000 after another 2000 ms sleep, and the check repeats. noDelay returns 0
                // and so reports at 5000.
                timeoutIncrements = delayPolicy.computeDelay(elapsed);
                if (timeoutIncrements > 0) {
                    continue;
                }

                // With a process name the error covers that process's threads, all of them when
                // includeAll is set; otherwise it covers only the main thread.
                ANRError err = processName != null ? ANRError.New(elapsed, processName, includeAll) : ANRError.NewMainOnly(elapsed);

                listener.onAnr(err);

                // The next sleep goes back to the plain timeout, and anrReported blocks further
                // reports from this loop while it stays true.
                timeoutIncrements = timeoutMillis;
                anrReported = true;
            }
        }
    }
}
