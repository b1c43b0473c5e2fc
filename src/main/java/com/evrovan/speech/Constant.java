package com.evrovan.speech;

/**
 * Products below are computed in int, then widened to long; 1,920,000 and 1,800,000 fit without
 * overflow.
 */
public class Constant {
    public static final int MAX_TIME_MSG = 1011;

    public final static int MAX_TIME = 58000;
    // 60s of 16 kHz 16-bit mono audio, in bytes
    public final static long MAX_LENGTH = 60000 * 2 * 16;
    // clear once in 30 mins
    public final static long INTERVAL_CLEAR_TIME = 1000 * 60 * 60 / 2;
    public final static String LAST_CLEAR_TIME_KEY = "last_clear_time_key";
}
