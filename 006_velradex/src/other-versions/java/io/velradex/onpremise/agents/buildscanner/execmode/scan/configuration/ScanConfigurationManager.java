/*
 * Builds the scan configuration once and caches it, layering values from a properties file, then
 * the scan-mode arguments, then JVM system properties, and finally a token that fills in customer
 * id and server. The argument layer only overwrites a field with a non-empty value, while the file
 * layer sets its three keys unconditionally and the system-property layer sets several fields even
 * when the property is absent. The file path is a fixed default name unless the sl.config.file
 * system property names another. If customer id or server is still empty after all layers, errors
 * go to console and log and the caller gets null.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationPrinter;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenError;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import lombok.Getter;

import org.slf4j.Logger;

public class ScanConfigurationManager {

    private static Logger LOG = LogFactory.getLogger(ScanConfigurationManager.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    @Getter
    private ScanConfigurationInfo configurationInfo;

    /**
     * Handed to FileInputStream as is, so a relative name resolves against the process working
     * directory.
     */
    private String configFileName;

    private ScanModeArguments arguments;

    private static final String DEFAULT_CONFIG_FILE_NAME = "velradex.properties";

    public ScanConfigurationManager(ScanModeArguments arguments) {
        this(DEFAULT_CONFIG_FILE_NAME, arguments);

    }

    public ScanConfigurationManager(String configFileName, ScanModeArguments arguments) {
        // A non-empty sl.config.file property wins over the constructor argument, including the
        // default name.
        String slConfigFile = System.getProperty("sl.config.file");
        if (slConfigFile != null && !"".equals(slConfigFile)) {
            this.configFileName = slConfigFile;
        } else {
            this.configFileName = configFileName;
        }
        // May be null; the argument layer is then skipped.
        this.arguments = arguments;
    }


    /**
     * The order sets precedence: arguments override the file's customer id, server and proxy, and
     * the token step runs last so it sees a token or customer id from any source and can fill the
     * server only when no earlier source did.
     */
    public ScanConfigurationInfo getOrLoadConfiguration() {

        boolean isConfigurationLoaded = (configurationInfo != null);

        if (!isConfigurationLoaded) {
            configurationInfo = new ScanConfigurationInfo();
            tryLoadConfigurationFromFile();
            tryLoadConfigurationFromArguments();
            tryLoadConfigurationFromSystemProperties();

            String token = getToken(configurationInfo);
            tryUseToken(token);

            printConfiguration("Current");
            if (!isConfigurationValid()) {
                return null;
            }
        }

        return configurationInfo;
    }

    /**
     * An explicit token wins; otherwise a customer id that starts with the fixed prefix below is
     * treated as the token and copied into the token field, so a token can be given through the
     * customerid key or argument. With neither, the null or empty token is returned.
     */
    private String getToken(ScanConfigurationInfo configInfo) {
        if (!StringUtils.isNullOrEmpty(configInfo.getToken())) {
            return configInfo.getToken();
        }

        // Checking if token exists under another config property
        String customerId = configInfo.getCustomerId();
        if (!StringUtils.isNullOrEmpty(customerId) && customerId.startsWith("eyJhbGciOiJSUzUxMiIsInR5cCI6IkpXVCJ9.")) {
            configInfo.setToken(customerId);
        }
        return configInfo.getToken();
    }


    protected void tryLoadConfigurationFromSystemProperties()
    {
        // A null Boolean means the property is unset, and the existing value is kept.
        Boolean compressRequests = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.compressRequests");
        if (compressRequests != null) {
            configurationInfo.setCompressRequest(compressRequests);
        }

        // Set unconditionally, so an unset property stores null in these fields.
        configurationInfo.getScmSettings().setGitProvider(System.getProperty("sl.scm.provider"));
        configurationInfo.getScmSettings().setVersion(System.getProperty("sl.scm.version"));
        configurationInfo.getScmSettings().setBaseUrl(System.getProperty("sl.scm.baseUrl"));
        configurationInfo.getScmSettings().setType(System.getProperty("sl.scm"));
        // Only "true" in any letter case enables these flags; an unset property or any other value
        // disables them.
        configurationInfo.setLineCoverageEnabled("true".equalsIgnoreCase(System.getProperty("sl.featuresData.enableLineCoverage")));
        configurationInfo.setIgnoreMethodsWithoutLineNumbers("true".equalsIgnoreCase(System.getProperty("sl.featuresData.ignoreMethodsWithoutLineNumbers")));
        configurationInfo.setIgnoreAutoGeneratedCode("true".equalsIgnoreCase(System.getProperty("sl.featuresData.ignoreAutoGeneratedMethods")));
        // Inverted rule: only "false" in any case disables, so unset gives true, "FALSE" gives
        // false, and "no" gives true.
        configurationInfo.setReportOnConstructors(!"false".equalsIgnoreCase(System.getProperty("sl.featuresData.reportOnConstructors")));
        configurationInfo.setReportOnGettersAndSetters(!"false".equalsIgnoreCase(System.getProperty("sl.featuresData.reportOnGettersAndSetters")));
        configurationInfo.setCustomFilterFile(System.getProperty("sl.customFilterFile"));
        configurationInfo.setClassAnnotationsExcluded(System.getProperty("sl.featuresData.classAnnotationsExcluded"));
        configurationInfo.setMethodAnnotationsExcluded(System.getProperty("sl.featuresData.methodAnnotationsExcluded"));
        configurationInfo.setPartialBuildMapping("true".equalsIgnoreCase(System.getProperty("sl.partialBuildMapping")));
        Integer buildMapBatchSize = SystemPropertiesHelper.getIntObjectProperty("sl.buildMapBatchSize");
        // Zero, negative and unset values keep the current size, so -1 is ignored.
        if (buildMapBatchSize != null && buildMapBatchSize > 0) {
            configurationInfo.setBuildMapBatchSize(buildMapBatchSize);
        }

        Integer signatureScanBufferSizeFactor = SystemPropertiesHelper.getIntObjectProperty("sl.scanSizeBufferFactor");
        if (signatureScanBufferSizeFactor != null && signatureScanBufferSizeFactor > 0) {
            configurationInfo.setSignatureScanBufferSizeFactor(signatureScanBufferSizeFactor);
        }
    }

    /**
     * Does nothing for an empty token. Validation errors are each logged and leave the
     * configuration untouched. Exceptions are logged and swallowed, so a bad token does not stop
     * loading, and the validity check afterwards reports what is still missing.
     */
    private void tryUseToken(String tokenValue) {
        try {
            if (StringUtils.isNullOrEmpty(tokenValue)) {
                LOG.debug("Token wasn't set. Ignoring it.");
                return;
            }

            TokenData tokenData = TokenParser.parseAndValidate(tokenValue);

            List<TokenError> tokenErrors = tokenData.getValidationErrors();

            if (tokenErrors.size() > 0) {
                LOG.error("Invalid token. The token contain the following errors:");
                for (TokenError err : tokenErrors) {
                    LOG.error(err.toString());
                }

                return;
            }

            // The token's customer id always replaces the current one, including the raw token
            // string that getToken may have taken from the customer id field.
            configurationInfo.setCustomerId(tokenData.getCustomerId());
            // An explicitly configured server wins over the one carried in the token.
            if (StringUtils.isNullOrEmpty(configurationInfo.getServer())) {
                configurationInfo.setServer(tokenData.getServer());
            }
        } catch (Exception e) {
            LOG.error("Failed to use the specified token. Error:", e);
        }
    }

    /**
     * Only non-empty arguments overwrite, so an empty argument keeps the file's value.
     */
    private void tryLoadConfigurationFromArguments() {
        if (arguments == null) {
            return;
        }
        if (!StringUtils.isNullOrEmpty(arguments.getCustomerId())) {
            configurationInfo.setCustomerId(arguments.getCustomerId());
        }

        if (!StringUtils.isNullOrEmpty(arguments.getToken())) {
            configurationInfo.setToken(arguments.getToken());
        }

        if (!StringUtils.isNullOrEmpty(arguments.getServer())) {
            configurationInfo.setServer(arguments.getServer());
        }

        if (!StringUtils.isNullOrEmpty(arguments.getProxy())) {
            configurationInfo.setProxy(arguments.getProxy());
        }

        if (!StringUtils.isNullOrEmpty(arguments.getAppname())) {
            configurationInfo.setAppName(arguments.getAppname());
        }

        if (!StringUtils.isNullOrEmpty(arguments.getBranch())) {
            configurationInfo.setBranchName(arguments.getBranch());
        }

        if (!StringUtils.isNullOrEmpty(arguments.getBuild())) {
            configurationInfo.setBuildName(arguments.getBuild());
        }

    }

    private void tryLoadConfigurationFromFile() {

        LOG.info("Try to load configuration from file '{}', directory '{}'", configFileName, DefaultDirs.WORKING_DIR);

        Properties propertiesFile = new Properties();
        InputStream input = createConfigurationInputStream();
        // A null stream means the file was not found; that is already logged and the file layer is
        // skipped.
        if (input == null) {
            return;
        }
        try {
            // Trying to read from external properties file

            propertiesFile.load(input);
            // Keys missing from the file store null.
            configurationInfo.setCustomerId(propertiesFile.getProperty("customerid"));
            configurationInfo.setServer(propertiesFile.getProperty("server"));
            configurationInfo.setProxy(propertiesFile.getProperty("proxy"));
        } catch (Exception e) {
            // A failed load sets none of the three fields and is logged only at info level.
            LOG.info("Error while loading configuration file: {}", e.getMessage());
        } finally {
            // Runs whether or not loading failed, so the stream is closed on both paths.
            closeStream(input);
        }
    }

    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Close failures are logged and not rethrown.
                LOG.error("Error when trying to close configuration file stream. Error: {}", e.getMessage());
            }
        }
    }

    private InputStream createConfigurationInputStream() {
        InputStream inputStream = null;
        try {
            // FileNotFoundException becomes a null return, which the caller treats as no file.
            inputStream = new FileInputStream(configFileName);
        } catch (FileNotFoundException e) {
            LOG.info(String.format("Configuration file not found in path '%s', error: %s", DefaultDirs.WORKING_DIR, e.getMessage()));
        }
        return inputStream;
    }

    private boolean isConfigurationValid() {

        boolean isValid = true;

        // Both checks always run, so one run reports every missing field instead of stopping at
        // the first.
        if (StringUtils.isNullOrEmpty(configurationInfo.getCustomerId())) {
            // We write to console as well to show it without any logging configuration / level
            CONSOLE_LOG.println("Error. Invalid configuration: 'customerid' is null or empty string. Please specify it using the command line arguments or via configuration file.");
            LOG.error("ConfigurationManager.isConfigurationValid - 'customerid' is null or empty string. This means that the agent will NOT report any information at all.");
            isValid = false;
        }


        if (StringUtils.isNullOrEmpty(configurationInfo.getServer())) {
            // We write to console as well to show it without any logging configuration / level
            CONSOLE_LOG.println("Error. Invalid configuration: 'server' is null or empty string. Please specify it using the command line arguments or via configuration file.");
            LOG.error("ConfigurationManager.isConfigurationValid - 'server' is null or empty string. This means that the agent will NOT report any information at all.");
            isValid = false;
        }

        return isValid;
    }

    private void printConfiguration(String configurationDecsriptor) {
        // Called before validation, so the values print even when the configuration turns out
        // invalid.
        ConfigurationPrinter.printConfiguration(configurationInfo, configurationDecsriptor);
    }
}
