/*
 * Rewrites every ${env:NAME} placeholder in a string into the text ${System.getenv("NAME")}, and
 * returns strings with no placeholder unchanged. resolve first collects all names, rejecting an
 * empty one, then substitutes them one by one in the order they were found.
 */
package io.velradex.agents.infra.integration.plugin.serialization;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnvVarPlaceholderResolver {

    public static final EnvVarPlaceholderResolver ENVIRONMENT_VARIABLE_RESOLVER = new EnvVarPlaceholderResolver();

    private static final String PLACEHOLDER_REGEX = "\\$\\{env:(.*?)\\}";
    private static final Pattern INTERPOLATION_PATTERN = Pattern.compile(PLACEHOLDER_REGEX);
    /**
     * In a regex replacement, the backslashes make $, { and } literal, so a name X yields
     * ${System.getenv("X")}.
     */
    private final String getenvTemplate = "\\$\\{System.getenv(\"%s\")\\}";

    public String resolve(String value) {
        ArrayList<String> envVars = extractEnvVariableNames(value);
        if (envVars.isEmpty()) {
            return value;
        }
        return substituteEnvVariableValues(value, envVars);
    }

    private ArrayList<String> extractEnvVariableNames(String value) {
        Matcher matcher = INTERPOLATION_PATTERN.matcher(value);
        ArrayList<String> envVars = new ArrayList<>();
        while (matcher.find()) {
            String envVarName = matcher.group(1);
            // The lazy group can match nothing, as in "${env:}". That case is rejected here, with
            // its character position in the message.
            if (StringUtils.isNullOrEmpty(envVarName)) {
                throw new IllegalArgumentException(String.format("There is an empty environment variable placeholder " +
                                "in '%s' at char %d", value, matcher.start()));
            }
            envVars.add(envVarName);
        }
        return envVars;
    }

    private String substituteEnvVariableValues(String value, ArrayList<String> envVars) {
        String result = value;
        for (String v : envVars) {
            // Each pass rematches from the start, but substituted text no longer matches the
            // pattern. So the first hit is always the next original placeholder, and
            // "a${env:X}b${env:Y}" takes two passes.
            Matcher matcher = INTERPOLATION_PATTERN.matcher(result);
            String value_ = String.format(getenvTemplate, v);
            result = matcher.replaceFirst(value_);
        }
        return result;
    }
}
