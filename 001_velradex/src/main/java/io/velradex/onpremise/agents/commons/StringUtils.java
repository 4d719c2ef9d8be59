package io.velradex.onpremise.agents.commons;

import java.util.List;

/**
 * The older core's (001) name for infra's StringUtils: the same helpers.
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return io.velradex.onpremise.agents.infra.utils.StringUtils.isNullOrEmpty(value);
    }

    public static String removeWrappingQuotes(String value) {
        return io.velradex.onpremise.agents.infra.utils.StringUtils.removeWrappingQuotes(value);
    }

    /**
     * Every method only forwards, so results for null, empty or quoted input are exactly those of
     * infra's StringUtils.
     */
    public static String join(List<String> tokens, char separator) {
        return io.velradex.onpremise.agents.infra.utils.StringUtils.join(tokens, separator);
    }
}
