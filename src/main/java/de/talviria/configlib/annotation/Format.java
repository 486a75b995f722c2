package de.talviria.configlib.annotation;

import de.talviria.configlib.format.FieldNameFormatter;
import de.talviria.configlib.format.FieldNameFormatters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the {@link FieldNameFormatter} that is used for the fields of the annotated object. The
 * default formatter does not change field names.
 * <p>
 * This annotation is not applied recursively to nested type declarations.
 *
 * @see Configuration
 * @see Comment
 * @see ConfigurationElement
 * @see FieldNameFormatters
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Format {
    /**
     * Specifies a built-in {@link FieldNameFormatter} implementation.
     *
     * @return a built-in {@link FieldNameFormatter} implementation
     */
    FieldNameFormatters value() default FieldNameFormatters.IDENTITY;

    /**
     * Specifies a custom {@link FieldNameFormatter} implementation.
     * <p>
     * If this value is set, the value returned by {@link #value()} is ignored.
     *
     * @return a custom {@link FieldNameFormatter} implementation
     */
    Class<? extends FieldNameFormatter> formatterClass() default FieldNameFormatter.class;
}
