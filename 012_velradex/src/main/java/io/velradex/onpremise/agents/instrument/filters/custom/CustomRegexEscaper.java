package io.velradex.onpremise.agents.instrument.filters.custom;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the customer's regular expressions match class and method names literally where those
 * names carry regex characters: the '$' of nested classes and the brackets of method signatures.
 */
public final class CustomRegexEscaper {

    private CustomRegexEscaper() {
    }

    /**
     * "a.Outer$Inner" gives "a.Outer\$Inner".
     */
    public static List<String> escapeNestedClassesNames(List<String> classNames) {
        List<String> escaped = new ArrayList<>();
        for (String className : classNames) {
            // Every '$' is escaped, so a '$' written as an end anchor also becomes a literal
            // character.
            escaped.add(className.replace("$", "\\$"));
        }
        return escaped;
    }

    /**
     * "save(.*)" gives "save\(.*\)".
     */
    public static List<String> escapeMethodsBrackets(List<String> methodRegexes) {
        List<String> escaped = new ArrayList<>();
        for (String regex : methodRegexes) {
            // Every bracket is escaped, including brackets written as regex groups.
            escaped.add(regex.replace("(", "\\(").replace(")", "\\)"));
        }
        return escaped;
    }
}
