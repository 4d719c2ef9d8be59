package io.velradex.onpremise.agents.infra.utils;

/**
 * Appends an slf4j-style message ("{}" placeholders) to a builder that already holds its prefix:
 * each "{}" takes the next argument, and line breaks are taken out of the message so one call
 * gives one console line.
 */
public final class SlMsgFormatter {

    private static final String PLACEHOLDER = "{}";

    private SlMsgFormatter() {
    }

    public static String normalizedMessage(StringBuilder builder, String format, Object arg) {
        return normalizedMessage(builder, format, new Object[]{arg});
    }

    public static String normalizedMessage(StringBuilder builder, String format, Object arg1, Object arg2) {
        return normalizedMessage(builder, format, new Object[]{arg1, arg2});
    }

    public static String normalizedMessage(StringBuilder builder, String format, Object... args) {
        StringBuilder message = new StringBuilder();
        // A null format is formatted as the text "null".
        String text = String.valueOf(format);
        int from = 0;
        for (int i = 0; args != null && i < args.length; i++) {
            int at = text.indexOf(PLACEHOLDER, from);
            // Arguments beyond the placeholders are dropped; placeholders beyond the arguments
            // stay as literal "{}". e.g. "a {} b {}" with 1 gives "a 1 b {}".
            if (at < 0) {
                break;
            }
            message.append(text, from, at).append(args[i]);
            from = at + PLACEHOLDER.length();
        }
        message.append(text.substring(from));
        // "\r\n" becomes one space because "\r" is removed first. Returns the whole builder,
        // prefix included.
        return builder.append(message.toString().replace("\r", "").replace("\n", " ")).toString();
    }
}
