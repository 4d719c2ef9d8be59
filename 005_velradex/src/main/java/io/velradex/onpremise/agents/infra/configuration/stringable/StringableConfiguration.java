/*
 * Renders a configuration's properties as a single string. Subclasses supply the property list
 * through createPropConverters, and toStringProperties calls it again on each call. Each entry is
 * written either as its converter's convert output or as a raw name:value pair, on its own
 * tab-indented line or after a single space, and the entries are joined by commas. PropConvertList
 * can also turn the same entries into a map from name to converted value.
 */
package io.velradex.onpremise.agents.infra.configuration.stringable;

import io.velradex.onpremise.agents.infra.configuration.stringable.PropConverters.PropertyConverter;
import io.velradex.onpremise.agents.infra.configuration.stringable.PropConverters.SimpleListPropertyConverter;
import io.velradex.onpremise.agents.infra.configuration.stringable.PropConverters.SimplePropertyConverter;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StringableConfiguration {

    public static boolean WITH_CONVERTER = true;
	public static boolean WITHOUT_CONVERTER = false;

    private static final String PRETTY_FORMAT = "%n\t%s";
	private static final String SIMPLE_FORMAT = " %s";

	private static final String KEY_VALUE_FMT = "%s:%s";

	/**
	 * Called on every toStringProperties call; returning null makes the output read "empty" after
	 * the title.
	 */
	public abstract PropConvertList createPropConverters();

	public String toStringProperties(String title, boolean prettyPrint, boolean useConverter) {

		StringBuilder builder = new StringBuilder();
		if (StringUtils.isNotEmpty(title)) {
			builder.append(title).append(": ");
		}

		PropConvertList propConverts = createPropConverters();
		if (propConverts == null) {
			builder.append("empty");
		}
		else {
			// last is the index of the final entry, so a comma follows every entry but that one,
			// and an empty list sets last to -1 and writes only the title. Example: three simple
			// entries give " a:1, b:2, c:3".
			int last = propConverts.size() - 1;
			int current = 0;

			for (PropertyConverter<?> conv : propConverts) {

				builder.append(toStringPropKeyValue(conv, prettyPrint, useConverter));

				if (current < last) {
					builder.append(",");
				}
				current++;
			}
		}

		return builder.toString();
	}


	protected String toStringPropKeyValue(PropertyConverter<?> converter, boolean prettyPrint, boolean useConverter) {
		String currentFmt = prettyPrint ? PRETTY_FORMAT : SIMPLE_FORMAT;
		if (useConverter) {
			return String.format(currentFmt, converter.convert());
		}
		else {
			Object value = converter.getValue();
			// A null value is written as the text null, so a property named port with no value
			// gives "port:null".
			String keyAndValue = String.format(KEY_VALUE_FMT, converter.getName(), value != null ? value : "null");
			return String.format(currentFmt, keyAndValue);
		}
	}


    /**
     * Collection that "remembers" which properties its included.
     * Not thread-safe.
     */
    public static class PropConvertList extends ArrayList<PropertyConverter<?>> {

        public boolean putSimpleProperty(String propName, Object value) {
            return add(new SimplePropertyConverter(propName, value));
        }

        public <V> boolean putSimplePropList(String propName, List<V> list) {
            return add(new SimpleListPropertyConverter(propName, list));
        }

		/**
		 * Later entries with the same name overwrite earlier ones, since a HashMap keeps one value
		 * per key.
		 */
		public Map<String, String> asMap() {
			Map<String, String> propertiesMap = new HashMap<>();
			for (PropertyConverter<?> conv : this) {
				propertiesMap.put(conv.getName(), conv.convert());
			}
			return propertiesMap;
		}
    }
}
