/*
 * Text helpers for POM editing: indentation strings built from a small placeholder format, and
 * merging of extra properties into a whitespace-separated argument line. Both work on plain
 * strings, so they keep no state and can be called in any order.
 */
package io.velradex.agents.infra.integration.maven.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Text;

@UtilityClass
public class PomFileUtils {

    private static final String DIGITS = "0123456789";

    /**
     * Copies format character by character, replacing each "{n}" with n copies of indentStr. The
     * inner loop stops on the closing character, and the outer loop's increment then skips it. For
     * example, indentStr "  " with format "{2}<a>" gives "    <a>".
     */
    public static String prepareIndentStr(String indentStr, String format) {
        char[] charArray = format.toCharArray();

        StringBuilder result = new StringBuilder();
        StringBuilder indentCntSb = new StringBuilder();

        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] == '{') {
                for (++i; DIGITS.contains(String.valueOf(charArray[i])); ++i) {
                    indentCntSb.append(charArray[i]);
                }

                indent(result, indentStr, Integer.parseInt(indentCntSb.toString()));
                // Clearing the buffer keeps the digits of one placeholder from joining those of
                // the next.
                indentCntSb.setLength(0);
            } else {
                result.append(charArray[i]);
            }
        }

        return result.toString();
    }

    public static String prepareIndentStr(String indentStr, int indentLevel) {
        return prepareIndentStr(indentStr, "{" + indentLevel + "}");
    }

    public static Text prepareIndentText(Document document, String indentStr, String format) {
        return document.createTextNode(prepareIndentStr(indentStr, format));
    }

    private static void indent(StringBuilder sb, String indentStr, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append(indentStr);
        }
    }

    /**
     * Keeps originArgLine whole and appends only those tokens of propsToAdd that it does not
     * already contain. For example, "-Xmx1g" plus "-Xmx1g -Dp=@{v}" gives "-Xmx1g -Dp=@{v}".
     */
    public static String modifyArgLine(String originArgLine, String propsToAdd) {

        List<String> currentValueList = Arrays.asList(originArgLine.split("\\s+"));
        List<String> propsToAddList = Arrays.asList(propsToAdd.split("\\s+"));

        List<String> newValueList = new ArrayList<>();
        newValueList.add(originArgLine);

        for (String propToAddElement : propsToAddList) {
            // A property also counts as present when it exists with '$' and '@' swapped
            if (!(currentValueList.contains(propToAddElement) || currentValueList.contains(propToAddElement.replace('$', '@')) || currentValueList.contains(propToAddElement.replace('@', '$')))) {
                newValueList.add(propToAddElement);
            }
        }

        // Leading whitespace or an empty originArgLine yields empty tokens; dropping them here
        // avoids doubled or leading spaces in the joined result.
        String result = newValueList.stream().filter(s -> s != null && !s.isEmpty()).collect(Collectors.joining(" "));

        return result;
    }

}
