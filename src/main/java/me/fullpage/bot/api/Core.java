package me.fullpage.bot.api;

import java.awt.Color;
import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import me.fullpage.bot.api.commands.ISlashCommand;
import me.fullpage.bot.api.data.IUserManager;
import me.fullpage.bot.api.module.Module;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Member;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * A Core is also a Loader. BotYamlConfiguration places files for a Core under getContainerFolder
 * and for any other Loader under getDataFolder. Its own folder, version, logger, user, role and
 * module accessors are what modules reach through getSession. The onEnable, onDisable,
 * getContainerFolder, getDataFolder and getJda declarations repeat Loader's. onReload and
 * getWaiter are inherited from Loader unchanged.
 */
public interface Core extends Loader {

    /**
     * Global access point for the active Core. Any caller that runs before ApiCache.setSession
     * receives a non-null session gets an exception, not null.
     */
    static Core getSession() {
        // Fails fast instead of returning null, so callers never need a null check. The same
        // exception follows if setSession is later passed null.
        if (ApiCache.session == null) throw new IllegalStateException("Core is not initialized");
        return ApiCache.session;
    }

    /**
     * Called when the module is being enabled
     */
    void onEnable();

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
     * Gets the module folder
     * @return folder
     */
    File getModuleFolder();

    /**
     * Gets the bot version
     * @return version
     */
    String getVersion();

    /**
     * Gets the initialized logger
     * @return logger
     */
    Logger getLogger();

    /**
     * Gets jda instance
     * @return jda
     */
    JDA getJda();

    /**
     * Gets bot uptime
     * @return uptime
     */
    long getUptime();

    /**
     * Gets the locally initialized UserManager
     * @return UserManager
     */
    IUserManager getUserManager();

    /**
     * Gets the mode of the bot
     * @return mode
     */
    String getMode();

    /**
     * Gets the main color of the bot
     * @return main-color
     */
    Color getColor();

    /**
     * Gets all loaded modules
     * @return loaded modules
     */
    @Unmodifiable List<Module> getModules();

    /**
     * Get all Default Role Id's
     * @return list
     */
    @Unmodifiable List<Long> getDefaultRoleIDs();

    /**
     * Get all Staff Role Id's
     * @return list
     */
    @Unmodifiable List<Long> getStaffRoleIDs();

    /**
     * Get all management role ids
     * @return list
     */
    @Unmodifiable List<Long> getManagementRoleIDs();

    /**
     * Validates the given users role and bot perms
     * @param member to check
     * @return true if has permissions
     */
    boolean isStaff(@NotNull Member member);

    /**
     * Validates the given user if the user is part of the administration
     * @param member to check
     * @return true if has permissions
     */
    boolean isManagement(@NotNull Member member);

    /**
     * Enables a module
     * @param module to enable
     */
    void enableModule(Module module);

    /**
     * Disables a module
     * @param module to disable
     */
    void disableModule(Module module);

    /**
     * Register the command
     * @param command to register
     */
    void registerCommand(Class<? extends ISlashCommand> command);

    /**
     * Register the commands
     * @param commands to register
     */
    void registerCommands(Class<? extends ISlashCommand>... commands);

    /**
     * Register the command
     * @param command to register
     */
    void registerCommand(ISlashCommand command);

    /**
     * Register the commands
     * @param commands to register
     */
    void registerCommands(ISlashCommand... commands);

    /**
     * Deletes the command.
     * @param command class name of the command
     */
    void unregisterCommand(Class<? extends ISlashCommand> command);

    /**
     * Deletes the command, with a provided callback.
     * @param command class name of the command
     * @param callback callback, when after deleted
     */
    void unregisterCommand(Class<? extends ISlashCommand> command, @Nullable Runnable callback);

    /**
     * Deletes the commands.
     * @param commands the commands to unregister
     */
    void unregisterCommands(Class<? extends ISlashCommand>... commands);

    /**
     * Deletes the command.
     * @param command the command to unregister
     */
    void unregisterCommand(ISlashCommand command);

    /**
     * Deletes the command, with a provided callback.
     * @param command the command to unregister
     * @param callback callback, when after deleted
     */
    void unregisterCommand(ISlashCommand command, @Nullable Runnable callback);

    /**
     * Deletes the commands.
     * @param commands the commands to unregister
     */
    void unregisterCommands(ISlashCommand... commands);
}
