package io.velradex.onpremise.agents.infra.json;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonGenerator;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonSerializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializerProvider;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import java.io.IOException;

/** Writes a "token" field truncated (or masked under sl.maskData), so no whole token reaches the JSON. */
public class TokenFieldSerializer extends JsonSerializer<Object> {

    @Override
    public void serialize(Object value, JsonGenerator generator, SerializerProvider serializers) throws IOException {
        // String.valueOf lets a token of any type be truncated through its text.
        generator.writeString(TokenTruncated.truncateOrMask(String.valueOf(value)));
    }
}
