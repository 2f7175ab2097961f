/*
 * Runs one IPeriodic task repeatedly on a scheduled thread pool. start() creates the executor and
 * schedules the task, and stop() shuts it down and drops it, so a later start() builds a fresh
 * pool. The running flag makes repeated start() or stop() calls no-ops.
 */
package com.synelin.navi.engine;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The task scheduler, that has a specified
 * delay on the work start and the reactivation time.
 */
public class Scheduler {

    private volatile boolean running = false;

    private ScheduledExecutorService taskExecutor;

    private long mStartDelayMs;
    private long mRepeatIntervalMs;
    private IPeriodic mTask;

    /**
     * Defaults in milliseconds: the first run comes 2.5 s after start(), then each later run
     * starts 2 s after the previous one ends, because scheduleWithFixedDelay measures the gap from
     * the end of a run.
     */
    private static final long START_DELAY = 2500;
    private static final long REPEAT_INTERVAL = 2000;

    public Scheduler() {

        mStartDelayMs = START_DELAY;
        mRepeatIntervalMs = REPEAT_INTERVAL;
    }

    public Scheduler(long startDelayMs, long repeatIntervalMs) {

        mStartDelayMs = startDelayMs;
        mRepeatIntervalMs= repeatIntervalMs;
    }

    public boolean isRunning () {
        return running;
    }

    public Scheduler setPeriodic(IPeriodic task) {

        mTask = task;
        return this;
    }

    public void start() {

        if (running) {
            return;
        }

        taskExecutor = Executors.newScheduledThreadPool(5);
        scheduleTask();

        running = true;
    }

    public void stop() {
        if (!running) {
            return;
        }
        taskExecutor.shutdown();

        // change state
        running = false;

        // release
        taskExecutor = null;
    }

    boolean scheduleTask () {

        // Before start() there is no executor, so nothing is scheduled and false is returned.
        if (taskExecutor == null) {
            return false;
        }
        taskExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {

                // The task is read on every tick, so with no task set the schedule keeps ticking
                // but does nothing.
                if (mTask != null) {
                    mTask.execute();
                }
            }


        }, mStartDelayMs, mRepeatIntervalMs, TimeUnit.MILLISECONDS);

        return true;
    }
}
