/*
 * Builds the scan agent's connection settings (customer id, server, proxy, token and scanning
 * flags) by layering several sources, and writes the file-backed subset back to a properties file.
 * getOrLoadConfiguration fills a fresh ConfigurationInfo from the properties file, then the
 * command-line arguments, then JVM system properties, and last from a parsed token. Later sources
 * override earlier ones for the fields they set. The result is cached in configurationInfo, which
 * createOrUpdate reuses and merges new non-empty values into before it stores customer id, server
 * and proxy. The file path is fixed at construction, and the sl.config.file system property takes
 * precedence over the given name.
 */
package io.velradex.onpremise.agents.buildscanner.execmode;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.ConfigurationInfo;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

public class ConfigurationManager {

    private static Logger LOG = LogFactory.getLogger(ConfigurationManager.class);

    /**
     * Console output is used only by the validation messages, so a missing setting is shown to the
     * user as well as logged.
     */
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * Cached configuration, null until getOrLoadConfiguration or createOrUpdate first sets it, and
     * shared by all later calls on this instance.
     */
    @Getter
    private ConfigurationInfo configurationInfo;

    /**
     * Resolved once in the constructor; a relative name resolves against the process working
     * directory, which the load messages report.
     */
    private String configFileName;
    private ScanModeArguments arguments;


    private static final String DEFAULT_CONFIG_FILE_NAME = "velradex.properties";
    /**
     * Default and fallback for sl.scm.commitHistoryLength when that property is missing, not a
     * valid integer, or negative.
     */
    private static final int COMMIT_HISTORY_LENGTH = 100;


    /**
     * The sl.config.file system property can still override this default name.
     */
    public ConfigurationManager(ScanModeArguments arguments) {
        this(DEFAULT_CONFIG_FILE_NAME, arguments);
    }

    public ConfigurationManager(String configFileName, ScanModeArguments arguments) {
        // A non-empty sl.config.file wins over the configFileName argument; an empty value is
        // treated as unset.
        String slConfigFile = System.getProperty("sl.config.file");
        if ((slConfigFile != null) && (!"".equals(slConfigFile))) {
            this.configFileName = slConfigFile;
        } else {
            this.configFileName = configFileName;
        }
        this.arguments = arguments;
    }

    /**
     * False both for a missing path and for a directory, so createOrUpdate starts from an empty
     * configuration in either case.
     */
    private boolean isConfigurationFileExist() {
        File f = new File(configFileName);
        return f.exists() && !f.isDirectory();
    }

    /**
     * Merges the non-empty customer id, server and proxy of newConfigurationInfo into the current
     * configuration, writes those three keys and returns the merged object. Example: the file has
     * server=a and the new info has only proxy=p, so the stored file holds server=a and proxy=p.
     * An IOException is logged and rethrown unchecked after the stream is closed.
     */
    public ConfigurationInfo createOrUpdate(ConfigurationInfo newConfigurationInfo) {
        Properties propertiesFile;
        boolean isConfigurationFileExist = isConfigurationFileExist();
        OutputStream output = null;

        try {
            if (isConfigurationFileExist) {
                // Load the configuration so we know to print the difference if one exist;
                // the loaded configuration is kept even if it is not valid yet
                getOrLoadConfiguration();
            } else {
                // Nothing is loaded here, so only the values in newConfigurationInfo reach the
                // written file.
                configurationInfo = new ConfigurationInfo();
            }

            findConfigurationDiff(newConfigurationInfo);

            // Opening the stream truncates the file; its values were already read into
            // configurationInfo, but only the three keys that toPropertiesFile writes survive, and
            // any other key in the old file is dropped.
            output = new FileOutputStream(configFileName);
            propertiesFile = toPropertiesFile(configurationInfo);

            // A null comment adds no comment text of its own; Properties.store still writes its
            // timestamp line.
            propertiesFile.store(output, null);
            printConfiguration("Modified");

        } catch (IOException e) {
            LOG.error("ERROR: IOException: {}", e.getMessage());
            throw new RuntimeException(e);
        } finally {
            if (output != null) {
                closeStream(output);
            }
        }

        return configurationInfo;
    }

