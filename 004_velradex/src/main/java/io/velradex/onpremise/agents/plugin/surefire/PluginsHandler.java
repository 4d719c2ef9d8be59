/*
 * Finds the surefire, failsafe and jacoco plugins of a Maven project, then edits the project's
 * argLine and velradexArgLine properties so the forked test JVMs receive the agent arguments.
 * Discovery scans build plugins first and plugin management second, and fills one
 * PluginCfgValidator per test plugin; the later steps read those validators' configurations.
 * updateProperties sends a notification, rewrites argLine from the value captured at that moment
 * and then publishes the agent arguments. setMissingArgLinesForDisabledIntegration instead only
 * creates empty properties so that placeholders still resolve. ArgLineNormalizer tokenizes an
 * existing argLine and strips earlier VelraDex arguments before new ones are prepended.
 */
package io.velradex.onpremise.agents.plugin.surefire;

import static io.velradex.onpremise.agents.plugin.surefire.PluginConfiguration.ARG_LINE;
import static io.velradex.onpremise.agents.plugin.surefire.PluginConfiguration.SUREFIRE_ARTIFACT_ID;

import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.plugin.LogUtil;
import io.velradex.onpremise.agents.plugin.jacoco.JacocoPluginConfiguration;
import io.velradex.onpremise.agents.plugin.jacoco.JacocoPluginHandler;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.UtilityClass;

import org.apache.maven.model.Plugin;
import org.apache.maven.project.MavenProject;
import org.slf4j.Logger;

public class PluginsHandler {

    /**
     * Substrings matched inside -javaagent: arguments to recognise VelraDex test listener jars
     * left over in an existing argLine.
     */
    public static final String SL_TEST_LISTENER = "sl-test-listener";
    public static final String JAVA_TEST_LISTENER = "java-test-listener";
    public static final String DEV_SL_TEST_LISTENER = "java-agent-bootstrapper-1.0.0-SNAPSHOT";
    /**
     * Name of the Maven property that receives the agent arguments; plugin argLines refer to it as
     * {velradexArgLine}.
     */
    public static final String VELRADEX_ARG_LINE = "velradexArgLine";
    public static final String VELRADEX_DISABLED = SLProperties.toJvmAgr("sl.enabled", "false");

    @Setter
    private MavenProject project;
    @Setter
    private Logger logger;

    /**
     * Guards detectConfigurations so that discovery runs once per handler.
     */
    private boolean pluginsDiscovered;

    /**
     * Parsed from a jacoco-maven-plugin entry during discovery and passed to both validators. It
     * stays null when no such plugin is found.
     */
    private JacocoPluginConfiguration jacocoPluginConfiguration;
    @Getter
    private PluginCfgValidator surefireValidator;
    @Getter
    private PluginCfgValidator failsafeValidator;
    /**
     * Taken from the project once, at construction. setMissingArgLinesForDisabledIntegration and
     * updateProperties write through it.
     */
    @Getter
    private Properties projectProperties;
    /**
     * The argLine property value seen at the start of handleArgLineProperty, before that method
     * may replace it with an empty string.
     */
    private String initialArgLinePropertyValue;

    public PluginsHandler(MavenProject project, Logger logger) {
    	setProject(project);
    	setLogger(logger);
        project.getPlugin("");
        surefireValidator = PluginCfgValidator.createSurefireCfgValidator();
        failsafeValidator = PluginCfgValidator.createFailsafeCfgValidator();
        pluginsDiscovered = false;
        projectProperties = project.getProperties();
    }

    /**
     * Plugin management is consulted only when one of the two test plugins is still missing.
     * Because lookForPlugins skips any plugin that was already found, a declaration in build
     * plugins takes precedence.
     */
    public void detectConfigurations() {
        if (pluginsDiscovered) {
            return;
        }
        lookForPlugins(project.getBuildPlugins());
        if (!bothPluginsFound() && project.getPluginManagement() != null) {
            lookForPlugins(project.getPluginManagement().getPlugins());
        }
        pluginsDiscovered = true;
        logger.info("Done discovery of surefire and failsafe plugins: surefire {}, failsafe {}", buildFoundString(isSurefireExists()), buildFoundString(isFailsafeExists()));
    }

    /**
     * If VelraDex disabled next properties must contain empty string
     * if their initial state is not configured
     * - velradexArgLine
     * - argLine
     */
    public void setMissingArgLinesForDisabledIntegration() {

        detectConfigurations();
        // Existing values, including empty ones, are left alone; only an absent property is
        // created.
        if (projectProperties.getProperty(VELRADEX_ARG_LINE) == null) {
            logger.info("Setting empty property '{}'='' because VelraDex integration is disabled", VELRADEX_ARG_LINE);
            projectProperties.setProperty(VELRADEX_ARG_LINE, "");
        }

        // argLine is created only when a configured surefire or failsafe argLine refers to
        // {argLine}, so a project that never references it gets no new property.
        if (projectProperties.getProperty(ARG_LINE) == null && configuredArgLineReferencesArgLineProperty()) {
            logger.info("Setting empty property '{}'='' because VelraDex integration is disabled", ARG_LINE);
            projectProperties.setProperty(ARG_LINE, "");
        }
    }

