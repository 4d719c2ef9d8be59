/*
 * Writes a Map field as one raw Groovy map literal that carries its own field name, so the
 * generator receives the whole name=[...] text at once. Keys and values pass through the
 * environment-variable placeholder resolver before quoting, and any key or value that is neither a
 * String nor null is rejected.
 */
package io.velradex.agents.infra.integration.gradle.serialization.groovy;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import io.velradex.agents.infra.integration.plugin.serialization.EnvVarPlaceholderResolver;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class StringToStringMapSerializer extends StdSerializer<Map> {

    private static final String VALUE_BEGINNING = "=[";
    private static final String QUOTE = "\"";
    private static final String ENTRY_TEMPLATE = QUOTE + "%s" + QUOTE + " : %s";
    private static final String ENTRIES_SEPARATOR = ", ";
    private static final String VALUE_END = "]\n";

    private static final String EMPTY_MAP_LITERAL = "=[:]\n";

    private static final String NULL = "null";

    private final EnvVarPlaceholderResolver envVarPlaceholderResolver = new EnvVarPlaceholderResolver();

    public StringToStringMapSerializer() {
        super(Map.class);
    }

    @Override
    public void serialize(Map map, JsonGenerator gen, SerializerProvider provider) throws IOException {

        // The name of the property being written, read from the generator context, because the raw
        // text built below starts with it.
        String fieldName = gen.getOutputContext().getCurrentName();

        // For a field named env, an empty map yields exactly env=[:] and a newline, which is
        // Groovy's empty-map form.
        if (map.isEmpty()) {
            gen.writeRawValue(fieldName + EMPTY_MAP_LITERAL);
            return;
        }

        StringBuilder serialized = new StringBuilder(fieldName + VALUE_BEGINNING);
        addEntries(map, serialized);
        serialized.append(VALUE_END);

        gen.writeRawValue(serialized.toString());
    }

    private void addEntries(Map map, StringBuilder serialized) {
        Iterator mapEntries = map.entrySet().iterator();
        while (mapEntries.hasNext()) {
            Map.Entry entry = (Map.Entry) mapEntries.next();
            Object key = entry.getKey();
            Object value = entry.getValue();

            validate(key, value);

            // A null value becomes the bare word null, not quoted; other values are resolved, then
            // quoted, and keys are resolved, then wrapped in the template's double quotes.
            String val = value == null? NULL : StringUtils.inQuotes(envVarPlaceholderResolver.resolve((String) value));
            serialized.append(String.format(ENTRY_TEMPLATE, envVarPlaceholderResolver.resolve((String) key), val));
            // The separator goes only between entries, so a two-entry map gets a single comma.
            if  (mapEntries.hasNext()) {
                serialized.append(ENTRIES_SEPARATOR);
            }
        }
    }

    /**
     * Throws on the first bad entry, before writeRawValue runs, so an invalid map writes nothing.
     */
    private void validate(Object key, Object value) {
        if (isNullOrString(key) && isNullOrString(value)) {
            return;
        }

        throw new IllegalArgumentException("Trying to serialize a non-Map<String, String> mapping.");
    }

    private boolean isNullOrString(Object object) {
        return object == null || object instanceof String;
    }
}
