package io.velradex.onpremise.agents.infra.configuration.stringable;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.List;

/** The named values a StringableConfiguration prints and reports (PropConvertList). */
public final class PropConverters {

    private PropConverters() {
    }

    /** A property: its name, its value, and the value as text (convert). */
    public abstract static class PropertyConverter<V> {
        private final String name;
        private final V value;

        protected PropertyConverter(String name, V value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public V getValue() {
            return value;
        }

        /**
         * Must cope with a null value, since a property may be unset.
         */
        public abstract String convert();
    }

    public static class SimplePropertyConverter extends PropertyConverter<Object> {
        public SimplePropertyConverter(String name, Object value) {
            super(name, value);
        }

        @Override
        public String convert() {
            // String.valueOf gives "null" for a null value, so printing never throws.
            return String.valueOf(getValue());
        }
    }

    /** A list, as its entries joined with commas. */
    public static class SimpleListPropertyConverter<V> extends PropertyConverter<List<V>> {
        public SimpleListPropertyConverter(String name, List<V> value) {
            super(name, value);
        }

        @Override
        public String convert() {
            // A null list prints as "null", like any other unset property.
            return getValue() == null ? "null" : StringUtils.join(getValue(), ",");
        }
    }
}
