/*
 * Builds and validates the agent's configuration as an ordered stack of Settings layers. create
 * stacks agent arguments, system properties, environment variables and built-in defaults, then
 * settings that JarFilesSettingsResolver derives from those layers. Lookups return the value from
 * the first layer that has the key, so arguments win over everything else created here.
 * validateAndResolve then puts a token layer on top and checks the required properties, gathering
 * every problem before throwing one AgentEnvironmentSettingsException. FtvAgent later adds
 * lab-data and build-session layers above these, and keysSet supplies the sl.* keys it copies into
 * system properties.
 */
package io.velradex.onpremise.agents.ftv.env;

import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.main.JvmAgentOptionsParser;
import io.velradex.onpremise.agents.ftv.scanner.internal.JarFilesSettingsResolver;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.defaultfiles.TokenFileResolveProcedure;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AgentEnvironment {

    private static final Logger LOG = LogFactory.getLogger(AgentEnvironment.class);

    /**
     * A shared, mutable layer stack: resolveToken and FtvAgent add layers to it after
     * construction.
     */
    private final AgentSettings agentSettings;

    private AgentEnvironment(AgentSettings newAgentSettings) {
        agentSettings = newAgentSettings;
    }

    public String getProperty(String key) {
        return agentSettings.getProperty(key);
    }

    public AgentSettings getAgentSettings() {
        return agentSettings;
    }

    /**
     * Unions the key sets of all layers and keeps only names starting with sl.; a key held by
     * several layers is reported once. Example: args holding sl.appName and defaults holding
     * sl.appName and sl.recursive contribute {sl.appName, sl.recursive}.
     */
    public Set<String> keysSet() {
        return agentSettings.stream()
                .map(settings -> settings.getSource().keySet())
                .reduce(Collections.emptySet(), (s1, s2) -> {
                    Set<String> result = new HashSet<>(s1);
                    result.addAll(s2);
                    return result;
                })
                .stream()
                .filter(key -> key.startsWith("sl."))
                .collect(Collectors.toSet());
    }

    /**
     * Layer order sets precedence: args first, then sys, env, defaults, and jar last. The jar
     * resolver receives the stack built so far, so it can read values from all earlier layers.
     * Validation runs last, on the complete stack.
     */
    public static Try<AgentEnvironment> create(String agentArgsStr) {

        return Try.of(() -> createArgsSettings(agentArgsStr))
                .map(settings -> new AgentSettings().addFirst(settings))
                .map(agentSettings -> agentSettings.addLast(createSysSettings()))
                .map(agentSettings -> agentSettings.addLast(createEnvSettings()))
                .map(agentSettings -> agentSettings.addLast(createDefaultSettings()))
                .map(agentSettings -> agentSettings.addLast(JarFilesSettingsResolver.resolveSettings(agentSettings)))
                .map(agentSettings -> validateAndResolve(new AgentEnvironment(agentSettings)));

    }

    protected static Settings createArgsSettings(String agentArgsStr) {

        LOG.debug("creating args settings");
        // Arguments with no text give an empty args layer, so every lookup falls through to the
        // later layers.
        if(!StringUtils.hasText(agentArgsStr)) {
            return new Settings(SettingsConstants.ARGS_SETTINGS_NAME);
        }
        Map<String, String> argsMap = new JvmAgentOptionsParser(agentArgsStr).parse();
        // Dropping an invalid size value lets the lower layers decide, ending at the default of
        // 1000. Example: an argument value of 0 for sl.buildMapBatchSize is removed, so with no
        // valid system or environment value the lookup returns 1000.
        removeInvalidConfigurationElement(SettingsConstants.BUILD_MAP_BATCH_SIZE_KEY, argsMap);
        removeInvalidConfigurationElement(SettingsConstants.SIGNATURE_SCAN_BUFFER_SIZE_FACTOR_KEY, argsMap);

        return new Settings(SettingsConstants.ARGS_SETTINGS_NAME, argsMap);
    }

    protected static Settings createSysSettings() {

        LOG.debug("creating system settings");
        // The cast exposes the live system properties object, so the removals below delete invalid
        // size keys from the JVM's own properties. The layer then gets a HashMap copy taken after
        // those removals.
        Map<String, String> propsMap = (Map<String, String>)(Map)System.getProperties();
        removeInvalidConfigurationElement(SettingsConstants.BUILD_MAP_BATCH_SIZE_KEY, propsMap);
        removeInvalidConfigurationElement(SettingsConstants.SIGNATURE_SCAN_BUFFER_SIZE_FACTOR_KEY, propsMap);

        return new Settings(SettingsConstants.SYS_SETTINGS_NAME, new HashMap<>(propsMap));
    }

    protected static Settings createEnvSettings() {

        LOG.debug("creating environment settings");
        // copied because the map returned by System.getenv() cannot be modified
        Map<String, String> envMap = new HashMap<>(System.getenv());
        removeInvalidConfigurationElement(SettingsConstants.BUILD_MAP_BATCH_SIZE_KEY, envMap);
        removeInvalidConfigurationElement(SettingsConstants.SIGNATURE_SCAN_BUFFER_SIZE_FACTOR_KEY, envMap);

        return new Settings(SettingsConstants.ENV_SETTINGS_NAME, envMap);
    }

    /**
     * Example: "500" is kept, while "0", "-3", "abc" and "3000000000" (too large for int) are
     * removed; an absent key is left alone.
     */
    private static void removeInvalidConfigurationElement(String configKey, Map<String, String> configMap) {
        String currentConfigurationValue = configMap.get(configKey);
        if (currentConfigurationValue != null && isNotPositiveInteger(currentConfigurationValue)) {
            configMap.remove(configKey);
        }
    }

    protected static Settings createDefaultSettings() {
        HashMap<String, String> defaults = new HashMap<>();
        // Because this layer always holds a non-null sl.workspace, the workspace lookup in
        // validateAndResolve never returns null.
        defaults.put("sl.workspace", ".");
        defaults.put("sl.recursive", "true");
        defaults.put("sl.filesincluded", "*.class,*.jar,*.war,*.ear");
        defaults.put("sl.filesexcluded", "");
        defaults.put("sl.featuresData.enableLineCoverage", "false");
        defaults.put("sl.featuresData.ignoreAutoGeneratedMethods", "true");
        defaults.put("sl.featuresData.reportOnConstructors", "true");
        defaults.put("sl.featuresData.reportOnGettersAndSetters", "true");
        defaults.put("sl.featuresData.ignoreMethodsWithoutLineNumbers", "true");
        defaults.put("sl.buildMapBatchSize", "1000");
        defaults.put("sl.scanSizeBufferFactor", "1000");

        return new Settings(SettingsConstants.DEFAULT_SETTINGS_NAME, defaults);
    }

    /**
     * Every check adds to validationResults instead of throwing, so one exception lists all
     * problems at once, and each failing check also logs its own warning. resolveToken runs first
     * and, when the token is valid, pushes the token layer to the top of the stack.
     */
    protected static AgentEnvironment validateAndResolve(AgentEnvironment env) {

        LOG.debug("validating the agent environment");
        List<SettingsValidationPartialResult> validationResults = new ArrayList<>();

        resolveToken(env, validationResults);
        validateWorkspacePath(env.getProperty("sl.workspace"), validationResults);

        // sl.labId and sl.buildName must already be set here, even though FtvAgent later overrides
        // them with lab and build-session data.
        if (!StringUtils.hasText(env.getProperty("sl.labId"))) {
            validationResults.add(prepareValidationResultMissingSettings("sl.labId"));
        }
        if (!StringUtils.hasText(env.getProperty("sl.buildName"))) {
            validationResults.add(prepareValidationResultMissingSettings("sl.buildName"));
        }
        if (!StringUtils.hasText(env.getProperty("sl.appName"))) {
            validationResults.add(prepareValidationResultMissingSettings("sl.appName"));
        }

        String includes = env.getProperty("sl.includes");
        if (!StringUtils.hasText(includes)) {
            validationResults.add(prepareValidationResultMissingSettings("sl.includes"));
        }
        // Only the exact strings * and .* are rejected, so a value such as com.* passes; a null
        // value gets only the MISSING entry.
        if (includes != null) {
            if (includes.equals("*") || includes.equals(".*"))
                validationResults.add(prepareValidationResultInvalidSettings("sl.includes", "sl.includes cannot be * nor .*"));
        }

        if (!validationResults.isEmpty()) {
            // Built from all collected results; premain logs the root-cause message when create
            // fails.
            throw new AgentEnvironmentSettingsException(prepareSettingsExceptionMessage(validationResults));
        }

        return env;
    }

    /**
     * Groups results by failure-type label, joins each group's entries in brackets and separates
     * the groups with "; ". Example: missing sl.labId and sl.appName plus a bad token give
     * "Mandatory properties NOT found: [sl.labId, sl.appName]; Invalid settings: [token not
     * provided, aborting]". Entries keep their list order, but the groups come in HashMap order,
     * not a fixed one.
     */
    @NotNull
    private static String prepareSettingsExceptionMessage(List<SettingsValidationPartialResult> validationResults) {
        return validationResults
                .stream()
                .collect(Collectors.groupingBy(
                        it -> validationResultTypeToString(it.getFailureType()),
                        Collectors.mapping(AgentEnvironment::getMessageByType, Collectors.joining(", ", "[", "]"))
                ))
                .entrySet()
                .stream()
                .map(entry -> entry.getKey() + entry.getValue())
                .collect(Collectors.joining("; "));
    }

    /**
     * MISSING and INVALID entries show just the property name, because the group label already
     * says what went wrong; OTHER entries keep their full message. The path of a missing workspace
     * therefore appears only in the logged warning.
     */
    private static String getMessageByType(SettingsValidationPartialResult result) {
        if (result.getFailureType() == SettingsValidationPartialResult.ValidationFailureType.INVALID ||
                result.getFailureType() == SettingsValidationPartialResult.ValidationFailureType.MISSING) {
            return result.getPropertyName();
        }

        return result.getMessage();
    }

    private static String validationResultTypeToString(SettingsValidationPartialResult.ValidationFailureType validationType) {
        switch (validationType) {
            case MISSING:
                return "Mandatory properties NOT found: ";
            case INVALID:
                return "Invalid values for settings: ";
            case OTHER:
            default:
                return "Invalid settings: ";
        }
    }

    protected static void validateWorkspacePath(String workspacePath, List<SettingsValidationPartialResult> validationResults) {
        if (!Files.exists(Paths.get(workspacePath))) {
            validationResults.add(prepareValidationResultInvalidSettings("sl.workspace", "workspace path not found 'sl.workspace': [" + workspacePath + "]"));
        }
    }

    /**
     * The token string comes from ArgumentFileReader.resolve, given the sl.token value and the
     * token file location. Only a token that TokenParser reports valid yields a layer, and that
     * layer goes first. Its sl.token, sl.server and sl.customerId therefore override all other
     * layers, and sl.token holds the string that was parsed.
     */
    protected static void resolveToken(AgentEnvironment env, List<SettingsValidationPartialResult> validationResults) {

        LOG.debug("applying token settings");
        String tokenFileLocation = new TokenFileResolveProcedure().execute();
        String tokenStr = ArgumentFileReader.resolve(env.getProperty("sl.token"), tokenFileLocation);
        TokenData tokenData = TokenParser.parseAndValidate(tokenStr);
        // An invalid token is recorded as OTHER, so its full message appears in the exception
        // text.
        if (!tokenData.isValid()) {
            final String message = "token not provided, aborting";
            LOG.warn(SlMarkers.ALWAYS_PRINT, "token not provided, aborting");
            validationResults.add(new SettingsValidationPartialResult("sl.token",
                    SettingsValidationPartialResult.ValidationFailureType.OTHER,
                    message));
        } else {
            HashMap<String, String> tokenSettingsMap = new HashMap<>();
            tokenSettingsMap.put("sl.token", tokenStr);
            tokenSettingsMap.put("sl.server", tokenData.getServer());
            tokenSettingsMap.put("sl.customerId", tokenData.getCustomerId());
            env.getAgentSettings().addFirst(new Settings(SettingsConstants.TOKEN_SETTINGS_NAME, tokenSettingsMap));
        }
    }

    private static SettingsValidationPartialResult prepareValidationResultMissingSettings(String propName) {
        String propNotFoundMsg = "agent env failure - mandatory property [" + propName + "] not found";
        LOG.warn(SlMarkers.ALWAYS_PRINT, propNotFoundMsg);
        return new SettingsValidationPartialResult(propName, SettingsValidationPartialResult.ValidationFailureType.MISSING, propNotFoundMsg);
    }

    private static SettingsValidationPartialResult prepareValidationResultInvalidSettings(String propName, String message) {
        LOG.warn(SlMarkers.ALWAYS_PRINT, message);
        return new SettingsValidationPartialResult(propName, SettingsValidationPartialResult.ValidationFailureType.INVALID, message);
    }

    /**
     * A NumberFormatException, including one for values outside the int range, counts as not
     * positive.
     */
    private static boolean isNotPositiveInteger(String strVal)
    {
        try {
            int size = Integer.parseInt(strVal);
            return size <= 0;
        }
        catch (NumberFormatException nfe)
        {
            return true;
        }
    }

}