    /**
     * Loads once and caches; when customer id or server is still empty after every source, each
     * missing field is reported and null is returned. For customer id the precedence is file, then
     * arguments, then the token. The token's server applies only when neither the file nor the
     * arguments set one.
     */
    public ConfigurationInfo getOrLoadConfiguration() {
        boolean isConfigurationLoaded = configurationInfo != null;

        // if configurationInfo is already loaded, we return it
        if (!isConfigurationLoaded) {
            configurationInfo = new ConfigurationInfo();
            tryLoadConfigurationFromFile();
            tryLoadConfigurationFromArguments();
            // System properties never touch customer id, server or proxy, so the file and argument
            // values are kept.
            configurationInfo = tryLoadConfigurationFromSystemProperties(configurationInfo);

            // Runs after the file and arguments are applied, so a customer id from either of them
            // can be promoted to a token.
            String token = getToken(configurationInfo);

            // The token is applied before validation, so a valid token alone can supply both
            // customer id and server.
            tryUseToken(token);
            printConfiguration("Current");

            if (!isConfigurationValid()) {
                return null;
            }
        }
        return configurationInfo;
    }

    /**
     * When a customer id is promoted, it is also stored as the token on configInfo. With no token
     * and an id that lacks the prefix, the returned null or empty token makes tryUseToken skip
     * token handling.
     */
    private String getToken(ConfigurationInfo configInfo) {
        // An explicitly set token takes precedence; otherwise a customer id holding a token is used as the token
        if (!StringUtils.isNullOrEmpty(configInfo.getToken())) {
            return configInfo.getToken();
        }

        String customerId = configInfo.getCustomerId();
        // Only a customer id that starts with this exact prefix is treated as a token.
        if ((!StringUtils.isNullOrEmpty(customerId)) && customerId.startsWith("eyJhbGciOiJSUzUxMiIsInR5cCI6IkpXVCJ9.")) {
            configInfo.setToken(customerId);
        }

        return configInfo.getToken();
    }

    private ConfigurationInfo tryLoadConfigurationFromSystemProperties(ConfigurationInfo config) {
        // Only a non-null result overrides the existing compressRequest value.
        Boolean compressRequests = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.compressRequests");
        if (compressRequests != null) {
            config.setCompressRequest(compressRequests);
        }

        // Load system-property for commit history length
        Integer commitHistoryLength = Integer.getInteger("sl.scm.commitHistoryLength", COMMIT_HISTORY_LENGTH);
        if (commitHistoryLength < 0) {
            commitHistoryLength = COMMIT_HISTORY_LENGTH;
        }
        config.setCommitHistoryLength(commitHistoryLength);

        // These setters run unconditionally, so a missing property stores null over any earlier
        // value.
        config.setScmProvider(System.getProperty("sl.scm.provider"));

        config.setScmVersion(System.getProperty("sl.scm.version"));
        config.setScmBaseUrl(System.getProperty("sl.scm.baseUrl"));

        config.setScmType(System.getProperty("sl.scm"));

        // These three flags are opt-in and only the text "true", in any case, enables them; the
        // two below are opt-out and stay on unless the property is "false".
        config.setLineCoverageEnabled("true".equalsIgnoreCase(System.getProperty("sl.featuresData.enableLineCoverage")));
        config.setIgnoreMethodsWithoutLineNumbers("true".equalsIgnoreCase(System.getProperty("sl.featuresData.ignoreMethodsWithoutLineNumbers")));
        config.setIgnoreAutoGeneratedMethods("true".equalsIgnoreCase(System.getProperty("sl.featuresData.ignoreAutoGeneratedMethods")));
        config.setReportOnConstructors(!"false".equalsIgnoreCase(System.getProperty("sl.featuresData.reportOnConstructors")));
        config.setReportOnGettersAndSetters(!"false".equalsIgnoreCase(System.getProperty("sl.featuresData.reportOnGettersAndSetters")));
        return config;
    }

    /**
     * Nothing changes when the token is empty, fails to parse or has validation errors. Every
     * failure is logged rather than thrown, so loading continues and validation later reports the
     * fields that are still missing.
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

            // The customer id from the token replaces any previously set one; the server is taken only if not set
            configurationInfo.setCustomerId(tokenData.getCustomerId());

            if (StringUtils.isNullOrEmpty(configurationInfo.getServer()))
                configurationInfo.setServer(tokenData.getServer());

        } catch (Exception e) {
            LOG.error("Failed to use the specified token. Error:", e);
        }

    }

    /**
     * Each non-empty argument overrides the value read from the file; empty or null arguments
     * leave it unchanged, and a null arguments object skips this source.
     */
    private void tryLoadConfigurationFromArguments() {
        if (this.arguments == null) {
            return;
        }

        if (!StringUtils.isNullOrEmpty(this.arguments.getCustomerId())) {
            configurationInfo.setCustomerId(this.arguments.getCustomerId());
        }
        if (!StringUtils.isNullOrEmpty(this.arguments.getToken())) {
            configurationInfo.setToken(this.arguments.getToken());
        }
        if (!StringUtils.isNullOrEmpty(this.arguments.getServer())) {
            configurationInfo.setServer(this.arguments.getServer());
        }
        if (!StringUtils.isNullOrEmpty(this.arguments.getProxy())) {
            configurationInfo.setProxy(this.arguments.getProxy());
        }
    }

