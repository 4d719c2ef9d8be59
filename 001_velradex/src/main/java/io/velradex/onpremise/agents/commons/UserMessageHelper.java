/*
 * Writes console messages prefixed with the stored prefix and " - ". Normal text and warnings go
 * to standard output, and errors go to standard error.
 */
package io.velradex.onpremise.agents.commons;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UserMessageHelper {
    private String preFix = null;

    public UserMessageHelper(String preFix) {
        this.preFix = preFix;
    }

    public void println(String text) {
        System.out.println(preFix + " - " + text);
    }

    public void printError(String text, Throwable t) {
        StringWriter sw = new StringWriter();
        // The full stack trace is rendered to text and appended after the message, so it goes out
        // as one error print.
        t.printStackTrace(new PrintWriter(sw));
        String error = sw.toString();
        printError(text + " " + error);
    }

    public void printError(String text) {
        System.err.println(preFix + " - " + text);
    }

    public void warn(String text) {
        System.out.println(preFix + " [WARN]" + " - " + text);
    }
}
