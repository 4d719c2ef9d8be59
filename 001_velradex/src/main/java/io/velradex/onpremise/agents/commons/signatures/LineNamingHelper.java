/*
 * Joins a file name and line number with a bar; for example, Foo.java and 12 give Foo.java|12.
 */
package io.velradex.onpremise.agents.commons.signatures;

public class LineNamingHelper {

    public String createUniqueId(String fileName, int lineNumber) {
        return fileName + "|" + Integer.toString(lineNumber);
    }
}
