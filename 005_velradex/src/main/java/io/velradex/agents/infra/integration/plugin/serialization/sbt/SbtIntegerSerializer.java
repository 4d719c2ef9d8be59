/*
 * Renders an Integer property as one raw sbt setting line in ThisBuild scope, keyed by the JSON
 * field name and with the value wrapped in Some.
 */
package io.velradex.agents.infra.integration.plugin.serialization.sbt;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes an integer setting as an sbt assignment, e.g. ThisBuild / velradexPullRequestNumber := Some(7).
 */
public class SbtIntegerSerializer extends StdSerializer<Integer> {

    /**
     * Two %s slots, filled in order: the setting key, then the value.
     */
    private static final String THIS_BUILD_ASSIGNMENT_FORMAT = "ThisBuild / %s := Some(%s)\n";

    public SbtIntegerSerializer() {
        super(Integer.class);
    }

    @Override
    public void serialize(Integer value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // The key is the name of the field currently being written, so the property name becomes
        // the sbt key; writeRawValue emits the line without JSON quoting or escaping.
        gen.writeRawValue(String.format(THIS_BUILD_ASSIGNMENT_FORMAT, gen.getOutputContext().getCurrentName(), value));
    }
}
