/*
 * Checks a comma-separated list of package patterns and reports every problem, not just the first.
 * The validate method splits the text once, then runs two passes over the same tokens: one for
 * syntax and one for forbidden names. It collects both lists of messages into a single
 * ValidationResult, so one token can produce more than one error.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.lang.model.SourceVersion;

public class PackagesIncludedValidator implements ConfigValidator<String>{
    public static final String MISSING_PACKAGESINCLUDED_MESSAGE = "Missing 'packagesIncluded'.";
    public static final String INVALID_FORMAT_MESSAGE_TEMPLATE = "'%s' is an invalid package input: it contains illegal character(s).";
    public static final String PACKAGE_ENDS_WITH_DOT_TEMPLATE = "'%s' is an invalid package input: ends with dot '.'.";
    public static final String FORBIDDEN_PACKAGE_MESSAGE_TEMPLATE = "Package name '%s' is forbidden in the 'packagesIncluded'.";
    /**
     * Matched by exact equality after trimming, so "com.*" is rejected but "com.foo.*" or "com.**"
     * is not.
     */
    public static final List<String> FORBIDDEN_PACKAGES = Arrays.asList("*", "com.*", "io.*", "java.*", "javax.*", "net.*", "org.*");

    private static final String PACKAGE_SEPARATOR = ",";

    private static final char WILDCARD_STAR = '*';
    private static final char ONE_CHARACTER_WILDCARD = '?';
    private static final String DOT = ".";
    // The dot '.' character should be escaped in regex for use in 'String.split'.
    private static final String ESCAPED_DOT = "\\.";
    /**
     * Wildcards are replaced with this letter before the identifier check, so "*" is checked as
     * "x" and "ab?c" as "abxc".
     */
    private static final char ACCEPTABLE_CHARACTER = 'x';


    /*
        (1) There should be a value
        (2) Each package token in the list must have segments between '.' that are valid identifiers,
            with the wildcards '*' and '?' allowed, and must not end with '.'.
        (3) No package may be one of the forbidden package names.
    */
    @Override
    public ValidationResult validate(String packages) {
        ValidationResult result = new ValidationResult();

        // Null and empty both give only the missing message. A string of spaces passes this check,
        // then fails the identifier check as an empty token once trimmed.
        if (Strings.isNullOrEmpty(packages)){
            return result.addError(MISSING_PACKAGESINCLUDED_MESSAGE);
        }

        // String.split drops trailing empty strings, so "a.b," yields one token, while "a.b,,c"
        // yields an empty middle token that fails the identifier check.
        String[] splitPackages = packages.split(PACKAGE_SEPARATOR);

        result.addErrors(checkPackageIdentifiers(splitPackages));
        result.addErrors(validateAgainstForbiddenPackageNames(splitPackages));

        return result;
    }

    private List<String> validateAgainstForbiddenPackageNames(String[] packages) {
        List<String> errors = new ArrayList<String>();

        for (String pkg : packages) {
            for (String forbiddenPackageName : FORBIDDEN_PACKAGES) {
                if (forbiddenPackageName.equals(pkg.trim())){
                    // The message shows the untrimmed token, unlike the syntax errors, which show
                    // it trimmed.
                    errors.add(String.format(FORBIDDEN_PACKAGE_MESSAGE_TEMPLATE, pkg));
                }
            }
        }

        return errors;
    }

    private List<String> checkPackageIdentifiers(String[] packages) {
        List<String> errors = new ArrayList<String>();

        for (String pkg : packages) {
            pkg = pkg.trim();

            if( !isValidPackageToken(pkg)) {
                errors.add(String.format(INVALID_FORMAT_MESSAGE_TEMPLATE, pkg));
            }

            // Checked separately because split drops trailing empty segments: "com.foo." splits
            // into "com" and "foo", both valid, so the identifier check alone would accept it.
            if (endsWithDot(pkg)){
                errors.add(String.format(PACKAGE_ENDS_WITH_DOT_TEMPLATE, pkg));
            }
        }

        return errors;
    }

    private boolean isValidPackageToken(String packageToken) {
        // Leading or doubled dots, as in ".a" or "a..b", produce empty segments, which
        // isIdentifier rejects.
        String[] identifiers = packageToken.split(ESCAPED_DOT);
        for(String pkgIdentifier: identifiers) {
            String concreteIdentifier = pkgIdentifier
                                                .replace(WILDCARD_STAR, ACCEPTABLE_CHARACTER)
                                                .replace(ONE_CHARACTER_WILDCARD, ACCEPTABLE_CHARACTER);

            // isIdentifier checks only the characters, so a keyword such as "class" still passes,
            // while a segment starting with a digit fails.
            if (!SourceVersion.isIdentifier(concreteIdentifier))
                return false;
        }

        return true;
    }

    private boolean endsWithDot(String s){
        return s.endsWith(DOT);
    }
}
