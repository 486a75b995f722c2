package me.fullpage.bot.api;

public class ApiCache {

    /**
     * Null until setSession is called. Core.getSession reads it.
     */
    protected static Core session;

    /**
     * Sets the core session
     * @param session core
     */
    public static void setSession(Core session) {
        ApiCache.session = session;
    }
}
