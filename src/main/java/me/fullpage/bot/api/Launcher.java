package me.fullpage.bot.api;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Identifies a running instance and routes log output at the given or default level.
 */
public interface Launcher {

    /**
     * Gets the instance id.
     * @return instance id
     */
    String id();

    /**
     * Logs a message
     * @param message to output
     */
    void log(String message);

    /**
     * Logs a message
     * @param message to output
     * @param thrown throwable
     */
    void log(String message, Throwable thrown);

    /**
     * Logs a prepared LogRecord, which carries its own level, message and throwable.
     */
    void log(LogRecord record);

    /**
     * Logs a message
     * @param level desired level
     * @param message to output
     */
    void log(Level level, String message);

    /**
     * Logs a message
     * @param level desired level
     * @param message to output
     * @param thrown throwable
     */
    void log(Level level, String message, Throwable thrown);
}
