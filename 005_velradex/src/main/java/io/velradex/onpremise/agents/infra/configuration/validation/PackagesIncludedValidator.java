/*
 * Checks a comma-separated packages setting and gathers every problem it finds into one
 * ValidationResult instead of stopping at the first. validate splits the input and then runs two
 * independent passes over the same tokens. The first is a per-token identifier and trailing-dot
 * check, which subclasses can change through checkPackageIdentifier. The second is an exact match
 * against a fixed list of overly broad patterns, so a single token can collect several errors.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.lang.model.SourceVersion;

public class PackagesIncludedValidator implements ConfigValidator<String> {
    public static final String MISSING_PACKAGESINCLUDED_MESSAGE = "Missing build session setting - 'packagesIncluded'.";
    public static final String INVALID_FORMAT_MESSAGE_TEMPLATE = "'%s' is an invalid package input: it contains illegal character(s).";
    public static final String PACKAGE_ENDS_WITH_DOT_TEMPLATE = "'%s' is an invalid package input: ends with dot '.'.";
    public static final String FORBIDDEN_PACKAGE_MESSAGE_TEMPLATE = "Package name '%s' is forbidden in the 'packagesIncluded'.";

    /**
     * Compared by exact equality with the trimmed token, so "com.*" is rejected but "com.acme.*"
     * is not.
     */
    public static final List<String> FORBIDDEN_PACKAGES =
            Arrays.asList("*",
                          "com.*",
                          "io.*",
                          "java.*",
                          "javax.*",
                          "net.*",
                          "org.*");

    private static final String PACKAGE_SEPARATOR = ",";
    private static final char WILDCARD_STAR = '*';
    private static final char ONE_CHARACTER_WILDCARD = '?';
    private static final String DOT = ".";
    private static final String ESCAPED_DOT = "\\.";
    private static final char ACCEPTABLE_CHARACTER = 'x';

    @Override
    public ValidationResult validate(String packages) {
        ValidationResult result = new ValidationResult();

        if (StringUtils.isNullOrEmpty(packages)) {
            return result.addError(MISSING_PACKAGESINCLUDED_MESSAGE);
        }

        // Blank tokens from input such as "a,,b" survive the split; trimmed to "", they fail the
        // identifier check because "" is not an identifier.
        String[] splitPackages = packages.split(PACKAGE_SEPARATOR);

        result.addErrors(checkPackageIdentifiers(splitPackages));
        result.addErrors(validateAgainstForbiddenPackageNames(splitPackages));

        return result;
    }

    private List<String> validateAgainstForbiddenPackageNames(String[] packages) {
        ArrayList<String> errors = new ArrayList<>();
        for (String pkg : packages) {
            for (String forbiddenPackageName : FORBIDDEN_PACKAGES) {

                if (forbiddenPackageName.equals(pkg.trim())){
                    // The message quotes the untrimmed token, so any surrounding spaces appear in
                    // it.
                    errors.add(String.format(FORBIDDEN_PACKAGE_MESSAGE_TEMPLATE, pkg));
                }
            }
        }
        return errors;
    }

    private List<String> checkPackageIdentifiers(String[] packages) {
        ArrayList<String> errors = new ArrayList<>();

        for (String pkg : packages) {
            String trimmedPkg = pkg.trim();

            checkPackageIdentifier(errors, trimmedPkg);
        }

        return errors;
    }

    protected void checkPackageIdentifier(List<String> errors, String trimmedPkg){
        if (!isValidPackageToken(trimmedPkg)) {
            errors.add(String.format(INVALID_FORMAT_MESSAGE_TEMPLATE, trimmedPkg));
        }
        // Needed beside the identifier check because String.split drops trailing empty pieces:
        // "com.acme." splits into com and acme, which are both valid, so only this check reports
        // it.
        if (endsWithDot(trimmedPkg)) {
            errors.add(String.format(PACKAGE_ENDS_WITH_DOT_TEMPLATE, trimmedPkg));
        }
    }

    private boolean isValidPackageToken(String packageToken) {
        for (String pkgIdentifier : packageToken.split(ESCAPED_DOT)) {
            // Wildcards are swapped for a letter so that only the rest of the name is judged:
            // "a?c*" becomes "axcx" and "*" becomes "x", while "1abc" still fails because it
            // starts with a digit.
            String concreteIdentifier = pkgIdentifier
                    .replace(WILDCARD_STAR, ACCEPTABLE_CHARACTER)
                    .replace(ONE_CHARACTER_WILDCARD, ACCEPTABLE_CHARACTER);

            if (!SourceVersion.isIdentifier(concreteIdentifier)) {
                return false;
            }
        }
        return true;
    }

    private boolean endsWithDot(String s){
        return s.endsWith(DOT);
    }
}
