package de.hr.appcommonslibrary.util;

/**
 * Sleeps for the given time, then runs doAfterSleep unless it was cancelled meanwhile.
 */
public abstract class SleepThread extends Thread {

    private final int sleepMs;
    private volatile boolean cancelled = false;

    public SleepThread(int sleepMs) {
        this.sleepMs = sleepMs;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(sleepMs);
        } catch (InterruptedException e) {
            return;
        }
        if (!cancelled) {
            doAfterSleep();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public abstract void doAfterSleep();
}
