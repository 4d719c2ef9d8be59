package io.velradex.onpremise.agents.instrument.filters.custom;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One group of custom rules joined into regular expressions: the classes it applies to, and the
 * methods it includes and excludes.
 */
@Data
@AllArgsConstructor
public class AggregatedGroupRules {
    /**
     * Each field holds one regular expression for the whole group, not a list of entries.
     */
    private String classNamesRegex;
    private String includesRegex;
    private String excludesRegex;
}
