package com.tencent.qqpinyin.log;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnrWatchDogTest {

    /** Started with monitoring off, the watchdog waits to be switched on instead of dying. */
    @Test
    public void startedWatchdogWaitsWhileMonitoringIsOff() throws InterruptedException {
        AnrWatchDog watchDog = new AnrWatchDog();
        watchDog.setDaemon(true);
        watchDog.start();
        watchDog.join(300);
        assertTrue(watchDog.isAlive());
    }
}
