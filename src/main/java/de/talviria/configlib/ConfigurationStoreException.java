package de.talviria.configlib;

import java.io.IOException;

/**
 * Thrown when a {@link Configuration} cannot be saved or loaded.
 */
public class ConfigurationStoreException extends RuntimeException {
    public ConfigurationStoreException(IOException cause) {
        super(cause);
    }
}
