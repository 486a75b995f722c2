package me.fullpage.bot.api.module;

import java.io.BufferedReader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The contents of a module's module.yml: its name and its main class.
 */
public class ModuleDescription {

    private final String name;
    private final String mainClass;

    /**
     * Throws IllegalArgumentException when the name or the main class is missing.
     */
    public ModuleDescription(BufferedReader reader) {
        Map<String, Object> map = new Yaml().load(reader);
        if (map == null || map.get("name") == null || map.get("main") == null) {
            throw new IllegalArgumentException("module.yml must set name and main");
        }
        this.name = String.valueOf(map.get("name"));
        this.mainClass = String.valueOf(map.get("main"));
    }

    public String getName() {
        return name;
    }

    public String getMainClass() {
        return mainClass;
    }
}
