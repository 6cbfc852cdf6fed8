/*
 * Provides static entry points for running work: a bounded thread pool, a single-thread scheduler
 * for delayed tasks, a single-thread serial executor, a background Handler timer, and a hop to the
 * main looper. Each executor sits in its own nested holder class, so the JVM creates it only on
 * the first call that touches that holder, and class initialization makes that creation
 * thread-safe.
 */
package com.zennora;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    private static ExecutorService getPoolExecutor() {
        return PoolHolder.pool;
    }

    public static final ScheduledFuture<?> scheduleDelayed(Runnable runnable, long delay) {
        return getScheduler().schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public static final void runOnPool(Runnable runnable) {
        getPoolExecutor().execute(runnable);
    }

    private static ExecutorService getSerialExecutor() {
        return SerialExecutorHolder.executor;
    }

    public static final Future<?> submitToPool(Runnable runnable) {
        return getPoolExecutor().submit(runnable);
    }

    /**
     * Removing the same Runnable instance first means repeated calls restart its delay instead of
     * queueing several runs; passing a new instance on each call gets no such replacement.
     */
    public static void postDelayedReplace(Runnable runnable, long delayMillis) {
        getTimerHandler().removeCallbacks(runnable);
        getTimerHandler().postDelayed(runnable, delayMillis);
    }

    private static ScheduledExecutorService getScheduler() {
        return ScheduledPoolHolder.scheduler;
    }

    /**
     * One worker thread runs these tasks one at a time in submission order, so they never overlap
     * each other.
     */
    public static void runSerial(Runnable runnable) {
        getSerialExecutor().execute(runnable);
    }

    private static Handler getTimerHandler() {
        return TimerThreadHolder.handler;
    }

    // Called on the main thread the task runs inline; on any other thread it is posted to the main
    // looper.
    public static void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void runSerially(Runnable runnable) {
        runSerial(runnable);
    }

    static class PoolHolder {
        private static ExecutorService pool;

        static {
            // Keeps one thread per processor, grows to 64 threads, and lets the extra threads end
            // after 2 seconds idle. The SynchronousQueue stores no tasks, so each task needs an
            // idle or new thread; when all 64 threads are busy, CallerRunsPolicy runs the task on
            // the submitting thread, which then blocks and may be the main thread.
            pool = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(), 64, 2L, TimeUnit.SECONDS, new SynchronousQueue(), new ThreadPoolExecutor.CallerRunsPolicy());
        }
    }

    static class ScheduledPoolHolder {
        private static ScheduledExecutorService scheduler;

        static {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
    }

    static class SerialExecutorHolder {
        private static ExecutorService executor;

        static {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    static class TimerThreadHolder {
        private static Handler handler;
        private static HandlerThread thread;

        static {
            thread = new HandlerThread("globle_timer");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }
}
