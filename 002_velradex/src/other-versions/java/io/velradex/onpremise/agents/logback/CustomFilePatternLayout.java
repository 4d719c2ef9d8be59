/*
 * Pattern layout for the rolling log file that adds a header banner, between separator lines,
 * marking an agent start.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.PatternLayout;

public class CustomFilePatternLayout extends PatternLayout {
    final String LINE_SEPARATOR = "=========================================";

    @Override
    public String getFileHeader() {
        return String.format(
            "%1$s%nVELRADEX AGENT STARTED%n%1$s",
            LINE_SEPARATOR);
    }
}
