/*
 * Jackson serializer that writes each non-null String property as one raw sbt setting line,
 * ThisBuild / <property> := Some(<quoted value>). It uses the name of the property Jackson is
 * currently writing as the setting key, and passes the value through the placeholder resolver
 * before quoting.
 */
package io.velradex.agents.infra.integration.plugin.serialization.sbt;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import io.velradex.agents.infra.integration.plugin.serialization.EnvVarPlaceholderResolver;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.IOException;

public class SbtStringSerializer extends StdSerializer<String> {

    private static final String NULL = "null";

    private final EnvVarPlaceholderResolver envVarPlaceholderResolver = new EnvVarPlaceholderResolver();
    private static final String THIS_BUILD_ASSIGNMENT_FORMAT = "ThisBuild / %s := Some(%s)\n";

    public SbtStringSerializer() {
        super(String.class);
    }

    @Override
    public void serialize(String value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // A null value is written as the string null through writeString, not as a ThisBuild line.
        if (value == null) {
            gen.writeString(NULL);
            return;
        }

        JsonStreamContext outputContext = gen.getOutputContext();
        // In an array or root context Jackson reports no current name, and the line would then
        // read ThisBuild / null. writeRawValue passes the finished text through without adding
        // JSON quotes.
        String fieldName = outputContext.getCurrentName();
        // For example, field velradexBuild with value b1 gives ThisBuild / velradexBuild :=
        // Some("b1"), after placeholders are resolved.
        gen.writeRawValue(String.format(THIS_BUILD_ASSIGNMENT_FORMAT, fieldName, StringUtils.inQuotes(envVarPlaceholderResolver.resolve(value))));
    }
}
