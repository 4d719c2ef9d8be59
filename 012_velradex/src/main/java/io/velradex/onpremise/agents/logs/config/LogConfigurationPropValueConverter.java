/*
 * Renders a LogbackLogConfiguration as text for the inherited property converter by reading each
 * effective setting through its getters and concatenating the pieces built by toStringAttr.
 */
package io.velradex.onpremise.agents.logs.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;

public class LogConfigurationPropValueConverter extends TypePropertyConverter<LogbackLogConfiguration> {

    public LogConfigurationPropValueConverter(String name, LogbackLogConfiguration value) {
        super(name, value);
    }

    @Override
    public String convertAttrs() {
        StringBuilder builder = new StringBuilder();

        // The getters return explicit values first and otherwise fall back to system properties or
        // defaults, so the text shows effective values, and attributes appear in this fixed order.
        // The sendIntervalMins entry reads only the minutes setting, so an interval set directly
        // in seconds does not show there.
        builder
                .append(toStringAttr("appendToConsole",             this.getValue().isAppendToConsole()))
                .append(toStringAttr("appendToFile",                this.getValue().isAppendToFile()))
                .append(toStringAttr("logFileName",                 this.getValue().getLogFileName()))
                .append(toStringAttr("logsFolder",                  this.getValue().getLogsFolder()))
                .append(toStringAttr("fileCount",                   this.getValue().getFileCount()))
                .append(toStringAttr("logLimitInMB",                this.getValue().getLogLimitInMB()))
                .append(toStringAttr("logLevel",                    this.getValue().getLogLevel()))
                .append(toStringAttr("sendLogsOnShutdown",          this.getValue().isSendLogsOnShutdown()))
                .append(toStringAttr("sendIntervalMins",            this.getValue().getSendIntervalMins()))
                .append(toStringAttr("sendMaxEntries",              this.getValue().getSendMaxSizeMB()));

        return builder.toString();
    }
}
