/*
 * Supplies the Kotlin map pieces to the parent serializer: entries as "key" to value joined by ",
 * " inside =mapOf( and )\n.
 */
package io.velradex.agents.infra.integration.plugin.serialization.kotlin;

import io.velradex.agents.infra.integration.plugin.serialization.StringToStringMapSerializer;

public class StringToKotlinStringMapSerializer extends StringToStringMapSerializer {

    @Override
    protected String entryBeginning() {
        return "=mapOf(";
    }

    @Override
    protected String entryEnd() {
        return ")\n";
    }

    @Override
    protected String entryTemplate() {
        return "\"%s\" to %s";
    }

    @Override
    protected String entriesSeparator() {
        return ", ";
    }

    @Override
    protected String emptyMapLiteral() {
        // An empty map becomes =mapOf()\n, a valid call with no pairs.
        return entryBeginning() + entryEnd();
    }
}
