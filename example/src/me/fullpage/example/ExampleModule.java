package me.fullpage.example;

import me.fullpage.bot.api.module.Module;

/**
 * The main class that module.yml names. The bot creates it when it loads the jar, and onEnable
 * runs from the Module constructor, before the fields of this class are initialised.
 */
public class ExampleModule extends Module {

    private ExampleConfig config;

    @Override
    public void onEnable() {
        getLogger().info("Enabling, data folder " + getDataFolder().getName());

        config = new ExampleConfig(this);
        config.save();

        getCore().registerCommand(new HelloCommand(config));
    }
}
