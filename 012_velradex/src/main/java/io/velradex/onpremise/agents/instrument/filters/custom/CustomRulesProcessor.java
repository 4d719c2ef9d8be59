/*
 * Turns the customer's rule groups into one regex string per field (class names, includes and
 * excludes) for each group, so that the filter can test each field with a single full match. Each
 * list entry is wrapped in parentheses and the entries are joined with "|". Exact entries are
 * quoted first so that their characters match literally. GroupRulesConverter handles one group: it
 * escapes bracket syntax in the regex lists, supplies a wildcard when no class names are given,
 * and then merges the lists.
 */
package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Data;
import lombok.experimental.UtilityClass;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@UtilityClass
public final class CustomRulesProcessor {
    private static Logger LOG = LogFactory.getLogger(CustomRulesProcessor.class);

    protected static final String PIPE = "|";
    protected static final String VALUE_FMT = "(%s)";
    protected static final String WILDCARD = ".*";

    /**
     * A null rules object yields an empty list, which makes CustomRulesFilter.findClassRules
     * return null for every class. Group order is kept, and that order sets priority in the
     * filter.
     */
    public static List<AggregatedGroupRules>  execute(CustomMethodExcludeRules customerRules) {
        List<AggregatedGroupRules> aggregatedRules = new ArrayList<>();
        if (customerRules != null) {
            for (CustomMethodExcludeRules.GroupRules groupRules : customerRules.getGroups()) {
                aggregatedRules.add(convertGroupRules(groupRules));
            }
            LOG.info("created custom exclude aggregated rules:{}", aggregatedRules);
        }
        return aggregatedRules;
    }

    protected static AggregatedGroupRules convertGroupRules(CustomMethodExcludeRules.GroupRules groupRules) {
        return new GroupRulesConverter(groupRules).convert();
    }

    /**
     * A null list gives "", and an empty list also gives "" because the loop never runs. For
     * example, exact ["a.b", "c"] gives "(\Qa.b\E)|(\Qc\E)", while non-exact ["get.*"] gives
     * "(get.*)".
     */
    protected static String mergePatterns(List<String> patterns, boolean isExactMatch) {
        if (patterns == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (String p : patterns) {
            if (!isFirst) {
                builder.append(PIPE);
            } else {
                isFirst = false;
            }

            if (isExactMatch) {
                builder.append(String.format(VALUE_FMT, Pattern.quote(p)));
            } else {
                builder.append(String.format(VALUE_FMT, p));
            }
        }

        return builder.toString();
    }

    protected static String mergeExactAndRegexPatterns(List<String> exactPatterns, List<String> regexPatterns) {
         return joinRegexes(mergePatterns(exactPatterns, true),
                           mergePatterns(regexPatterns, false));
    }

    /**
     * Leaves out the separator when either side is null or empty, so no empty alternative is
     * added. For example, ("(\Qc\E)", "") gives "(\Qc\E)", and two nulls give "".
     */
    protected static String joinRegexes(String string1, String string2) {
        if (StringUtils.isNullOrEmpty(string1)) {
            return replaceByEmptyStringIfNull(string2);
        }
        if (StringUtils.isNullOrEmpty(string2)) {
            return replaceByEmptyStringIfNull(string1);
        }
        return string1 + PIPE + string2;
    }

    private static String replaceByEmptyStringIfNull(String value) {
        return value == null ? "" : value;
    }

    @Data
    static class GroupRulesConverter {
        private CustomMethodExcludeRules.GroupRules groupRules;

        private List<String> classNames;
        private List<String> escapedIncludesRegexes;
        private List<String> escapedExcludesRegexes;

        GroupRulesConverter(CustomMethodExcludeRules.GroupRules groupRules) {
            this.groupRules = groupRules;
        }

        /**
         * classNames and the escaped lists are filled by prepareNormalizedInput, so that call has
         * to come before the merge.
         */
        AggregatedGroupRules convert() {
            prepareNormalizedInput();

            // Class names are merged as regexes and never quoted, so each listed name is itself a
            // pattern.
            return new AggregatedGroupRules(mergePatterns(classNames, false),
                                            mergeExactAndRegexPatterns(groupRules.getIncludesExact(), escapedIncludesRegexes),
                                            mergeExactAndRegexPatterns(groupRules.getExcludesExact(), escapedExcludesRegexes));
        }

        private void prepareNormalizedInput() {
            // When a regex list is null, its escaped field stays null and mergePatterns turns it
            // into "".
            escapeRulesBrackets();

            // With no class names, ".*" makes the group match every class. Any group placed after
            // such a group therefore never applies.
            if (!groupRules.hasClassNames()) {
                classNames = new ArrayList<>();
                classNames.add(WILDCARD);
            } else {
                classNames = CustomRegexEscaper.escapeNestedClassesNames(groupRules.getClassNames());
            }
        }

        private void escapeRulesBrackets() {
            if (groupRules.getIncludesRegex() != null) {
                escapedIncludesRegexes = CustomRegexEscaper.escapeMethodsBrackets(groupRules.getIncludesRegex());
            }
            if (groupRules.getExcludesRegex() != null) {
                escapedExcludesRegexes = CustomRegexEscaper.escapeMethodsBrackets(groupRules.getExcludesRegex());
            }
        }
    }
}
