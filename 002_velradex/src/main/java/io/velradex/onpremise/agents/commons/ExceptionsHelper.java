/*
 * Renders a throwable's stack trace, as printStackTrace writes it with any causes, into one
 * string.
 */
package io.velradex.onpremise.agents.commons;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionsHelper {

  public String toString(Exception e) {
    return toString((Throwable)e);
  }

  public String toString(Throwable throwable) {
    StringWriter sw = new StringWriter();
    throwable.printStackTrace(new PrintWriter(sw));
    String message = sw.toString();
    return message; 
  }
}
