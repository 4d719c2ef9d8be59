/*
 * Decides whether a method of a class is excluded, using per-group regexes built once in the
 * constructor from the given rules. Groups are checked in list order, and the first group whose
 * class pattern fully matches the class name is the one used. Within that group, a match on the
 * includes pattern wins over a match on the excludes pattern.
 */
package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.Data;

import java.util.List;
import java.util.regex.Pattern;

@Data
public class CustomRulesFilter {

    private static Logger LOG = LogFactory.getLogger(CustomRulesFilter.class);

    private CustomMethodExcludeRules customRules;
    private List<AggregatedGroupRules> aggregatedGroupRules;

    public CustomRulesFilter(CustomMethodExcludeRules customerRules) {
        this.customRules = customerRules;
        this.aggregatedGroupRules = CustomRulesProcessor.execute(customerRules);
    }

    /**
     * Returns true only when the chosen group's excludes pattern matches the signature and its
     * includes pattern does not. For example, includes "(get.*)" and excludes "(.*)" exclude
     * "set()" but keep "getX()".
     */
    public boolean isExcludedMethod(String className, String methodSignature) {
        if (isEmpty()) {
            return false;
        }

        AggregatedGroupRules groupRules = findClassRules(className);
        if (groupRules == null) {
            return false; // unspecified class is not excluded
        }

        // Method is not excluded if it matches includes
        if (isRegexMatch(groupRules.getIncludesRegex(), methodSignature)) {
            LOG.debug("method '{}.{}' matches includes regex - will NOT be excluded", className, methodSignature);
            return false;
        }
        if (isRegexMatch(groupRules.getExcludesRegex(), methodSignature)) {
            LOG.debug("method '{}.{}' will be excluded", className, methodSignature);
            return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return customRules == null || customRules.isEmpty();
    }

    /**
     * When several class patterns match, the order of aggregatedGroupRules decides which group
     * applies, and later groups are never consulted. Returns null when no group matches.
     */
    protected AggregatedGroupRules findClassRules(String className) {
        for (AggregatedGroupRules group : aggregatedGroupRules) {
            if (isRegexMatch(group.getClassNamesRegex(), className)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Pattern.matches compiles the pattern on every call and requires the whole value to match,
     * not just a substring.
     */
    private boolean isRegexMatch(String pattern, String value) {
        return Pattern.matches(pattern, value);
    }

}
