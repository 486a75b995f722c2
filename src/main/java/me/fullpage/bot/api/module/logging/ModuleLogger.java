package me.fullpage.bot.api.module.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.fullpage.bot.api.module.Module;

/**
 * A module's logger. Its records go to the core's logger, each message marked with the module's
 * name, e.g. "[Tickets] Ticket opened".
 */
public class ModuleLogger extends Logger {

    private final String prefix;

    public ModuleLogger(Module module) {
        super(module.getClass().getName(), null);
        this.prefix = "[" + module.getDescription().getName() + "] ";
        setParent(module.getCore().getLogger());
        setLevel(Level.ALL);
    }

    @Override
    public void log(LogRecord logRecord) {
        logRecord.setMessage(prefix + logRecord.getMessage());
        super.log(logRecord);
    }
}
