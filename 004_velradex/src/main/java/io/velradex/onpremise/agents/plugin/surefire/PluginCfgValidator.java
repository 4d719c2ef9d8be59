/*
 * Checks a surefire or failsafe plugin definition from the Maven model and records problems that
 * would stop the test listener from being attached. A factory picks the plugin name and whether a
 * minimum version is enforced. fillAndValidateConfiguration then copies identity fields,
 * optionally checks the version, and parses the rest through PluginCfgParser into the held
 * PluginConfiguration. It finishes by running the rule checks. Each finding lands as an error or
 * warning in one ValidationResult, which callers read afterwards through isValidConfiguration or
 * getValidationResult.
 */
package io.velradex.onpremise.agents.plugin.surefire;

import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.plugin.jacoco.JacocoPluginConfiguration;

import lombok.Getter;
import lombok.Setter;

import org.apache.maven.artifact.versioning.ComparableVersion;
import org.apache.maven.model.Plugin;

public class PluginCfgValidator {

    public static final String SUREFIRE_OR_FAILSAFE_NOT_FOUND = "neither surefire or failsafe plugin is set, VelraDex Test Listener will not run.";

    /**
     * Lowest accepted surefire version, compared with Maven's ComparableVersion rather than as a
     * plain string.
     */
    public static final String MIN_SUREFIRE_VERSION   = "2.9";
    public static final String USE_VERSIONS           = "please use the version '" + MIN_SUREFIRE_VERSION + "' or later.";
    public static final String UNDEFINED_VERSION      = "maven-surefire-plugin version is undefined; " + USE_VERSIONS;
    public static final String UNSUPPORTED_MIN_VERSION_FMT = "maven-surefire-plugin version '%s' is not supported; " + USE_VERSIONS;

    public static final String WIKI_LINK_SUREFIRE_INTEGRATION = "https://docs.vendor.example/knowledgebase/setup-and-configuration/troubleshooting-faq/java/surefire-integration-setup";
    public static final String INVALID_ARG_LINE = "Incorrect 'argLine' value - the Velradex test-listener cannot be defined: " +
        "@{argLine} or @{velradexArgLine} should be added " + WIKI_LINK_SUREFIRE_INTEGRATION;
    public static final String ARG_LINE_PLACEHOLDER_WITH_$ = "Inaccurate 'argLine' value - the Velradex additions may be ignored; ${argLine} should be replaced by @{argLine} " +
        "or @{velradexArgLine} should be added " +  WIKI_LINK_SUREFIRE_INTEGRATION;
    public static final String SL_ARG_LINE_PLACEHOLDER_WITH_$ = "Inaccurate 'velradexArgLine' value - the Velradex additions may be ignored; configuration ${velradexArgLine} should be replaced by " +
        " @{velradexArgLine} " +  WIKI_LINK_SUREFIRE_INTEGRATION;
    public static final String INVALID_FORK_MODE_NEVER = "Unsupported 'forkMode' value 'never'";
    public static final String INVALID_FORK_MODE_PERTHREAD = "Unsupported 'forkMode' value 'perthread', it cannot be used in combination with 'threadCount=0'";
    public static final String INVALID_FORK_COUNT = "Unsupported 'forkCount' value '0'";
    public static final String REUSE_FORKS_FALSE = "The parameter 'reuseForks=false' may affect the performance";
    public static final String PARALLEL_EXISTS = "The parameter 'parallel' may affects the coloring ";

    @Getter
    private final PluginConfiguration configuration;
    /**
     * Accumulates every warning and error over the validator's life. Nothing in this class clears
     * it, so repeated fill calls add to the same result.
     */
    @Getter
    private ValidationResult validationResult = new ValidationResult();
    @Getter
    @Setter
    private boolean pluginExists = false;
    /**
     * True only from the surefire factory; failsafe skips the minimum version check entirely.
     */
    private boolean validateVersion;

    public static PluginCfgValidator createSurefireCfgValidator() {
        return new PluginCfgValidator(new PluginConfiguration("maven-surefire-plugin"), true);
    }

    public static PluginCfgValidator createFailsafeCfgValidator() {
        return new PluginCfgValidator(new PluginConfiguration("maven-failsafe-plugin"), false);
    }

    PluginCfgValidator(PluginConfiguration configuration, boolean validateVersion) {
        this.configuration = configuration;
        this.validateVersion = validateVersion;
    }

    /**
     * Call this before reading the result. It marks the plugin as present even when later steps
     * return early.
     */
    public void fillAndValidateConfiguration(Plugin plugin, JacocoPluginConfiguration jacocoPluginConfiguration) {
        configuration.setArtifactId(plugin.getArtifactId());
        configuration.setVersion(plugin.getVersion());
        setPluginExists(true);

        if (validateVersion) {
            // A missing or too-old surefire version has already added a warning. Parsing and rule
            // checks are then skipped, and the configuration keeps only artifactId and version.
            if (!isSupportedVersion()) return;
        }

        try {
            PluginCfgParser.parse(plugin, configuration);
        }
        catch (Exception e) {
            // A parse failure does not abort: it becomes a warning, and validate still runs on
            // whatever the configuration holds.
            validationResult.addWarning("Partial configuration was collected, error:" + e);
        }
        validate();
    }