    /**
     * token is used only for the settings log. velradexArgLine receives slArgument whether or not
     * withVelradex is set. Discovery is not triggered here, so the validators reflect only what an
     * earlier detectConfigurations call found.
     */
    public void updateProperties(String slArgument, String token, boolean withVelradex) {
        logger.info("Updating the properties: '{}', '{}'", LogUtil.maskToken(slArgument), withVelradex);
        notifyConfiguration();
        handleArgLineProperty(slArgument, withVelradex);
        // Set after argLine handling so the {velradexArgLine} placeholder resolves to the current
        // agent arguments.
        projectProperties.setProperty(VELRADEX_ARG_LINE, slArgument);
        PluginCfgLogger.logPluginSettings(logger, project.getProperties(), surefireValidator.getConfiguration(), failsafeValidator.getConfiguration(), token, withVelradex);
    }

    public boolean isSurefireExists() {
        return surefireValidator.isPluginExists();
    }

    public boolean isFailsafeExists() {
        return failsafeValidator.isPluginExists();
    }

    public boolean isValidConfiguration() {
        return surefireValidator.isValidConfiguration() && failsafeValidator.isValidConfiguration();
    }

    public void notifyConfiguration() {
        // The message takes the form "module:<name>, <surefire config>, <failsafe config>". Each
        // config, with its validation result, appears only for a plugin that was found.
        StringBuilder notifMessageBuilder = new StringBuilder();
        notifMessageBuilder.append("module:").append(project.getName()).append(", ");
        boolean surefireNotified = logAndNotifyPluginConfiguration(surefireValidator, notifMessageBuilder, false);
        // Passing surefireNotified inserts the comma separator only when a surefire entry was
        // written before.
        boolean failsafeNotified = logAndNotifyPluginConfiguration(failsafeValidator, notifMessageBuilder, surefireNotified);
        // Pom-packaged modules never get the warning. When they have neither plugin, they send an
        // info message that holds only the module prefix.
        if (!"pom".equals(project.getPackaging()) && !surefireNotified && !failsafeNotified) {
            BuildLifeCycle.notifyWarning("neither surefire or failsafe plugin is set, VelraDex Test Listener will not run.");
            logger.warn("neither surefire or failsafe plugin is set, VelraDex Test Listener will not run.");
        } else {
            BuildLifeCycle.notifyInfo(notifMessageBuilder.toString());
        }
    }

    String getSurefireArgLine() {
        return surefireValidator.getConfiguration().getArgLine();
    }

    String getFailsafeArgLine() {
        return failsafeValidator.getConfiguration().getArgLine();
    }

    /**
     * Within one list the last matching surefire or failsafe entry wins, but an entry is ignored
     * if its validator already holds a plugin from an earlier pass. A jacoco entry found in either
     * pass replaces the parsed jacoco configuration.
     */
    private void lookForPlugins(List<Plugin> plugins) {
        Plugin surefirePlugin = null, failsafePlugin = null, jacocoPlugin = null;
        for (Plugin plugin : plugins) {
            if (SUREFIRE_ARTIFACT_ID.equals(plugin.getArtifactId()) && !surefireValidator.isPluginExists()) {
                surefirePlugin = plugin;
            }
            if (PluginConfiguration.FAILSAFE_ARTIFACT_ID.equals(plugin.getArtifactId()) && !failsafeValidator.isPluginExists()) {
                failsafePlugin = plugin;
            }
            if ("jacoco-maven-plugin".equals(plugin.getArtifactId())) {
                jacocoPlugin = plugin;
            }
        }
        
        // Jacoco is parsed before the validators are filled, so that they receive the
        // configuration from this pass.
        if (jacocoPlugin != null) {
        	jacocoPluginConfiguration = JacocoPluginHandler.parse(jacocoPlugin);
        }

        if (surefirePlugin != null) {
            surefireValidator.fillAndValidateConfiguration(surefirePlugin, jacocoPluginConfiguration);
        }
        if (failsafePlugin != null) {
            failsafeValidator.fillAndValidateConfiguration(failsafePlugin, jacocoPluginConfiguration);
        }
    }

    private boolean bothPluginsFound() {
        return isSurefireExists() && isFailsafeExists();
    }


