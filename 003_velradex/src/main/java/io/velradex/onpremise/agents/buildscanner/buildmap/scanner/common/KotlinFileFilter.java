/*
 * Accepts a file path only when it is non-null, non-empty and does not match the exclusion
 * pattern; every other path yields false.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.common;

import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class KotlinFileFilter {

    /**
     * Read as a regular expression, this matches text holding two '$' characters with a digit
     * somewhere after the second, such as a$b$1.
     */
    private final static String EXCLUDE_$$D_REGEX = ".*\\$.*\\$.*\\d+.*";

    private final WildcardPattern exclude = new WildcardPattern(EXCLUDE_$$D_REGEX, true);

    public boolean filter(String filePath) {
        if(StringUtils.isNullOrEmpty(filePath)) {
            return false;
        }
        if(isExcluded(filePath)) {
            return false;
        }
        return true;
    }

    private boolean isExcluded(String value) {
        return exclude.matches(value);
    }
}
