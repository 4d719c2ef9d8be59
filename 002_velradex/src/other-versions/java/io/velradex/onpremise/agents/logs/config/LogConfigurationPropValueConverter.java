/*
 * Renders a LogConfiguration as text by concatenating one toStringAttr entry per setting.
 */
package io.velradex.onpremise.agents.logs.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;

public class LogConfigurationPropValueConverter extends TypePropertyConverter<LogConfiguration> {

  public LogConfigurationPropValueConverter(String name, LogConfiguration value) {
    super(name, value);
  }

  @Override
  public String convertAttrs() {
    // Values come through the getters, so fallbacks from system properties and defaults appear,
    // not only explicitly set fields; the ten entries follow a fixed order.
    StringBuilder builder = new StringBuilder();
    builder.append(toStringAttr("appendToConsole", getValue().isAppendToConsole()));
    builder.append(toStringAttr("appendToFile", getValue().isAppendToFile()));
    builder.append(toStringAttr("logFileName", getValue().getLogFileName()));
    builder.append(toStringAttr("logsFolder", getValue().getLogsFolder()));
    builder.append(toStringAttr("fileCount", getValue().getFileCount()));
    builder.append(toStringAttr("logLimitInMB", getValue().getLogLimitInMB()));
    builder.append(toStringAttr("logLevel", getValue().getLogLevel()));
    // isSendLogsOnShutdown returns a Boolean that is never null here, since it falls back to
    // Boolean.parseBoolean.
    builder.append(toStringAttr("sendLogsOnShutdown", getValue().isSendLogsOnShutdown()));
    builder.append(toStringAttr("sendIntervalMins", getValue().getSendIntervalMins()));
    // The sendMaxEntries label carries the value of getSendMaxSizeMB.
    builder.append(toStringAttr("sendMaxEntries", getValue().getSendMaxSizeMB()));

    return builder.toString();
  }

}