    /**
     * Returns whether an entry was appended, and nextEntry adds the separator in front of it. A
     * plugin that was not found is neither logged nor appended.
     */
    private boolean logAndNotifyPluginConfiguration(PluginCfgValidator validator, StringBuilder builder, boolean nextEntry) {
        if (!validator.isPluginExists()) {
            return false;
        }
        PluginCfgLogger.logValidationResults(logger, validator.getConfiguration().getArtifactId(), validator.getValidationResult());

        if (nextEntry) {
            builder.append(", ");
        }
        builder.append(validator.getConfiguration().toString());
        String validationResult = validator.getValidationResult().asString();
        // A null validation result adds nothing after the configuration.
        if (validationResult != null) {
            builder.append(", validation result: ").append(validationResult);
        }
        return true;
    }

    private void handleArgLineProperty(String slArgument, boolean onSuccess) {
        // Reads the project's properties again instead of the field, shadowing it within this
        // method.
        Properties projectProperties = project.getProperties();
        // Captured before setArgLineToEmptyIfNotInitialized runs, because that method reads this
        // field to detect the unset case and may then set the property to an empty string.
        initialArgLinePropertyValue = projectProperties.getProperty(ARG_LINE);

        setArgLineToEmptyIfNotInitialized(projectProperties);
        // On failure an existing non-empty argLine is still rewritten, which also strips earlier
        // VelraDex arguments from it.
        if (onSuccess || StringUtils.isNotEmpty(initialArgLinePropertyValue)) {
            String newArgLineProperty = resolveNewArgLineProperty(initialArgLinePropertyValue, slArgument);
            // A null result means neither plugin needs an argLine change, so the property keeps
            // its current value.
            if (newArgLineProperty != null) {
                logger.info("argLine property set to {}", LogUtil.maskToken(newArgLineProperty));
                projectProperties.setProperty(ARG_LINE, newArgLineProperty);
            }
        }
    }

    private boolean configuredArgLineReferencesArgLineProperty() {
        return (surefireValidator.getConfiguration().hasArgLinePlaceholder()) || (failsafeValidator.getConfiguration().hasArgLinePlaceholder());
    }


    private void setArgLineToEmptyIfNotInitialized(Properties projectProperties) {
        PluginConfiguration surefireValidatorConfiguration = surefireValidator.getConfiguration();
        PluginConfiguration failsafeValidatorConfiguration = failsafeValidator.getConfiguration();

        // Only an absent property is set, and only when a plugin argLine refers to {argLine}, so
        // that the placeholder has a value to resolve to.
        if (initialArgLinePropertyValue == null && ((surefireValidatorConfiguration.hasArgLinePlaceholder() || failsafeValidatorConfiguration.hasArgLinePlaceholder()))) {
            projectProperties.setProperty(ARG_LINE, "");
        }
    }

    private String resolveNewArgLineProperty(String origArgLine, String slArgument) {
        logger.info("Original <argLine> is: {} and slArgument {}", LogUtil.maskToken(origArgLine), LogUtil.maskToken(slArgument));

        // Each validator decides relevance. When neither reports it, null tells the caller to
        // leave argLine untouched.
        if (!surefireValidator.isArgLinePropertyRelevant() && !failsafeValidator.isArgLinePropertyRelevant()) {
            if (StringUtils.isNotEmpty(origArgLine)) {
            }
            logger.info("No <argLine> modifications will be done");
            return null;
        }
        String modifiedArgLine;
        // An empty original is replaced by slArgument alone. A non-empty one is cleaned and
        // appended after it.
        if (StringUtils.isNotEmpty(origArgLine)) {
            logger.info("The '{}' property is already set to:'{}'", ARG_LINE, LogUtil.maskToken(origArgLine));
            modifiedArgLine = buildArgLine(origArgLine, slArgument);
        } else {
            logger.info("The modified <argLine>: '{}'", LogUtil.maskToken(slArgument));
            modifiedArgLine = slArgument;
        }
        return modifiedArgLine;
    }


    /**
     * VelraDex arguments come first, then the cleaned original, e.g. "-javaagent:x.jar" with
     * "-Xmx1g -Dsl.a=1" gives "-javaagent:x.jar -Xmx1g".
     */
    private String buildArgLine(String origArgLine, String slArgument) {
        //eliminate previous velradex leftovers
        String unduplicatedArgline = ArgLineNormalizer.removeArgLineDuplication(origArgLine);
        // Checked on the cleaned value, so the listener agents removed above do not trigger the
        // warning.
        warnForOtherJavaAgents(unduplicatedArgline);
        StringBuilder newArgLine = new StringBuilder(slArgument);

        // Skipping an empty cleaned value avoids a trailing space after slArgument.
        if (!StringUtils.isNullOrEmpty(unduplicatedArgline)) {
            newArgLine.append(" ");
            newArgLine.append(unduplicatedArgline);
        }
        return newArgLine.toString();
    }

