package io.velradex.agents.infra.integration.plugin.serialization.kotlin;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a boolean setting as a Kotlin boolean literal (true/false, not a string).
 */
public class BooleanKotlinSerializer extends StdSerializer<Boolean> {

    public BooleanKotlinSerializer() {
        super(Boolean.class);
    }

    @Override
    public void serialize(Boolean value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeRawValue(String.valueOf(value));
    }
}
