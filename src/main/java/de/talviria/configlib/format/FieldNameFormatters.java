package de.talviria.configlib.format;

/**
 * Built-in {@link FieldNameFormatter}s.
 */
public enum FieldNameFormatters implements FieldNameFormatter {
    /**
     * Keeps the field name unchanged.
     */
    IDENTITY {
        @Override
        public String fromFieldName(String fieldName) {
            return fieldName;
        }
    }
}
