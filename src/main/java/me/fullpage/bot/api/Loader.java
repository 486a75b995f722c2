package me.fullpage.bot.api;

import java.io.File;

import me.fullpage.bot.api.actions.IEventWaiter;

import net.dv8tion.jda.api.JDA;

/**
 * Lifecycle callbacks and folder, waiter and JDA access shared by modules and the Core.
 */
public interface Loader {

    /**
     * Called when the module is being enabled
     */
    void onEnable();

    /**
     * Called when the module is being reloaded
     */
    void onReload();

    /**
     * Called when the module is being disabled
     */
    void onDisable();

    /**
     * Gets the container folder of the module JARs
     * @return container folder
     */
    File getContainerFolder();

    /**
     * Gets the module container folder
     * @return folder
     */
    File getDataFolder();

    /**
     * Gets the core event waiter
     */
    IEventWaiter getWaiter();

    /**
     * Gets jda instance
     * @return jda
     */
    JDA getJda();
}
