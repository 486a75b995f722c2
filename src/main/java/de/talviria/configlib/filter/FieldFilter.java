package de.talviria.configlib.filter;

import java.lang.reflect.Field;

/**
 * Decides whether a field is part of a configuration's data.
 */
@FunctionalInterface
public interface FieldFilter {
    /**
     * Tests the given field.
     *
     * @param field the field
     * @return true if the field is part of the data
     */
    boolean test(Field field);

    /**
     * Returns a filter that accepts the fields that both this and the other filter accept.
     *
     * @param other the other filter
     * @return the combined filter
     */
    default FieldFilter and(FieldFilter other) {
        return field -> test(field) && other.test(field);
    }
}
