package de.talviria.configlib.filter;

import java.lang.reflect.Modifier;

/**
 * Built-in {@link FieldFilter}s.
 */
public final class FieldFilters {
    /**
     * Accepts every field that is neither static, transient nor synthetic.
     */
    public static final FieldFilter DEFAULT = field -> {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic();
    };

    private FieldFilters() {}
}
