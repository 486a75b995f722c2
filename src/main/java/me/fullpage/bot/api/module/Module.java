/*
 * Base class for loadable modules: a subclass must be instantiated by ModuleClassLoader, whose
 * constructor reads the jar's description and then creates and enables the module. The constructor
 * copies core, jar file and description from that loader, builds a logger and creates a data
 * folder named after the module inside the core's module folder. setEnabled drives the onEnable
 * and onDisable hooks and, on disable, clears the per-module references.
 */
package me.fullpage.bot.api.module;

import java.io.File;

import me.fullpage.bot.api.Core;
import me.fullpage.bot.api.Loader;
import me.fullpage.bot.api.actions.IEventWaiter;
import me.fullpage.bot.api.module.logging.ModuleLogger;

import net.dv8tion.jda.api.JDA;

public abstract class Module implements Loader {

    private boolean isEnabled;
    private File dataFolder;
    private File jarFile;
    private ModuleLogger logger;
    private ModuleDescription description;
    private Core core;
    private final IEventWaiter eventWaiter;

    /**
     * Only works when created by ModuleClassLoader, which fills core, file and description before
     * constructing the module, and enables it once it is constructed.
     */
    public Module() {

        ClassLoader classLoader = getClass().getClassLoader();
        if (!(classLoader instanceof ModuleClassLoader)) {
            throw new IllegalStateException("Module requires " + ModuleClassLoader.class.getName());
        }

        this.core = ((ModuleClassLoader) classLoader).core;
        this.jarFile = ((ModuleClassLoader) classLoader).file;
        this.description = ((ModuleClassLoader) classLoader).description;
        this.logger = new ModuleLogger(this);
        this.dataFolder = new File(core.getModuleFolder(), description.getName());
        this.dataFolder.mkdirs();
        eventWaiter = core.getWaiter();
    }

    @Override
    public void onEnable() { }

    @Override
    public void onReload() { }

    @Override
    public void onDisable() { }

    protected final void setEnabled(boolean enabled) {

        // Repeated calls with the same state do nothing, so hooks fire only on an actual change;
        // after disabling, the getters for core, jar file, description, logger and data folder
        // return null, while the waiter stays set.
        if (isEnabled != enabled) {

            isEnabled = enabled;
            if (isEnabled) {
                onEnable();
            } else {
                onDisable();
                core = null;
                jarFile = null;
                description = null;
                logger = null;
                dataFolder = null;
            }
        }
    }

    public ModuleDescription getDescription() {
        return description;
    }

    public ModuleLogger getLogger() {
        return logger;
    }

    public Core getCore() {
        return core;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    public File getJarFile() {
        return jarFile;
    }

    @Override
    public JDA getJda() {
        return core.getJda();
    }

    public static <T extends Module> T getModule(Class<? extends Module> clazz) {

        if (!(clazz.getClassLoader() instanceof ModuleClassLoader)) {
            throw new IllegalStateException("Module requires " + ModuleClassLoader.class.getName());
        }

        // Returns the loader's module field, which is assigned only after the module's constructor
        // finishes, so it is null if called while the module is still being constructed.
        return (T) ((ModuleClassLoader) clazz.getClassLoader()).module;
    }

    @Override
    public File getContainerFolder() {
        return core.getContainerFolder();
    }

    @Override
    public IEventWaiter getWaiter() {
        return eventWaiter;
    }
}