    /**
     * Checks if the plugin argLine value is relevant only when plugin exists, and is meant to run.  otherwise it has no relevancy.
     */
    public boolean isArgLinePropertyRelevant() {
        // Short-circuits in order, so an absent or skipped plugin never consults the
        // configuration's own argLine relevance.
        return isPluginExists()             // validate only when plugin exists AND
            && shouldExecutePlugin()        // validate only if skip is false
            && configuration.isArgLinePropertyRelevant();
    }

    /**
     * Checks if skip is defined and true - that means that the plugin was defined but meant to be skipped, therefor has no relevancy
     */
    private boolean shouldExecutePlugin() {
        // An unset skip counts as running; only an explicit true excludes the plugin.
        return configuration.getSkip() == null || !configuration.getSkip();
    }

    public boolean isValidConfiguration() {
        return validationResult.isValid();
    }

    boolean isSupportedVersion() {
        // Failsafe validators report every version as supported without touching the result.
        if (!validateVersion) return true;

        if (configuration.getVersion() == null) {
            validationResult.addWarning(UNDEFINED_VERSION);
            return false;
        }

        // Items compare numerically, so "2.22.2" passes against "2.9" because 22 > 9. "2.8.1"
        // falls below it and adds the formatted warning naming 2.8.1.
        ComparableVersion current = new ComparableVersion(configuration.getVersion());
        boolean supportedVersion = (
            current.compareTo(new ComparableVersion(MIN_SUREFIRE_VERSION)) >= 0);

        if (!supportedVersion) {
            validationResult.addWarning(String.format(UNSUPPORTED_MIN_VERSION_FMT, configuration.getVersion()));
        }

        return supportedVersion;
    }

    boolean validate() {
        // All five checks run whatever earlier checks found, so one pass reports every problem.
        // The return reflects the combined result, including any version or parse warnings added
        // before.
        validateArgLine();
        validateForkCount();
        validateForkMode();
        validateParallel();
        validateReuseForks();
        return validationResult.isValid();
    }

    private void validateArgLine() {
        if (!configuration.hasArgLine()) return;

        boolean isArgLineDefined = configuration.hasArgLinePlaceholder();
        boolean isVelradexArgLineDefined = configuration.hasVelradexPlaceholder();

        // With neither placeholder present, the argLine is rejected as an error and the @-versus-$
        // form checks are skipped.
        if (!isArgLineDefined && !isVelradexArgLineDefined) {
            validationResult.addError(INVALID_ARG_LINE);
            return;
        }

        // When both placeholders are present only the velradexArgLine form is checked.
        if (!isVelradexArgLineDefined) {
            validateArgLinePlaceholder();
        } else {
            validateVelradexArgLinePlaceholder();
        }
    }

    private void validateArgLinePlaceholder() {
        // A placeholder not written in the @{...} form yields only a warning, not an error.
        if (!configuration.isArgLinePlaceholderWithAtSymbol()) {
            validationResult.addWarning(ARG_LINE_PLACEHOLDER_WITH_$);
        }
    }

    private void validateVelradexArgLinePlaceholder() {
        if (!configuration.isVelradexPlaceholderWithAtSymbol()) {
            validationResult.addWarning(SL_ARG_LINE_PLACEHOLDER_WITH_$);
        }
    }

    protected void validateForkMode() {
        String forkMode = configuration.getForkMode();

        if (forkMode == null) {
            return;
        }

        // Matching uses equals on the enum constant names, so the comparison is exact and
        // case-sensitive.
        if (PluginConfiguration.InvalidForkmode.never.name().equals(forkMode))
            validationResult.addError(INVALID_FORK_MODE_NEVER);

        // perthread is only an error when threadCount is explicitly 0. An unset threadCount passes
        // because isValueOfZero treats null as non-zero.
        if (PluginConfiguration.InvalidForkmode.perthread.name().equals(forkMode) && isValueOfZero(configuration.getThreadCount()))
            validationResult.addError(INVALID_FORK_MODE_PERTHREAD);
    }

    protected void validateForkCount() {
        // Only an explicit forkCount of 0 is rejected; null or any other number passes.
        if (isValueOfZero(configuration.getForkCount()))
            validationResult.addError(INVALID_FORK_COUNT);
    }

    protected void validateReuseForks() {
        // Null means reuseForks was not configured, so only an explicit false warns.
        if (configuration.getReuseForks() != null && !configuration.getReuseForks()) {
            validationResult.addWarning(REUSE_FORKS_FALSE);
        }
    }

    protected void validateParallel() {
        // Any non-empty parallel value warns, whatever mode it names.
        if (StringUtils.isNotEmpty(configuration.getParallel())) {
            validationResult.addWarning(PARALLEL_EXISTS);
        }
    }

    private boolean isValueOfZero(Integer value) {
        // The null check comes first so the unboxing in value == 0 cannot throw.
        return value != null && value == 0;
    }
}
