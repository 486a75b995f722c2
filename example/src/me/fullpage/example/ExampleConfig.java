/*
 * Declares the example module's YAML settings: a greeting field with a comment line, saved as
 * config.yml through the module acting as loader.
 */
package me.fullpage.example;

import de.talviria.configlib.BotYamlConfiguration;
import de.talviria.configlib.annotation.Comment;

import me.fullpage.bot.api.Loader;

/**
 * Saved as config.yml in the module's data folder.
 */
public class ExampleConfig extends BotYamlConfiguration {

    @Comment("How the hello command greets")
    String greeting = "Hello";

    public ExampleConfig(Loader loader) {
        super(loader, "config.yml");
    }
}
