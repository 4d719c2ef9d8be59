/*
 * Parses validated dotted text into an int array with trailing zero parts dropped, so equal
 * versions share one array and equals, hashCode and compareTo agree. toString keeps the trimmed
 * text as written.
 */
package io.velradex.onpremise.agents.infra.version;

import java.util.Arrays;

/** A dotted numeric version such as 3.2.125, ordered part by part (3.10 is after 3.9; 1.0 equals 1). */
public class Version implements Comparable<Version> {

    private final int[] parts;
    private final String value;

    public Version(String version) {
        if (!isValidVersion(version)) {
            throw new IllegalArgumentException("Invalid version '" + version + "'");
        }
        this.value = version.trim();
        String[] split = value.split("\\.");
        int length = split.length;
        // Keeps at least one part: 1.0.0 becomes [1] and 0.0 becomes [0].
        while (length > 1 && Integer.parseInt(split[length - 1]) == 0) {
            length--;
        }
        parts = new int[length];
        for (int i = 0; i < length; i++) {
            parts[i] = Integer.parseInt(split[i]);
        }
    }

    public static boolean isValidVersion(String version) {
        // At most nine digits per part keeps every part below Integer.MAX_VALUE, so parseInt
        // cannot overflow.
        return version != null && version.trim().matches("\\d{1,9}(\\.\\d{1,9})*");
    }

    @Override
    public int compareTo(Version other) {
        // A part missing on one side counts as 0: 3.2 against 3.2.1 meets 0 against 1 and returns
        // -1.
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Version && Arrays.equals(parts, ((Version) other).parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        return value;
    }
}