    /**
     * A missing file leaves the fields unchanged. The keys read are the same lowercase ones that
     * toPropertiesFile writes.
     */
    private void tryLoadConfigurationFromFile() {
        LOG.info("Try to load configuration from file '{}', directory '{}'", configFileName, DefaultDirs.WORKING_DIR);
        Properties propertiesFile = new Properties();
        InputStream input = createConfigurationInputStream();

        if (input != null) {

            try {
                propertiesFile.load(input);

                // getProperty returns null for a missing key, so an absent key sets its field to
                // null.
                configurationInfo.setCustomerId(propertiesFile.getProperty("customerid"));
                configurationInfo.setServer(propertiesFile.getProperty("server"));
                configurationInfo.setProxy(propertiesFile.getProperty("proxy"));
            } catch (Exception e) {
                LOG.info("Error while loading configuration file: {}", e.getMessage());

            } finally {
                closeStream(input);
            }
        }
    }

    /**
     * Close failures are logged, not thrown, so they never replace the caller's result or
     * exception.
     */
    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LOG.error("Error when trying to close configuration file stream. Error: {}", e.getMessage());
            }
        }
    }

    /**
     * Returns null when the file cannot be opened; the caller owns any non-null stream and must
     * close it.
     */
    private InputStream createConfigurationInputStream() {
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(configFileName);

        } catch (FileNotFoundException e) {
            LOG.info("Configuration file not found in path '{}', error: {}", DefaultDirs.WORKING_DIR, e.getMessage());
        }

        return inputStream;
    }

    /**
     * Null or empty values are left out, since Properties.setProperty rejects a null value.
     */
    private Properties toPropertiesFile(ConfigurationInfo configurationInfo) {
        Properties prop = new Properties();

        if (!StringUtils.isNullOrEmpty(configurationInfo.getCustomerId())) {
            prop.setProperty("customerid", configurationInfo.getCustomerId());
        }
        if (!StringUtils.isNullOrEmpty(configurationInfo.getServer())) {
            prop.setProperty("server", configurationInfo.getServer());
        }
        if (!StringUtils.isNullOrEmpty(configurationInfo.getProxy())) {
            prop.setProperty("proxy", configurationInfo.getProxy());
        }

        return prop;
    }

    /**
     * Copies rather than compares: each non-empty field of the argument overrides the same field
     * of this.configurationInfo, and empty ones keep the current value.
     */
    private void findConfigurationDiff(ConfigurationInfo configurationInfo) {
        if (!StringUtils.isNullOrEmpty(configurationInfo.getCustomerId())) {
            this.configurationInfo.setCustomerId(configurationInfo.getCustomerId());
        }
        if (!StringUtils.isNullOrEmpty(configurationInfo.getServer())) {
            this.configurationInfo.setServer(configurationInfo.getServer());
        }
        if (!StringUtils.isNullOrEmpty(configurationInfo.getProxy())) {
            this.configurationInfo.setProxy(configurationInfo.getProxy());
        }
    }

    /**
     * Both fields are checked before returning, so the user sees every missing setting at once
     * rather than only the first.
     */
    private boolean isConfigurationValid() {
        boolean isValid = true;
        if (StringUtils.isNullOrEmpty(configurationInfo.getCustomerId())) {
            CONSOLE_LOG.println("Error. Invalid configuration: 'customerid' is null or empty string. Please specify it using the command line arguments or via configuration file.");
            LOG.error("ConfigurationManager.isConfigurationValid - 'customerid' is null or empty string. This means that the agent will NOT report any information at all.");

            isValid = false;
        }
        if (StringUtils.isNullOrEmpty(configurationInfo.getServer())) {
            CONSOLE_LOG.println("Error. Invalid configuration: 'server' is null or empty string. Please specify it using the command line arguments or via configuration file.");
            LOG.error("ConfigurationManager.isConfigurationValid - 'server' is null or empty string. This means that the agent will NOT report any information at all.");

            isValid = false;
        }

        return isValid;
    }

    /**
     * The descriptor labels the printout, "Current" after loading and "Modified" after saving.
     */
    private void printConfiguration(String configurationDecsriptor) {
        ConfigurationPrinter.printConfiguration(configurationInfo, configurationDecsriptor);
    }
}
