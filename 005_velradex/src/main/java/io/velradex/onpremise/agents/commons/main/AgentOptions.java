/*
 * Parses the agent argument string once, in the constructor, into a key/value map, then answers
 * lookups against it; getAllSlProperties copies out only the keys that SLPropertiesFilter accepts.
 */
package io.velradex.onpremise.agents.commons.main;

import io.velradex.onpremise.agents.infra.configuration.SLPropertiesFilter;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

@Getter
public class AgentOptions {

    private Map<String, String> parsedAgentArgs;

    public AgentOptions(String agentArgs) {
        JvmAgentOptionsParser parser = new JvmAgentOptionsParser(agentArgs);
        parsedAgentArgs = parser.parse();
    }

    /**
     * Builds a new map on each call, so changes to the result do not reach parsedAgentArgs.
     */
    public Map<String, String> getAllSlProperties() {
        Map<String, String> slProps = new HashMap<>();

        for (String key : parsedAgentArgs.keySet()) {
            if (SLPropertiesFilter.isSlProperty(key)) {
                slProps.put(key, parsedAgentArgs.get(key));
            }
        }

        return slProps;
    }

    /**
     * Returns null both when the key is absent and when it is present with a null value.
     */
    public String getPropertyValue(String key) {
        if (parsedAgentArgs.containsKey(key)) {
            return parsedAgentArgs.get(key);
        }

        return null;
    }

    public String getFileStorage() {
        return parsedAgentArgs.get("sl.fileStorage");
    }

}
