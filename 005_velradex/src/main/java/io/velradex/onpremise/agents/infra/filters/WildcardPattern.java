package io.velradex.onpremise.agents.infra.filters;

import java.util.regex.Pattern;

/**
 * A comma-separated list of wildcard patterns ('*' any characters, '?' one character), each
 * trimmed; a value matches when it matches one of them. Built with isRegex true, the text is one
 * regular expression instead. An empty or null list matches nothing.
 */
public class WildcardPattern {

    private final Pattern pattern;

    public WildcardPattern(String patterns) {
        this(patterns, false);
    }

    public WildcardPattern(String patterns, boolean isRegex) {
        // In regex mode the whole text is a single expression and commas are not separators.
        this.pattern = isRegex ? Pattern.compile(patterns) : compileWildcards(patterns);
    }

    private static Pattern compileWildcards(String patterns) {
        if (patterns == null) {
            return null;
        }
        StringBuilder regex = new StringBuilder();
        for (String wildcard : patterns.split(",")) {
            String trimmed = wildcard.trim();
            // Blank items from ",," or a trailing comma add no alternative.
            if (trimmed.isEmpty()) {
                continue;
            }
            if (regex.length() > 0) {
                regex.append('|');
            }
            // Each wildcard becomes a non-capturing group: "a*,b?" gives "(?:\Qa\E.*)|(?:\Qb\E.)".
            regex.append("(?:").append(toRegex(trimmed)).append(')');
        }
        // No non-blank item gives no pattern, so isEmpty is true and nothing matches.
        return regex.length() == 0 ? null : Pattern.compile(regex.toString());
    }

    private static String toRegex(String wildcard) {
        StringBuilder regex = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                // Every other character is quoted, so '.' or '$' in a pattern matches only itself.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return regex.toString();
    }

    public boolean matches(String value) {
        // The whole value must match; "com.*" does not match "xcom.a".
        return pattern != null && value != null && pattern.matcher(value).matches();
    }

    public boolean isEmpty() {
        return pattern == null;
    }
}
