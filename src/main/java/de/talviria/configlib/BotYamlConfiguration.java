/*
 * Base for YAML configuration files that belong to a bot loader. It adds constructors that resolve
 * the target file and a helper that converts number lists. Every constructor ends in the
 * YamlConfiguration constructor with a path and properties. The File and one-argument forms turn
 * files into paths and fall back to YamlProperties.DEFAULT.
 */
package de.talviria.configlib;

import de.talviria.configlib.yaml.YamlConfiguration;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import me.fullpage.bot.api.Core;
import me.fullpage.bot.api.Loader;

import org.jetbrains.annotations.NotNull;

public abstract class BotYamlConfiguration extends YamlConfiguration {

    protected BotYamlConfiguration(
            @NotNull Path path,
            @NotNull YamlConfiguration.YamlProperties properties) {
        super(path, properties);
    }

    protected BotYamlConfiguration(
            @NotNull File file,
            @NotNull YamlConfiguration.YamlProperties properties) {
        super(file.toPath(), properties);
    }

    protected BotYamlConfiguration(@NotNull Path path){
        this(path, YamlConfiguration.YamlProperties.DEFAULT);
    }

    protected BotYamlConfiguration(@NotNull File file){
        this(file.toPath(), YamlConfiguration.YamlProperties.DEFAULT);
    }

    /**
     * A Core loader keeps the file in its container folder, and any other loader keeps it in its
     * data folder. The name loses .yml and .json, then every character that is not a letter or
     * digit becomes an underscore, so "my-bot.config.json" becomes "my_bot_config.yml".
     */
    protected BotYamlConfiguration(@NotNull Loader loader, @NotNull String name){
        this(new File(
                        loader instanceof Core ? loader.getContainerFolder() : loader.getDataFolder(),
                        name
                                .replace(".yml", "")
                                .replace(".json", "")
                                .replaceAll("[^a-zA-Z\\d]", "_") + ".yml"
                ),
                YamlProperties.DEFAULT
        );
    }

    /**
     * Converts each number to the boxed form of type using Java's narrowing rules, so 300 as Byte
     * becomes 44 and 2.9 as Integer becomes 2. For a type not listed the number is skipped, so the
     * result can be shorter than the input or empty.
     */
    protected <T> List<T> fixList(List<? extends Number> list, Class<T> type) {
        List<T> fixedList = new ArrayList<>();
        for (Number number : list) {
            if (type == Integer.class || type == int.class) {
                fixedList.add((T) Integer.valueOf(number.intValue()));
            } else if (type == Long.class || type == long.class) {
                fixedList.add((T) Long.valueOf(number.longValue()));
            } else if (type == Double.class || type == double.class) {
                fixedList.add((T) Double.valueOf(number.doubleValue()));
            } else if (type == Float.class || type == float.class) {
                fixedList.add((T) Float.valueOf(number.floatValue()));
            } else if (type == Short.class || type == short.class) {
                fixedList.add((T) Short.valueOf(number.shortValue()));
            } else if (type == Byte.class || type == byte.class) {
                fixedList.add((T) Byte.valueOf(number.byteValue()));
            }
        }
        return fixedList;
    }
}
