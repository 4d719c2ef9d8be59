/*
 * Base for serializers that write a Map<String, String> as a single raw map literal, with its
 * syntax supplied by five hooks a subclass implements. serialize prefixes the current property
 * name, then writes either the empty literal or the opening, the entries and the closing text.
 * addEntries checks each entry's types first, then resolves ${env:...} placeholders in its key and
 * value.
 */
package io.velradex.agents.infra.integration.plugin.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public abstract class StringToStringMapSerializer extends StdSerializer<Map> {

    private static final String NULL = "null";
    protected static final String QUOTE = "\"";

    protected EnvVarPlaceholderResolver envVarPlaceholderResolver = new EnvVarPlaceholderResolver();

    protected StringToStringMapSerializer() {
        super(Map.class);
    }

    protected abstract String entryBeginning();

    protected abstract String entryEnd();

    protected abstract String entryTemplate();

    protected abstract String entriesSeparator();

    protected abstract String emptyMapLiteral();

    @Override
    public void serialize(Map map, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // The name of the property being written is read from the generator and starts the raw
        // text, because the whole map is written as one raw value.
        String fieldName = gen.getOutputContext().getCurrentName();
        if (map.isEmpty()) {
            gen.writeRawValue(fieldName + emptyMapLiteral());
            return;
        }
        StringBuilder serialized = new StringBuilder(fieldName + entryBeginning());
        addEntries(map, serialized);
        serialized.append(entryEnd());
        gen.writeRawValue(serialized.toString());
    }

    protected void addEntries(Map map, StringBuilder serialized) {
        Iterator mapEntries = map.entrySet().iterator();
        while (mapEntries.hasNext()) {
            Map.Entry entry = (Map.Entry) mapEntries.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            validate(key, value);
            // A null value becomes the bare word null; any other value is placeholder-resolved and
            // then passed to inQuotes. Keys go through resolve but not through inQuotes.
            String val = (value == null) ? NULL : StringUtils.inQuotes(envVarPlaceholderResolver.resolve((String) value));
            serialized.append(String.format(entryTemplate(), envVarPlaceholderResolver.resolve((String) key), val));
            // The separator goes only between entries, so two entries give beginning, entry1,
            // separator, entry2, end, with nothing after the last entry.
            if (mapEntries.hasNext()) {
                serialized.append(entriesSeparator());
            }
        }
    }

    private void validate(Object key, Object value) {
        // A non-String key or value throws before writeRawValue runs, so a partly built literal is
        // never emitted.
        if (isNullOrString(key) && isNullOrString(value)) {
            return;
        }
        throw new IllegalArgumentException("Trying to serialize a non-Map<String, String> mapping.");
    }

    private boolean isNullOrString(Object object) {
        return object == null || object instanceof String;
    }
}
