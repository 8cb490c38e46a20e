package com.altatro.ting.util;

import android.os.SystemClock;

/**
 * A stopwatch of listening or reading time that can be paused and resumed.
 */
public class StudyTimer {
    private long elapsed;
    private long startedAt = -1;
    /** The part of elapsed that stop() has added to the stored listening total. */
    private long recorded;

    public synchronized void start() {
        if (startedAt < 0) startedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void pause() {
        if (startedAt >= 0) {
            elapsed += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }

    /** Pauses and adds the time not yet recorded to the stored listening total. */
    public synchronized void stop() {
        pause();
        AccountUtils.recordListenTime(elapsed - recorded);
        recorded = elapsed;
    }

    public synchronized void reset() {
        elapsed = 0;
        startedAt = -1;
        recorded = 0;
    }

    public synchronized boolean isRunning() {
        return startedAt >= 0;
    }

    /** The time counted so far in ms, the running span included. */
    public synchronized long getElapsedTime() {
        return elapsed + (startedAt < 0 ? 0 : SystemClock.elapsedRealtime() - startedAt);
    }

    /** The time counted so far that stop() has not yet added to the stored listening total. */
    public synchronized long getElapsed() {
        return getElapsedTime() - recorded;
    }
}
