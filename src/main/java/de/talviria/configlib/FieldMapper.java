/*
 * Moves a configuration's fields into an ordered key-value map and back by reflection. MappingInfo
 * keeps the fields that the properties' filter accepts, in declared order, and makes them
 * accessible. It also fixes the key formatter, and a Format annotation on the class takes
 * precedence over the properties. instanceToMap writes each value under its formatted key, with
 * enums written as their constant name. instanceFromMap reads those keys back, converts numbers to
 * the field's numeric type and names to enum constants, and skips absent keys. Both directions
 * must use a MappingInfo of the same class so that the keys match.
 */
package de.talviria.configlib;

import de.talviria.configlib.annotation.Format;
import de.talviria.configlib.filter.FieldFilter;
import de.talviria.configlib.format.FieldNameFormatter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves the values of a configuration's fields into a map and back.
 */
public final class FieldMapper {
    private FieldMapper() {}

    /**
     * The fields of a configuration and the formatter that gives their keys.
     */
    public static final class MappingInfo {
        private final FieldNameFormatter formatter;
        /**
         * Only fields declared by the configuration class itself are collected, because
         * getDeclaredFields leaves out inherited fields.
         */
        private final List<Field> fields = new ArrayList<>();

        private MappingInfo(Configuration<?> configuration) {
            var props = configuration.getProperties();
            this.formatter = formatterOf(configuration.getClass(), props.getFormatter());
            for (Field field : configuration.getClass().getDeclaredFields()) {
                if (props.getFilter().test(field)) {
                    // Lets get and set reach private or package fields; without it field.get and
                    // field.set throw IllegalAccessException.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }

        public static MappingInfo from(Configuration<?> configuration) {
            return new MappingInfo(configuration);
        }

        /**
         * The class's {@link Format}, its formatterClass when set, else the given formatter.
         */
        private static FieldNameFormatter formatterOf(Class<?> cls, FieldNameFormatter fallback) {
            Format format = cls.getAnnotation(Format.class);
            if (format == null) return fallback;
            // A formatterClass left at its default names no class, so the annotation's value is
            // used instead.
            if (format.formatterClass() == FieldNameFormatter.class) return format.value();
            try {
                // The formatter class needs a no-argument constructor, which may be private
                // because access is forced. For example, the test's UpperCase turns token into
                // TOKEN.
                var constructor = format.formatterClass().getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + format.formatterClass().getName(), e);
            }
        }

        public String keyOf(String fieldName) {
            return formatter.fromFieldName(fieldName);
        }
    }

    static Map<String, Object> instanceToMap(Object instance, MappingInfo info) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : info.fields) {
            Object value = get(field, instance);
            // Enums are stored by name so YAML writes a plain scalar, e.g. TimeUnit.SECONDS
            // becomes SECONDS. A null value is kept as an entry with a null value.
            map.put(info.keyOf(field.getName()), value instanceof Enum<?> ? ((Enum<?>) value).name() : value);
        }
        return map;
    }

    /**
     * Keys that the map lacks leave their fields unchanged.
     */
    static void instanceFromMap(Object instance, Map<String, Object> map, MappingInfo info) {
        for (Field field : info.fields) {
            String key = info.keyOf(field.getName());
            if (!map.containsKey(key)) continue;
            try {
                // A value that convert returns unchanged must already fit the field's type, or
                // field.set throws IllegalArgumentException.
                field.set(instance, convert(map.get(key), field.getType()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object get(Field field, Object instance) {
        try {
            return field.get(instance);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type) {
        // SnakeYAML reads small whole numbers as Integer, so 9 loaded for a long field arrives as
        // an Integer and is widened here to 9L. In the same way, 2 for a double field becomes 2.0.
        if (value instanceof Number number) {
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == short.class || type == Short.class) return number.shortValue();
            if (type == byte.class || type == Byte.class) return number.byteValue();
        }
        if (value instanceof String name && type.isEnum()) {
            // Enum.valueOf throws IllegalArgumentException for a name that matches no constant, so
            // a mistyped value in the file fails the load.
            return Enum.valueOf((Class<Enum>) type, name);
        }
        return value;
    }
}
