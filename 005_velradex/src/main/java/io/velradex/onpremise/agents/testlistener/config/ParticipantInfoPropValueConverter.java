/*
 * Renders a ParticipantInfo as text attributes: id and type first, then one entry per data map
 * key, with the final entry flagged as last. A null data map is shown as a single null 'data'
 * attribute instead.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;

class ParticipantInfoPropValueConverter extends TypePropertyConverter<ParticipantInfo> {
    public ParticipantInfoPropValueConverter(String name, ParticipantInfo value) {
        super(name, value);
    }

    @Override
    public String convertAttrs() {
        StringBuilder builder = new StringBuilder();
        builder.append(toStringAttr("id", getValue().getId()));
        builder.append(toStringAttr("type", getValue().getType()));
        builder.append(toStringDataAttr());

        return builder.toString();
    }

    // Prints each data map entry as a 'data.<key>' attribute
    private String toStringDataAttr() {
        StringBuilder builder = new StringBuilder();

        if (getValue().getData() != null) {
            // The index of the final key decides which entry gets the last-item flag: with three
            // keys, last is 2, so only the third printed entry is flagged. An empty map gives -1,
            // the loop never runs and nothing is appended.
            int last = getValue().getData().size() - 1;
            int current = 0;

            for (String k : getValue().getData().keySet()) {
                builder.append(toStrAttrInList(String.format("data.%s", k), getValue().getData().get(k), current == last));
                current ++;
            }
        } else {
            builder.append(toStringNullValueLastAttr("data"));
        }

        return builder.toString();
    }
}
