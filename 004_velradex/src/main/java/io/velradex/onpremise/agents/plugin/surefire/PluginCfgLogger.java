/*
 * Static logging helpers for the test plugins. logPluginSettings writes the integration state, the
 * truncated token, the velradexArgLine and argLine properties and each plugin's argLine. Token
 * values pass through TokenTruncated or LogUtil.maskToken before they are logged.
 * logValidationResults either reports a valid configuration or hands every finding to the
 * validation result. logImportantInfo prints a titled block at warn level.
 */
package io.velradex.onpremise.agents.plugin.surefire;

import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.plugin.LogUtil;

import java.util.Properties;

import org.slf4j.Logger;

/**
 * Logs the test plugins' (surefire, failsafe) settings as VelraDex leaves them.
 */
public final class PluginCfgLogger {

    private PluginCfgLogger() {
    }

    public static void logPluginSettings(Logger logger, Properties properties, PluginConfiguration surefire,
                                         PluginConfiguration failsafe, String token, boolean withVelradex) {
        logger.info("VelraDex integration: {}, token: '{}'", withVelradex ? "enabled" : "disabled", TokenTruncated.truncateOrMask(token));
        // A property that is not set reaches maskToken as null, which returns null.
        logger.info("Property '{}'='{}'", PluginsHandler.VELRADEX_ARG_LINE, LogUtil.maskToken(properties.getProperty(PluginsHandler.VELRADEX_ARG_LINE)));
        logger.info("Property '{}'='{}'", PluginConfiguration.ARG_LINE, LogUtil.maskToken(properties.getProperty(PluginConfiguration.ARG_LINE)));
        logConfiguration(logger, surefire);
        logConfiguration(logger, failsafe);
    }

    public static void logValidationResults(Logger logger, String artifactId, ValidationResult validationResult) {
        // A missing result is reported the same way as an empty one.
        if (validationResult == null || validationResult.isEmpty()) {
            logger.info("Plugin '{}': configuration is valid", artifactId);
            return;
        }
        // logAll takes the relocated framework logger type, hence the adapter. Each line is
        // prefixed with the plugin's artifact id.
        validationResult.logAll(LogUtil.toFrameworkLogger(logger), "Plugin '" + artifactId + "': ");
    }

    public static void logImportantInfo(Logger logger, String title, String... lines) {
        // Warn level, so the block still shows where info messages are filtered out.
        logger.warn("********** {} **********", title);
        for (String line : lines) {
            logger.warn(line);
        }
    }

    private static void logConfiguration(Logger logger, PluginConfiguration configuration) {
        // A plugin that is null or has no artifact id is left out of the log.
        if (configuration != null && configuration.getArtifactId() != null) {
            logger.info("Plugin '{}' {}: argLine '{}'", configuration.getArtifactId(), configuration.getVersion(),
                    LogUtil.maskToken(configuration.getArgLine()));
        }
    }
}
