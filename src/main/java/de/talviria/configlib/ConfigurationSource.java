package de.talviria.configlib;

import java.io.IOException;
import java.util.Map;

/**
 * Implementations of this interface read and write the data of a {@link Configuration}.
 *
 * @param <C> the type of the configuration
 */
public interface ConfigurationSource<C extends Configuration<C>> {
    /**
     * Saves the given map as the data of the given configuration.
     *
     * @param configuration the configuration
     * @param map           the field values by key
     * @throws IOException if writing fails
     */
    void saveConfiguration(C configuration, Map<String, Object> map) throws IOException;

    /**
     * Loads the data of the given configuration.
     *
     * @param configuration the configuration
     * @return the field values by key
     * @throws IOException if reading fails
     */
    Map<String, Object> loadConfiguration(C configuration) throws IOException;
}
