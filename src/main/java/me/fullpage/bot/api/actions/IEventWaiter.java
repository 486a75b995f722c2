package me.fullpage.bot.api.actions;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.dv8tion.jda.api.events.Event;

/**
 * In the timed wait, the timeout amount is read in timeoutUnit whatever the parameter name says.
 * MessageAction passes milliseconds and a null timeout runnable.
 */
public interface IEventWaiter {

    /**
     * Wait for an event to occur
     *
     * @param eventType The type of event to wait for
     * @param action The action to perform when the event occurs
     * @param condition Synchronous check to make before running action
     * @param timeoutMillis The time to wait before timing out
     * @param timeoutUnit The time unit to wait until the timeout
     * @param timeout The runnable to run when the timeout is reached
     */
    <T extends Event> void wait(Class<T> eventType, Consumer<T> action, Predicate<T> condition, long timeoutMillis, TimeUnit timeoutUnit, Runnable timeout);

    /**
     * Wait for an event to occur
     *
     * @param eventType The type of event to wait for
     * @param action The action to perform when the event occurs
     * @param condition Synchronous check to make before running action
     */
    <T extends Event> void wait(Class<T> eventType, Consumer<T> action, Predicate<T> condition);

}
