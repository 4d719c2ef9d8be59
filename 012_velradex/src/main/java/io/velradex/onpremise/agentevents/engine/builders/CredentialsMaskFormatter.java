/*
 * Masks likely credentials in command-line arguments and string maps before they are reported.
 * maskArgValue decides per argument from keywords and JVM option prefixes, maskSimpleListArguments
 * adds masking of the element after a sensitive flag, and maskTokenInMapValues hands token-keyed
 * values to TokenValueFormatter. Null input throws NullPointerException from toLowerCase or
 * startsWith.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CredentialsMaskFormatter {

    public static final String MASK = "";
    public static final String PASSWORD = "password";
    public static final String TOKEN = "token";
    public static final String PROXY = "proxy";
    public static final String USER = "user";
    private static final String ASSIGN = "=";

    /**
     * Keyword names are always sent to maskValue, and so is anything outside the listed JVM
     * prefixes. So "-XX:MaxHeap=1g" is returned unchanged, while "-Dfoo=bar" becomes "-Dfoo="
     * followed by MASK.
     */
    public static String maskArgValue(String originalValue) {
        return !(argumentValueMustBeMasked(originalValue) || isPotentialSensitive(originalValue))
                ? originalValue
                : maskValue(originalValue);
    }

    private static boolean argumentValueMustBeMasked(String argumentName) {
        String lowerCase = argumentName.toLowerCase();
        return lowerCase.contains(PASSWORD) || lowerCase.contains(USER) || lowerCase.contains(TOKEN) || lowerCase.contains(PROXY);
    }

    public static Map<String, String> maskTokenInMapValues(Map<String, String> originalMap) {
        for (Map.Entry<String, String> entry : originalMap.entrySet()) {
            String lowerCaseKey = entry.getKey().toLowerCase();
            // Only keys containing "token" in any case are rewritten, in place in the given map,
            // and the same instance is returned.
            if (lowerCaseKey.contains(TOKEN)) {
                String replaced = TokenValueFormatter.truncateTokenArgValue(entry.getValue());
                originalMap.put(entry.getKey(), replaced);
            }
        }
        return originalMap;
    }

    private static boolean isPotentialSensitive(String originalValue) {
        return !(originalValue.startsWith("-javaagent:") || originalValue.startsWith("-Dsl.") ||
                originalValue.startsWith("-XX:") || originalValue.startsWith("-Djdk.") ||
                originalValue.startsWith("-Djava."));
    }

    public static List<String> maskSimpleListArguments(List<String> args) {
        List<String> result = new ArrayList<>(args.size());
        boolean mask = false;
        for (String argv : args) {
            if (mask) {
                result.add(MASK);
                // The flag is cleared here so a masked value never makes the element after it
                // masked as well.
                mask = false;
                continue;
            }

            result.add(maskArgValue(argv));
            // For ["--password", "secret", "x"], the flag is set after "--password", so "secret"
            // becomes MASK and "x" is handled normally.
            mask = argv.startsWith("-") && argumentValueMustBeMasked(argv);
        }
        return result;
    }

    private static String maskValue(String originalValue) {
        // String.split drops trailing empty parts, so "key=" yields one part and stays unchanged.
        // "a=b=c" keeps only "a" before the mask.
        String[] keyValuePair = originalValue.split(ASSIGN);
        if (keyValuePair.length >= 2) {
            return keyValuePair[0] + ASSIGN + MASK;
        }
        return originalValue;
    }

    private CredentialsMaskFormatter() {
        // Throwing here also blocks creating an instance by reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
