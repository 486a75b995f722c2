/*
 * Checks Scheduler timing and lifecycle: delayed and repeating tasks, cancel stopping repeats
 * while the scheduler still accepts new tasks, and schedulers looked up by name with a default for
 * unknown names. Latches with five-second limits wait for tasks, so a task that never runs fails
 * the test instead of hanging it.
 */
package me.fullpage.bot.api.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class SchedulerTest {

    @Test
    void runTaskLaterRunsAfterItsDelayAndATimerStopsAtCancel() throws Exception {
        Scheduler scheduler = Scheduler.createScheduler("later");
        long start = System.nanoTime();
        CountDownLatch ran = new CountDownLatch(1);
        scheduler.runTaskLater(ran::countDown, 200, TimeUnit.MILLISECONDS);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Elapsed nanoTime must be at least the 200 ms delay.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));

        AtomicInteger ticks = new AtomicInteger();
        CountDownLatch threeTicks = new CountDownLatch(3);
        scheduler.runTaskTimer(() -> {
            ticks.incrementAndGet();
            threeTicks.countDown();
        }, 20, TimeUnit.MILLISECONDS);
        assertTrue(threeTicks.await(5, TimeUnit.SECONDS));
        scheduler.cancel();
        // The 50 ms pause lets a tick already in progress finish before the count is read; no
        // change over the next 150 ms shows the timer stopped.
        Thread.sleep(50);
        int afterCancel = ticks.get();
        Thread.sleep(150);
        assertEquals(afterCancel, ticks.get());

        CountDownLatch again = new CountDownLatch(1);
        scheduler.runTask(again::countDown);
        assertTrue(again.await(5, TimeUnit.SECONDS), "a cancelled scheduler takes new tasks");
    }

    @Test
    void namedSchedulersAndRunAndCancel() throws Exception {
        assertFalse(Scheduler.exists("named"));
        Scheduler named = Scheduler.createScheduler("named");
        assertTrue(Scheduler.exists("named"));
        assertSame(named, Scheduler.getScheduler("named"));
        assertSame(named, Scheduler.getAndCreateScheduler("named"));
        // An unknown name returns the default scheduler rather than null.
        assertSame(Scheduler.getScheduler(), Scheduler.getScheduler("absent"));
        assertNotSame(named, Scheduler.getAndCreateScheduler("created"));
        assertTrue(Scheduler.exists("created"));

        CountDownLatch ran = new CountDownLatch(1);
        Scheduler.runAndCancel(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        AtomicInteger ticks = new AtomicInteger();
        // cancelAll runs before the 100 ms initial delay is over, so the timer never ticks and the
        // count is still 0 after 250 ms.
        named.runTaskTimerLater(ticks::incrementAndGet, 100, 100, TimeUnit.MILLISECONDS);
        Scheduler.cancelAll();
        Thread.sleep(250);
        assertEquals(0, ticks.get());
    }
}
