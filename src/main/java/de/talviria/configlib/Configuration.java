package de.talviria.configlib;

import de.talviria.configlib.filter.FieldFilter;
import de.talviria.configlib.filter.FieldFilters;
import de.talviria.configlib.format.FieldNameFormatter;
import de.talviria.configlib.format.FieldNameFormatters;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

/**
 * Instances of this class can be stored and loaded using a {@link ConfigurationSource}.
 *
 * @param <C> the type of this class
 */
public abstract class Configuration<C extends Configuration<C>> {
    /**
     * The comments associated with the configuration fields.
     *
     * @see Comment
     */
    protected final Comments comments;
    /**
     * Never null. The constructor rejects null.
     */
    private final Properties props;

    /**
     * Initializes this class with the given {@code properties}.
     *
     * @param properties the properties
     */
    protected Configuration(Properties properties) {
        this.props = Objects.requireNonNull(properties);
        // Read from the runtime subclass, so its field annotations supply the comments.
        this.comments = Comments.ofClass(getClass());
    }

    /**
     * Saves this configuration.
     *
     * @throws ConfigurationStoreException if storing the configuration fails
     */
    public final void save() {
        // preSave runs before the mapping info is built, so fields it changes are the ones
        // written. An IOException is rethrown unchecked.
        try {
            preSave();
            var mappingInfo = FieldMapper.MappingInfo.from(this);
            var map = FieldMapper.instanceToMap(this, mappingInfo);
            getSource().saveConfiguration(getThis(), map);
        }
        catch (IOException e) {
            throw new ConfigurationStoreException(e);
        }
    }

    /**
     * Loads this configuration.
     *
     * @throws ConfigurationStoreException if loading the configuration fails
     */
    public final void load() {
        // postLoad runs only after every field has been filled from the map. It is skipped when
        // loading throws.
        try {
            var map = getSource().loadConfiguration(getThis());
            var mappingInfo = FieldMapper.MappingInfo.from(this);
            FieldMapper.instanceFromMap(this, map, mappingInfo);
            postLoad();
        }
        catch (IOException e) {
            throw new ConfigurationStoreException(e);
        }
    }

    /**
     * Returns the configuration source from which this configuration can be loaded and to which it
     * can be stored.
     *
     * @return the configuration source
     */
    protected abstract ConfigurationSource<C> getSource();

    /**
     * Returns this instance cast to its generic type.
     *
     * @return this instance cast to its generic type
     */
    protected abstract C getThis();

    /**
     * This method is called prior to saving a configuration.
     */
    protected void preSave() {}

    /**
     * This method is called after a configuration is loaded.
     */
    protected void postLoad() {}

    /**
     * Returns the properties.
     *
     * @return the properties
     */
    Properties getProperties() {
        return props;
    }


    /**
     * Instances of this class contain properties associated with a {@code Configuration}.
     */
    protected static class Properties {
        private final FieldNameFormatter formatter;
        private final FieldFilter filter;

        /**
         * Copies the builder's current values, so changing the builder later does not affect this
         * instance.
         */
        protected Properties(Builder<?> builder) {
            this.formatter = builder.formatter;
            this.filter = builder.filter;
        }

        /**
         * Creates a new builder.
         *
         * @return a new builder
         */
        static Builder<?> builder() {
            // Raw anonymous builder whose getThis returns itself, for callers that need no
            // subclass builder.
            return new Builder() {
                @Override
                protected Builder<?> getThis() {
                    return this;
                }
            };
        }

        /**
         * Returns the field name formatter.
         *
         * @return the field name formatter
         */
        public final FieldNameFormatter getFormatter() {
            return formatter;
        }

        /**
         * Returns the field filter. The field filter filters fields that should be excluded from the
         * generated data objects.
         *
         * @return the field filter
         */
        public final FieldFilter getFilter() {
            return filter;
        }

        /**
         * Use this class as a builder for instances of the {@link Properties} class.
         *
         * @param <B> the type of this class
         */
        protected static abstract class Builder<B extends Builder<B>> {
            /**
             * Defaults used when a setter is never called: field names unchanged, default filter.
             */
            private FieldNameFormatter formatter = FieldNameFormatters.IDENTITY;
            private FieldFilter filter = FieldFilters.DEFAULT;

            /**
             * Returns {@code this} cast to its generic type.
             *
             * @return {@code this} cast to its generic type
             */
            protected abstract B getThis();

            /**
             * Sets the field name formatter to the given formatter.
             *
             * @param formatter the formatter
             * @return {@code this} builder
             */
            public final B setFormatter(FieldNameFormatter formatter) {
                // Rejects null, so getFormatter never returns null.
                this.formatter = Objects.requireNonNull(formatter);
                return getThis();
            }

            /**
             * Adds the given filter to the set of filters. Only the fields that satisfy the added filter
             * <b>and</b> all previously added filters will be accepted.
             *
             * @param filter the filter
             * @return {@code this} builder
             */
            public final B addFilter(FieldFilter filter) {
                // Filters only accumulate with "and". Adding one can narrow the accepted fields
                // but never widen them.
                this.filter = this.filter.and(filter);
                return getThis();
            }

            /**
             * Creates the {@link Properties} object.
             *
             * @return a new {@link Properties} object
             */
            public Properties build() {
                // Each call returns a new Properties holding the builder's current formatter and
                // filter.
                return new Properties(this);
            }
        }
    }
}
