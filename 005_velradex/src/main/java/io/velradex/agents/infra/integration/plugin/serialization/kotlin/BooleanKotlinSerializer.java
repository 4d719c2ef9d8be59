package io.velradex.agents.infra.integration.plugin.serialization.kotlin;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a boolean setting as an assignment of a Kotlin boolean literal, e.g. recursive=true.
 */
public class BooleanKotlinSerializer extends StdSerializer<Boolean> {

    public BooleanKotlinSerializer() {
        super(Boolean.class);
    }

    @Override
    public void serialize(Boolean value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Written raw with no quotes; Boolean.toString yields true or false, both valid Kotlin
        // literals. Each assignment ends its own line.
        gen.writeRawValue(gen.getOutputContext().getCurrentName() + "=" + value + "\n");
    }
}
