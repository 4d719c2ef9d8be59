/*
 * Turns a JVM agent argument string into a map. The text is split on commas, and each piece is
 * then split on "=". For example, "a=1,flag,b=2" becomes {a=1, flag=null, b=2}. Malformed pieces
 * are logged and skipped. Results build up in one map field, and parse() returns that same map
 * instead of a copy.
 */
package io.velradex.onpremise.agents.commons.main;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import io.velradex.dependencies.org.slf4j.Logger;

public class JvmAgentOptionsParser {

    private static Logger LOG = LogFactory.getLogger(JvmAgentOptionsParser.class);

    private static final String COMMA = ",";
    private static final String K_To_V = "=";

    private String agentArgs;
    /**
     * Shared by every parse and parseOption call; a repeated key is overwritten, so the last value
     * wins.
     */
    Map<String,String> argsValueMap = new HashMap<>();

    public JvmAgentOptionsParser(String agentArgs) {
        this.agentArgs = agentArgs;
    }

    public Map<String,String> parse() {
        // Null or empty input returns the map as it is, which is empty unless parseOption was
        // called before.
        if (StringUtils.isNullOrEmpty(agentArgs)) {
            LOG.info("No jvmAgent options were provided");
            return argsValueMap;
        }

        String[] options = agentArgs.split(COMMA);

        for (String o: options) {
            parseOption(o);
        }

        LOG.info("Parsed agentArguments: {}", argsValueMap);

        return argsValueMap;
    }

    // Splitting to 2 splits key=value, if there are more than 2 splits, dont parse the option
    public void parseOption(String option) {
        LOG.debug("Parsing option '{}'", option);
        // String.split drops trailing empty strings. So "key=" gives ["key"] (length 1, caught as
        // partial below), "=v" gives ["", "v"] (empty key, skipped), "=" gives [] (length 0,
        // default branch) and "a=b=c" gives three pieces (default branch).
        String[] splits = option.split(K_To_V);

        switch (splits.length) {
            case 1:
                parseUnsplittedOption(option);
                break;

            case 2:
                parseKeyValuePairOption(splits[0], splits[1], option);
                break;

            default:
                LOG.warn("Skipped unrecognized agent option format '{}'", option);
        }
    }

    protected void parseUnsplittedOption(String option) {
        // Catches the "key=" case, whose trailing empty value split removed.
        if(option.contains(K_To_V)) {
            LOG.warn("Skipped partial key/value agent option: '{}'", option);
            return;
        }

        LOG.debug("Argument without value: '{}'", option);
        // A flag is stored with a null value. An empty piece, for example from ",,", becomes an
        // empty-string key mapped to null.
        argsValueMap.put(option, null);
    }

    protected void parseKeyValuePairOption(String key, String value, String option) {
        if (!(StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value))) {
            LOG.debug("Skipped partial key/value agent option: '{}'", option);
            return;
        }

        LOG.debug("Parsed option: key='{}', value='{}'", key, value);
        argsValueMap.put(key, value);
    }
}
