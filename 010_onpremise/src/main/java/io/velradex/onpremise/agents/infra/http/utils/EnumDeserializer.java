package io.velradex.onpremise.agents.infra.http.utils;

/**
 * Reads an enum constant from the numeric code it is sent as in JSON.
 */
public class EnumDeserializer {

    /**
     * Tells whether a constant has the given code.
     */
    public interface EnumComparator<E extends Enum<E>> {
        boolean isEqual(E enumValue, int code);
    }

    /**
     * The constant whose code the input holds, e.g. "1001"; null when the input is no number or
     * no constant has that code.
     */
    public static <E extends Enum<E>> E getEnumFromValue(Class<E> enumClass, String input, EnumComparator<E> comparator) {
        int code;
        try {
            // trim allows surrounding whitespace, e.g. " 1001 " gives 1001. A null input throws
            // NullPointerException here, which is caught and gives null.
            code = Integer.parseInt(input.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        // Constants are checked in declaration order, and the first match wins.
        for (E value : enumClass.getEnumConstants()) {
            if (comparator.isEqual(value, code)) {
                return value;
            }
        }
        return null;
    }
}
