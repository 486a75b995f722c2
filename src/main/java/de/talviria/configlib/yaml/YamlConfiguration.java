/*
 * Stores a configuration as one YAML file at a fixed path. Each call to getSource returns a new
 * source. Its save writes every key in block style with its field's Comment lines as # lines above
 * it, creating missing parent folders first. Its load parses the whole file into a map, which is
 * empty for an empty file. The self type C lets the base class hand back the concrete subclass
 * through getThis.
 */
package de.talviria.configlib.yaml;

import de.talviria.configlib.Configuration;
import de.talviria.configlib.ConfigurationSource;
import de.talviria.configlib.FieldMapper;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A {@link Configuration} stored as a YAML file.
 *
 * @param <C> the type of this class
 */
public abstract class YamlConfiguration<C extends YamlConfiguration<C>> extends Configuration<C> {
    private final Path path;

    protected YamlConfiguration(Path path, YamlProperties properties) {
        super(properties);
        this.path = path;
    }

    @Override
    protected ConfigurationSource<C> getSource() {
        return new ConfigurationSource<>() {
            /**
             * Writes each key on its own, below the comment lines of its field. Missing folders
             * are created.
             */
            @Override
            public void saveConfiguration(C configuration, Map<String, Object> map) throws IOException {
                var mappingInfo = FieldMapper.MappingInfo.from(configuration);
                Map<String, List<String>> commentsByKey = new LinkedHashMap<>();
                // The comment lines are keyed by field name, so they are re-keyed through the same
                // formatter to match the map's keys, e.g. token becomes TOKEN.
                comments.getComments().forEach((fieldName, lines) -> commentsByKey.put(mappingInfo.keyOf(fieldName), lines));

                DumperOptions options = new DumperOptions();
                // Block style writes collections on separate lines, e.g. words: followed by - a
                // and - b, rather than inline [a, b].
                options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
                Yaml yaml = new Yaml(options);

                if (path.getParent() != null) Files.createDirectories(path.getParent());
                try (Writer writer = Files.newBufferedWriter(path)) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        for (String line : commentsByKey.getOrDefault(entry.getKey(), List.of())) {
                            writer.write("# " + line + "\n");
                        }
                        // Dumping a one-entry map per key lets comment lines sit between entries,
                        // and the file keeps the order of the given map.
                        yaml.dump(Collections.singletonMap(entry.getKey(), entry.getValue()), writer);
                    }
                }
            }

            @Override
            public Map<String, Object> loadConfiguration(C configuration) throws IOException {
                // A file that was never saved makes newBufferedReader throw NoSuchFileException,
                // which is an IOException.
                try (Reader reader = Files.newBufferedReader(path)) {
                    Map<String, Object> map = new Yaml().load(reader);
                    // SnakeYAML returns null for an empty document, so an empty map is returned
                    // instead and no field is changed.
                    return map == null ? new LinkedHashMap<>() : map;
                }
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    protected C getThis() {
        return (C) this;
    }

    /**
     * The properties of a {@link YamlConfiguration}.
     */
    public static class YamlProperties extends Properties {
        /**
         * Field names unchanged, the default field filter.
         */
        public static final YamlProperties DEFAULT = new YamlProperties(new Builder() {
            // The anonymous Builder subclass supplies getThis, which the base builder needs in
            // order to return its own type.
            @Override
            protected Builder<?> getThis() {
                return this;
            }
        });

        protected YamlProperties(Builder<?> builder) {
            super(builder);
        }
    }
}
