package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.UtilityClass;

import org.slf4j.Logger;

@UtilityClass
public class CustomRulesProcessor {

    private static Logger LOG = LogFactory.getLogger(CustomRulesProcessor.class);

    protected static final String PIPE = "|";
    protected static final String VALUE_FMT = "(%s)";
    protected static final String WILDCARD = ".*";

    // Creates AggregatedGroupRules rules from source CustomerRules
    public static List<AggregatedGroupRules> execute(final CustomMethodExcludeRules customerRules)
    {
        // Convert includes and excludes in CustomerRules format to AggregatedGroupRules format
        List<AggregatedGroupRules> aggregatedRules = new ArrayList<>();
        // A null input yields an empty list rather than null, so callers can iterate the result
        // without checking.
        if(customerRules != null)
        {
            // A null group list from getGroups() would throw here, so the rules object must always
            // carry a non-null list, even when empty.
            for(CustomMethodExcludeRules.GroupRules groupRules : customerRules.getGroups())
            {
                aggregatedRules.add(convertGroupRules(groupRules));
            }
            LOG.info("created custom exclude aggregated rules:{}", aggregatedRules);
        }
        return aggregatedRules;
    }

    protected static AggregatedGroupRules convertGroupRules(final CustomMethodExcludeRules.GroupRules groupRules)
    {
        return new GroupRulesConverter(groupRules).convert();
    }

    // Merges a list of patters into one regex of format (pattern 1)|(pattern 2)|(pattern 3)
    // If exactMatch == true, wraps pattern in Pattern.quote()
    protected static String mergePatterns(final List<String> patterns, boolean isExactMatch)
    {
        // A null list merges to the empty string, which joinRegexes then treats as "no patterns"
        // rather than as a regex that matches everything.
        if(patterns == null)
        {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (String p : patterns)
        {
            // The pipe goes between elements only, so ["a","b"] gives "(a)|(b)", a single element
            // gives "(a)" and an empty list gives "".
            if(!isFirst)
            {
                builder.append(PIPE);
            }
            else
            {
                isFirst = false;
            }
            if(isExactMatch)
            {
                // Pattern.quote makes dots, dollar signs and brackets in exact names literal, so
                // "a.B" cannot match "aXB".
                builder.append(String.format(VALUE_FMT, Pattern.quote(p)));
            }
            else
            {
                builder.append(String.format(VALUE_FMT, p));
            }
        }
        return builder.toString();
    }

    protected static String mergeExactAndRegexPatterns(List<String> exactPatterns, List<String> regexPatterns)
    {
        // Exact patterns come first in the joined regex; for exact ["x"] and regex ["y.*"] the
        // result is "(\Qx\E)|(y.*)".
        return joinRegexes(mergePatterns(exactPatterns, true), mergePatterns(regexPatterns, false));
    }

    //Combines two regexes into one (if both are non-empty), or takes the non-empty one
    protected static String joinRegexes(String string1, String string2)
    {
        // Either side may be null or empty; neither case produces a stray leading or trailing '|',
        // which would add an empty alternative matching every name.
        if(StringUtils.isNullOrEmpty(string1))
        {
            return replaceByEmptyStringIfNull(string2);
        }
        else if(StringUtils.isNullOrEmpty(string2))
        {
            return replaceByEmptyStringIfNull(string1);
        }
        else
        {
            // Each side is already a sequence of parenthesised alternatives, so joining with '|'
            // needs no extra grouping.
            return string1 + PIPE + string2;
        }
    }

    private static String replaceByEmptyStringIfNull(String value)
    {
        return value == null ? "" : value;
    }

    /*
    Converts GroupRules in CustomerRules format to AggregatedGroupRules format.

      1. Class names may contain nested classes; they are pre-processed to escape the separator
      between outer and inner class names

      2. Include and exclude method regexes may contain method name + signature expressions;
      they are pre-processed to escape bracket characters '(' and ')'

      3. Exact and regex patterns are merged into a single regex by wrapping each element in
      parenthesis and joining the elements using '|'

      4. If no class names are provided, the class names element is assigned the value '.*'
    */
    @Getter @Setter @EqualsAndHashCode @ToString
    static class GroupRulesConverter
    {
        private CustomMethodExcludeRules.GroupRules groupRules;

        private List<String> classNames;
        private List<String> escapedIncludesRegexes;
        private List<String> escapedExcludesRegexes;

        GroupRulesConverter(final CustomMethodExcludeRules.GroupRules groupRules) { this.groupRules = groupRules; }

        AggregatedGroupRules convert()
        {
            prepareNormalizedInput();
            // prepareNormalizedInput must run first: it fills classNames and the escaped regex
            // lists that this call reads.
            return new AggregatedGroupRules(mergePatterns(this.classNames, false),
                    mergeExactAndRegexPatterns(this.groupRules.getIncludesExact(), this.escapedIncludesRegexes),
                    mergeExactAndRegexPatterns(this.groupRules.getExcludesExact(), this.escapedExcludesRegexes));
        }

        private void prepareNormalizedInput()
        {
            escapeRulesBrackets();
            // if neither is provided we make sure that the tool adds all classes ('.*')
            if (!this.groupRules.hasClassNames())
            {
                // The class-name field is never left empty: without the '.*' wildcard the include
                // and exclude rules of this group would apply to no class.
                this.classNames = new ArrayList<>();
                this.classNames.add(WILDCARD);
            }
            else {
                this.classNames = CustomRegexEscaper.escapeNestedClassesNames(this.groupRules.getClassNames());
            }
        }

        private void escapeRulesBrackets()
        {
            // A null regex list leaves its escaped field null, which mergePatterns turns into "",
            // so only the exact patterns remain.
            if(this.groupRules.getIncludesRegex() != null) {
                this.escapedIncludesRegexes = CustomRegexEscaper.escapeMethodsBrackets(this.groupRules.getIncludesRegex());
            }
            if(this.groupRules.getExcludesRegex() != null) {
                this.escapedExcludesRegexes = CustomRegexEscaper.escapeMethodsBrackets(this.groupRules.getExcludesRegex());
            }
        }
    }
}
