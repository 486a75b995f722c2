package de.talviria.configlib.format;

/**
 * Turns a field's name into the key under which its value is stored.
 */
@FunctionalInterface
public interface FieldNameFormatter {
    /**
     * Formats the given field name.
     *
     * @param fieldName the field name
     * @return the key
     */
    String fromFieldName(String fieldName);
}
