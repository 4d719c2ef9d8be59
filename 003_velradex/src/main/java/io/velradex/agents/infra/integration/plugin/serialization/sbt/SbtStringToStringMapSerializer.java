/*
 * Writes a String-to-String map property as one raw sbt setting line, ThisBuild /
 * <property>:=scala.collection.mutable.Map(...)\n, reusing the parent serializer's entry
 * formatting with Scala "key" -> value pairs. Entries are separated by a comma and a newline, so
 * each pair after the first starts on its own line.
 */
package io.velradex.agents.infra.integration.plugin.serialization.sbt;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;

import io.velradex.agents.infra.integration.plugin.serialization.StringToStringMapSerializer;

import java.io.IOException;
import java.util.Map;

public class SbtStringToStringMapSerializer extends StringToStringMapSerializer {

    private static final String THIS_BUILD_ASSIGNMENT_FORMAT = "ThisBuild / %s";

    @Override
    protected String entryBeginning() {
        return ":=scala.collection.mutable.Map(";
    }

    @Override
    protected String entryEnd() {
        return ")\n";
    }

    @Override
    protected String entryTemplate() {
        return "\"%s\" -> %s";
    }

    @Override
    protected String entriesSeparator() {
        return ", \n";
    }

    @Override
    protected String emptyMapLiteral() {
        return entryBeginning() + entryEnd();
    }

    @Override
    public void serialize(Map map, JsonGenerator gen, SerializerProvider provider) throws IOException {
        String fieldName = gen.getOutputContext().getCurrentName();

        // An empty map skips the builder: for property velradexX the output is ThisBuild /
        // velradexX:=scala.collection.mutable.Map()\n.
        if (map.isEmpty()) {
            gen.writeRawValue(String.format(THIS_BUILD_ASSIGNMENT_FORMAT, fieldName) + emptyMapLiteral());
            return;
        }

        StringBuilder serialized = new StringBuilder(String.format(THIS_BUILD_ASSIGNMENT_FORMAT, fieldName) + entryBeginning());

        // The parent's addEntries appends into the same builder, between the opening and entryEnd.
        addEntries(map, serialized);

        serialized.append(entryEnd());

        gen.writeRawValue(serialized.toString());
    }
}
