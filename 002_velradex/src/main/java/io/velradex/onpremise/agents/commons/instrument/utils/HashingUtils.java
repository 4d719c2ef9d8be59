package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.dependencies.org.objectweb.asm.util.Printer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper that knows how to extract a string from a Printer and reduce noise from it, until it's
 * suitable for use as a true unique identifier
 */
public class HashingUtils {
    private static final String CLASS_VERSION = "// class version";
    private static final String NEW_LINE = "\n";
    private static final String ASM_LABEL = "^\\s*L[0-9]*$";

    /**
     * Removes class version lines and label numbers, in which information would vary
     * Without removal of those, calculation of an hash would yield a different value
     * when information is the same otherwise (Because of differences in, for example, class version)
     */
    public String sanitizeHashedString(String asmTextifierOutput) {
        // Null passes through unchanged, so callers must handle a null result.
        if (asmTextifierOutput == null) {
            return asmTextifierOutput;
        }
        // Trailing empty lines are dropped by split. Input made only of newlines yields no
        // elements and is returned as is.
        String[] lines = asmTextifierOutput.split("\\n");
        if (lines.length == 0) {
            return asmTextifierOutput;
        }
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            // Exclude class version data for hash
            if (line.toLowerCase().contains(  CLASS_VERSION)) {
                continue;
            }
            // Exclude label's number, which may or may not differ, depending on class version
            if (line.matches(ASM_LABEL)) {
                line = removeLabelAddress(line);
            }
            // Every kept line, including the last one, ends with a newline, so output can differ
            // from input by a trailing newline.
            sb.append(line);
            sb.append(NEW_LINE);
        }

        return sb.toString();
    }

    /**
     * Util method for calculating md5
     */
    public String toMD5(String data) {
        if (data == null) {
            // Fails fast instead of hashing a placeholder, so a null never produces a
            // valid-looking hash.
            throw new NullPointerException("Data cannot be null");
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
        byte[] bytesOfMessage = data.getBytes(StandardCharsets.UTF_8);
        byte[] theDigest = md.digest(bytesOfMessage);
        // Signum 1 keeps the value positive even when the first digest byte has its high bit set.
        BigInteger bigInt = new BigInteger(1, theDigest);
        String hashtext = bigInt.toString(16);
        // Zero pad to the full 32 chars
        while (hashtext.length() < 32) {
            hashtext = "0" + hashtext;
        }
        return hashtext;
    }

    /**
     * Converts a Printer into a string, ready to be used as a significant hash
     */
    public String buildHashString(Printer printer) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints whatever the printer has accumulated, so visiting must be finished before this
        // call.
        printer.print(pw);
        String printerAsString = sw.toString();
        printerAsString = sanitizeHashedString(printerAsString);
        return  printerAsString;
    }

    private String removeLabelAddress(String line) {
        // Keeps everything up to and including the first 'L', e.g. "   L12" becomes "   L". This
        // is only safe for lines matched by ASM_LABEL.
        return line.substring(0, line.indexOf("L") + 1);
    }

}
