package io.velradex.agents.infra.integration.plugin.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.IOException;

/**
 * Writes a string setting as an assignment of a quoted string literal in the build script
 * (Groovy, Kotlin), e.g. appName="shop", its environment variable placeholders resolved.
 */
public class StringSerializer extends StdSerializer<String> {

    /**
     * Each serializer instance owns its own resolver.
     */
    private final EnvVarPlaceholderResolver envVarPlaceholderResolver = new EnvVarPlaceholderResolver();

    public StringSerializer() {
        super(String.class);
    }

    @Override
    public void serialize(String value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // The name is the property currently being written, so a mixin rename shows up here. The
        // raw write skips JSON quoting, and placeholders are resolved before the value is quoted.
        gen.writeRawValue(gen.getOutputContext().getCurrentName() + "=" + StringUtils.inQuotes(envVarPlaceholderResolver.resolve(value)) + "\n");
    }
}
