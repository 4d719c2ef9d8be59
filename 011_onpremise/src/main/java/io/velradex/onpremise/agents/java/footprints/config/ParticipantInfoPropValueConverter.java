/*
 * Renders a ParticipantInfo as text attributes: id and type first, then each data map entry under
 * a data.-prefixed name, or a null marker when the map is absent.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;

@SuppressWarnings("unchecked")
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

	private String toStringDataAttr() {

		StringBuilder builder = new StringBuilder();

		if (getValue().getData() != null) {
			// Index of the final key, so that entry alone gets the last flag; with keys a, b, c,
			// last is 2 and only c is flagged. An empty map leaves the loop idle and appends
			// nothing for data.
			int last = getValue().getData().size() - 1;
			int current = 0;
			for (String k : getValue().getData().keySet()) {
				builder.append(toStrAttrInList(String.format("data.%s", k), getValue().getData().get(k), current==last));
				++current;
			}
		} else {
			builder.append(toStringNullValueLastAttr("data"));
		}

		return builder.toString();
	}

}
