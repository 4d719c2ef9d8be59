/*
 * A Jackson serializer that writes a Boolean as a raw sbt ThisBuild assignment. The setting's name
 * is the field name Jackson is writing at that point.
 */
package io.velradex.agents.infra.integration.plugin.serialization.sbt;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a boolean setting as an sbt assignment, e.g. ThisBuild / velradexRecursive := Some(true).
 */
public class SbtBooleanSerializer extends StdSerializer<Boolean> {

    /**
     * The first %s is the setting name and the second is the value. For example, name
     * velradexRecursive and true give "ThisBuild / velradexRecursive := Some(true)" followed by a
     * newline.
     */
    private static final String THIS_BUILD_ASSIGNMENT_FORMAT = "ThisBuild / %s := Some(%s)\n";

    public SbtBooleanSerializer() {
        super(Boolean.class);
    }

    @Override
    public void serialize(Boolean value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeRawValue(String.format(THIS_BUILD_ASSIGNMENT_FORMAT, gen.getOutputContext().getCurrentName(), value));
    }
}
