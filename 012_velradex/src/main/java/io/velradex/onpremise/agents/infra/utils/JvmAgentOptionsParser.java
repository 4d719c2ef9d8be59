/*
 * Turns the javaagent option string into a key/value map by splitting on commas and then on "=".
 * Each option is checked on its own and bad ones are logged and skipped rather than failing the
 * whole parse. Every parse call adds into the same field map, and later duplicate keys overwrite
 * earlier ones.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Parse agent options of java -javaagent:velradex-java-agent.jar=key=value,key1=value1,...
 *
 */
public class JvmAgentOptionsParser {

    private static Logger LOG = LogFactory.getLogger(JvmAgentOptionsParser.class);
    
    private static final String COMMA = ",";
    private static final String K_To_V = "=";
    
    private String agentArgs;
        
    Map<String, String> argsValueMap = new HashMap<String, String>();
    
    public JvmAgentOptionsParser(String agentArgs) {
        this.agentArgs = agentArgs;
    }
    
    public Map<String, String> parse() {
        // Null or empty arguments give the empty map, not null.
        if (StringUtils.isNullOrEmpty(agentArgs)) {
            LOG.info("No jvmAgent options were provided");
            return argsValueMap;
        }
        
        // For "a=1,b=2" this yields two options, giving {a=1, b=2}.
        String[] options = agentArgs.split(COMMA);
        for (String o: options) {
            parseOption(o);
        } 
        LOG.info("Parsed agentArguments: {}", argsValueMap);
        return argsValueMap;
    }

    public void parseOption(String option) {
        LOG.debug("Parsing option '{}'", option);
        // String.split drops trailing empty strings, so "key=" yields one part and is skipped here
        // with a warning; "a=b=c" yields three parts and is skipped too.
        String[] splits = option.split(K_To_V);
        if (splits.length != 2) {
            LOG.warn("Skipping invalid agentArgs option '{}', cannot resolve key/value pair", option);
            return;
        }
        
        String k = splits[0];
        String v = splits[1];
        
        // Reached for "=v", which splits into "" and "v"; the empty key is logged at debug level
        // and not stored.
        if (StringUtils.isNotEmpty(k) && StringUtils.isNotEmpty(v)) {
            LOG.debug("Parsed option: key='{}', value='{}'", k, v);
            argsValueMap.put(k, v);
        } else {
            LOG.debug("Skipped empty key or value of the agent options: key='{}', value='{}'", k, v);                
        }
    }
}
