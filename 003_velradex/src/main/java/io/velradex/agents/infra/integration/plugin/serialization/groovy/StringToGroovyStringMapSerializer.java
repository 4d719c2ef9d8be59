/*
 * Supplies the Groovy map-literal pieces to the parent serializer: entries as "key" : value joined
 * by ", " inside =[ and ]\n.
 */
package io.velradex.agents.infra.integration.plugin.serialization.groovy;

import io.velradex.agents.infra.integration.plugin.serialization.StringToStringMapSerializer;

public class StringToGroovyStringMapSerializer extends StringToStringMapSerializer {

    @Override
    protected String entryBeginning() {
        return "=[";
    }

    @Override
    protected String entryEnd() {
        return "]\n";
    }

    @Override
    protected String entryTemplate() {
        return "\"%s\" : %s";
    }

    @Override
    protected String entriesSeparator() {
        return ", ";
    }

    @Override
    protected String emptyMapLiteral() {
        // Gives =[:]\n, because a bare [] is a Groovy list, not a map.
        return entryBeginning() + ":" + entryEnd();
    }
}
