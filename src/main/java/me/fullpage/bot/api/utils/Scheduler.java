/*
 * Keeps a static registry of named schedulers, each wrapping one single-thread scheduled executor,
 * so tasks given to the same scheduler run one at a time. A shared default instance is registered
 * under "default" the first time getScheduler() is called, and lookups for unknown names fall back
 * to it. Every scheduling method retries once on a fresh executor when the current one rejects the
 * task, so a cancelled scheduler comes back to life on its next submission.
 */
package me.fullpage.bot.api.utils;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Scheduler {

    private static HashMap<String, Scheduler> map = new HashMap<>();
    private static final Scheduler scheduler = new Scheduler();

    public static Scheduler getAndCreateScheduler(String name) {
        if (!exists(name)) {
            return createScheduler(name);
        }
        return getScheduler(name);
    }

    public static Scheduler getScheduler() {
        if (!map.containsValue(scheduler)) {
            map.put("default", scheduler);
        }
        return scheduler;
    }

    /**
     * Replaces any map entry already under that name without touching the old instance.
     */
    public static Scheduler createScheduler(String name) {
        Scheduler scheduler = new Scheduler();
        map.put(name, scheduler);
        return scheduler;
    }

    public static Scheduler getScheduler(String name) {
        // getOrDefault evaluates getScheduler() first, so even a hit registers the default
        // instance.
        return map.getOrDefault(name, getScheduler());
    }

    public static boolean exists(String name) {
        return map.containsKey(name);
    }

    public static void cancelAll() {
        for (Scheduler value : map.values()) {
            value.cancel();
        }
        getScheduler().cancel();
    }

    private ScheduledExecutorService executorService = newExecutorService();

    private ScheduledExecutorService newExecutorService() {
        return executorService = Executors.newSingleThreadScheduledExecutor();
    }

    public void runTaskTimer(Runnable runnable, long period, TimeUnit unit) {
        try {
            // Starts immediately, then repeats; with period 5 and SECONDS it runs at 0, 5, 10
            // seconds and so on. A period of zero or less throws IllegalArgumentException, which
            // is not retried.
            executorService.scheduleAtFixedRate(runnable, 0, period, unit);
        } catch (RejectedExecutionException e) {
            newExecutorService();
            executorService.scheduleAtFixedRate(runnable, 0, period, unit);
        }
    }

    public void runTaskTimerLater(Runnable runnable, long delay, long period, TimeUnit unit) {
        try {
            executorService.scheduleAtFixedRate(runnable, delay, period, unit);
        } catch (RejectedExecutionException e) {
            newExecutorService();
            executorService.scheduleAtFixedRate(runnable, delay, period, unit);
        }
    }

    public void runTaskLater(Runnable runnable, long delay, TimeUnit unit) {
        try {
            executorService.schedule(runnable, delay, unit);
        } catch (RejectedExecutionException e) {
            newExecutorService();
            executorService.schedule(runnable, delay, unit);
        }
    }

    public void runTask(Runnable runnable) {
        try {
            executorService.schedule(runnable, 0, TimeUnit.NANOSECONDS);
        } catch (RejectedExecutionException e) {
            newExecutorService();
            executorService.schedule(runnable, 0, TimeUnit.NANOSECONDS);
        }
    }

    public void cancel() {
        executorService.shutdownNow();
    }

    public static void runAndCancel(Runnable runnable) {
        // Uses a throwaway scheduler that is never registered, so cancelAll does not reach it.
        Scheduler scheduler = new Scheduler();
        scheduler.runTask(runnable);
        // Shuts down after the queued task has run; cancel() would drop it before it starts.
        scheduler.executorService.shutdown();
    }
}