    private void warnForOtherJavaAgents(String argLineVariable) {
        // Listener agents have already been removed by this point, so a remaining " -javaagent:"
        // entry is one not recognised as VelraDex's.
        if (argLineVariable != null && argLineVariable.contains(" -javaagent:")) {
            PluginCfgLogger.logImportantInfo(logger, "Warning",
                    "Another java agent is running with VelraDex.",
                    "This may interfere with the test-listener agent and cause the low code coverage.");
        }
    }

    private String buildFoundString(boolean isFound) {
        return isFound ? "found" : "not found";
    }

    @UtilityClass
    static final class ArgLineNormalizer {

        /**
         * States of the tokenizer in toArgsArray; whitespace inside quotes does not end a token.
         */
        static int IGNORE_WHITE_SPACES = 0;
        static int IN_QUOTES = 1;
        static int AFTER_QUOTES = 2;
        static int IN_SEQUENCE = 3;
        static int ESCAPED = 4;

        /**
         * Example: "-Xmx1g -Dsl.a=1 -javaagent:/a/sl-test-listener.jar" gives "-Xmx1g". The input
         * must not be null; buildArgLine passes only non-empty values.
         */
        public static String removeArgLineDuplication(String oldArgLine) {
            List<String> args = toArgsArray(oldArgLine);
            return deleteVelraDexLeftovers(args);
        }

        private static String deleteVelraDexLeftovers(List<String> args) {
            // Removes through the iterator so that the list can shrink while it is being walked.
            for (Iterator<String> iterator = args.iterator(); iterator.hasNext(); ) {
                String argument = iterator.next();
                if (isVelraDexProperty(argument) || isVelraDexTestListener(argument)) {
                    iterator.remove();
                }
            }
            String ret = StringUtils.join(args, ' ');
            return ret;
        }

        /**
         * Trace for -Da="x y" -Xmx1g: '-' starts a sequence, and the first quote enters IN_QUOTES
         * so the space stays in the token. The closing quote moves to AFTER_QUOTES, and the next
         * space closes -Da="x y". -Xmx1g is added at the end. Quote characters stay in the tokens,
         * and either kind of quote closes an open quote.
         */
        private static List<String> toArgsArray(String argsAsString) {
            List<String> args = new ArrayList<String>();
            int state = IGNORE_WHITE_SPACES;
            StringBuilder currentArg = new StringBuilder();
            for (char c : argsAsString.toCharArray()) {
                if (state == IGNORE_WHITE_SPACES) {
                    if (!Character.isWhitespace(c)) {
                        currentArg.append(c);
                        if (isQuote(c)) {
                            state = IN_QUOTES;
                        } else {
                            state = IN_SEQUENCE;
                        }
                    }
                } else if (state == IN_QUOTES) {
                    currentArg.append(c);
                    if (isQuote(c)) {
                        state = AFTER_QUOTES;
                    }
                } else if (state == AFTER_QUOTES) {
                    if (!Character.isWhitespace(c)) {
                        currentArg.append(c);
                        if (isQuote(c)) {
                            state = IN_QUOTES;
                        } else {
                            state = IN_SEQUENCE;
                        }
                    } else {
                        args.add(currentArg.toString());
                        currentArg.setLength(0); // reset currentArg
                        state = IGNORE_WHITE_SPACES;
                    }
                } else if (state == IN_SEQUENCE) {
                    if (!Character.isWhitespace(c)) {
                        currentArg.append(c);
                        if (isQuote(c)) {
                            state = IN_QUOTES;
                        }
                    } else {
                        args.add(currentArg.toString());
                        currentArg.setLength(0);
                        state = IGNORE_WHITE_SPACES;
                    }
                }
            }
            // The final token is always added, so empty input or trailing whitespace yields an
            // empty last element.
            args.add(currentArg.toString());
            return args;
        }

        private static boolean isQuote(char ch) {
            return (ch == '"') || (ch == '\'');
        }

        private static boolean isVelraDexProperty(String argument) {
            // Any system property whose name starts with sl. counts as a leftover.
            return argument.startsWith("-Dsl.");
        }

        private static boolean isVelraDexTestListener(String argument) {
            // Only -javaagent: tokens whose path contains one of the three listener names are
            // removed; other agents are kept.
            return argument.startsWith("-javaagent:") && isValidTestListenerName(argument);
        }

        private static boolean isValidTestListenerName(String testListenerName) {
            return testListenerName != null && (testListenerName.contains(SL_TEST_LISTENER) || testListenerName.contains(JAVA_TEST_LISTENER)
                    || testListenerName.contains(DEV_SL_TEST_LISTENER)
            );
        }
    }
}
