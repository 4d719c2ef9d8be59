/*
 * Hooks into Selenium remote-driver command execution to keep an in-browser agent tagged with the
 * current test and to let that agent flush before the browser goes away. execute first validates
 * the driver and command and ignores script commands. For quit or close, it asks the browser agent
 * to stop and then polls until the agent no longer reports itself started. For any other command,
 * it compares the color the wrapper reports with the controller's current test identifier. Only
 * when a session exists and the two differ does it dispatch a browser event carrying the test name
 * and execution id. Exceptions are caught and logged rather than passed back to the caller.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium.RemoteWebDriverWrapper;

import java.util.Map;

public class SeleniumWeavingHelper
{

    private static Logger LOG = LogFactory.getLogger(SeleniumWeavingHelper.class);

    private SeleniumWeavingHelper()
    {

    }

    /**
     * The checks run before the wrapper is built, so an invalid call or a script command never
     * touches the driver through the wrapper.
     */
    public static void execute(Object remoteWebDriver, String driverCommand,  Map<String, ?> parameters)
    {
        try
        {
            if(!isValidExecution(remoteWebDriver, driverCommand)) return;

            // The comparison ignores case, so any casing of executeScript gets neither flushing
            // nor coloring.
            if("executeScript".equalsIgnoreCase(driverCommand)){
                return;
            }

            RemoteWebDriverWrapper remoteWebDriverWrapper = new RemoteWebDriverWrapper(remoteWebDriver);

            // quit and close end the browser session, so the agent is flushed first and no
            // coloring is attempted for these commands.
            if("quit".equalsIgnoreCase(driverCommand) || "close".equalsIgnoreCase(driverCommand)) {;
                ensureFootprintsSentFromBrowser(remoteWebDriverWrapper);
                return;
            }

            // When the wrapper's color already equals the current test identifier, no scripts are
            // sent for this command.
            if(!shouldUpdateColor(remoteWebDriverWrapper)) return;
            updateColor(remoteWebDriverWrapper);
        } catch (Exception ex) {
            LOG.error("Failed while trying to inject color to Selenium. Error:", ex);
        }
    }

    /**
     * A null or false answer means there is nothing to flush, so neither the stop script nor the
     * wait is issued.
     */
    private static void ensureFootprintsSentFromBrowser(RemoteWebDriverWrapper remoteWebDriverWrapper)
    {
        Object isAgentStarted = remoteWebDriverWrapper.executeScript(Scripts.CHECK_IF_AGENT_STARTED);
        if(isAgentStarted == null || !((Boolean) isAgentStarted)) return;

        remoteWebDriverWrapper.executeScript(Scripts.STOP_AGENT);
        delayIfBrowserAgentIsActive(remoteWebDriverWrapper);
    }

    /**
     * Integer.getInteger returns null when the property is absent or not a number, and then 30 is
     * used. For example, with the property set to 5, the loop checks with i = 5, 4, 3, 2, 1 and
     * sleeps one second after each check that still finds the agent running. After about 5 seconds
     * it falls through to the warning. A value of zero or less skips the loop and logs the warning
     * at once.
     */
    private static void delayIfBrowserAgentIsActive(RemoteWebDriverWrapper remoteWebDriverWrapper)
    {
        Integer retries = Integer.getInteger("sl.featuresData.delayShutdownInSeconds");
        if(retries == null) {
            retries = 30;
        }
        for(int i=retries; i >0; i--){
            Object isAgentStarted = remoteWebDriverWrapper.executeScript(Scripts.CHECK_IF_AGENT_STARTED);
            boolean isRunning = (Boolean) isAgentStarted;
            if(!isRunning) {
                LOG.info("Browser agent was stopped.");
                return;
            }

            // The first placeholder is the configured total and the second is the countdown value
            // i.
            LOG.info("Browser agent is still active. Number of retries: {}. Remaining: {}", retries, i);
            ThreadUtils.sleepSecs(1);
        }
        LOG.warn("Browser agent was still active and all of the retries are done which means that probably some of the footprints were not sent.");
    }

    /**
     * The started check is repeated here because the event is only dispatched to an agent that
     * reports itself started.
     */
    private static void updateColor(RemoteWebDriverWrapper remoteWebDriverWrapper)
    {
        Object isAgentStarted = remoteWebDriverWrapper.executeScript(Scripts.CHECK_IF_AGENT_STARTED);
        if(isAgentStarted == null || Boolean.FALSE.equals(isAgentStarted)) {
            LOG.info("Browser agent hasn't started - color will NOT be changed. ");
            return;
        }

        TestId testId = TestId.parseToTestId(AgentManager.getTestExecutionController().getCurrentTestIdentifier());
        // When the parsed test name is empty, no script is sent and nothing is logged.
        if (testId.getTestName().isEmpty()) return;

        String colorWithOtelScript = Scripts.propagateContextInBrowserAgent(testId.getExecutionId(), testId.getTestName());
        LOG.info("Otel color has been updated with testName '{}' and executionId '{}'", testId.getTestName(), testId.getExecutionId());

        remoteWebDriverWrapper.executeScript(colorWithOtelScript);
    }

    /**
     * Returns true only when a session id exists and the wrapper's color differs from the current
     * test identifier, by reference or by equals.
     */
    private static boolean shouldUpdateColor(RemoteWebDriverWrapper remoteWebDriverWrapper)
    {
        Object sessionId = remoteWebDriverWrapper.getSessionId();

        // If sessionId is null, it indicates that the driver has been closed.
        // In that case, we don't want to change the color of a browser session that no longer exists.
        if(sessionId == null){
            LOG.info("No need to update the color since 'sessionId' is null");
            return false;
        }

        String currentColor = remoteWebDriverWrapper.getCurrentColor();

        // the currentTestIdentifier is immutable so it's possible to compare them by reference
        // noinspection StringEquality
        boolean areColorsEqual = currentColor == AgentManager.getTestExecutionController().getCurrentTestIdentifier()
                || (currentColor != null && currentColor.equals(AgentManager.getTestExecutionController().getCurrentTestIdentifier()));

        if(areColorsEqual) {
            LOG.debug("No need to update the color since the color in the browser is equal to the one in the agent. Current sessionId: '{}', currentColor: '{}'", sessionId,  currentColor);
            return false;
        }

        return true;
    }

    /**
     * The command is trimmed, so a whitespace-only command is rejected like an empty one.
     */
    private static boolean isValidExecution(Object remoteWebDriver, String driverCommand)
    {
        if(remoteWebDriver == null){
            LOG.info("Skipping Velradex integration as 'remoteWebDriver' is null");
            return false;
        }

        if(driverCommand == null || "".equals(driverCommand.trim())){
            LOG.info("Skipping Velradex integration as 'driverCommand' is null or empty string. driverCommand: '{}'", driverCommand);
            return false;
        }

        return true;
    }


    /**
     * The check script walks the window object down to the first instance's _isStarted flag, and
     * the && chain yields the first missing link instead of throwing.
     */
    private static class Scripts {
        private static final String CHECK_IF_AGENT_STARTED = "return window && window[\"$VelradexAgent\"] && window[\"$VelradexAgent\"].instances && window[\"$VelradexAgent\"].instances[0] && window[\"$VelradexAgent\"].instances[0]._isStarted";
        private static final String STOP_AGENT = "try{window[\"$VelradexAgent\"].stop();}catch(err){console.error('[Velradex] Failed stopping agent. Error:', err);}";

        /**
         * Both values pass through escapeJs because they are spliced inside double quotes.
         * Browser-side errors are caught and reported to the console, not to Java.
         */
        private static String propagateContextInBrowserAgent(String executionId, String testName) {
            return "try{window.dispatchEvent(new CustomEvent(\"set:baggage\", {detail:{\"x-sl-test-name\": \"" + escapeJs(testName) + "\", \"x-sl-test-session-id\": \"" + escapeJs(executionId) + "\"}}));}" +
                    "catch (e){console.error('[Velradex] Failed to color with OTEL. Error:', e);}";
        }

        // Escapes a value so it can be embedded in a double-quoted JavaScript string literal
        private static String escapeJs(String value) {
            if (value == null) {
                return null;
            }
            // Backslashes are doubled first so the backslashes added later are not doubled again.
            // For example, a"b becomes a\"b. Escaping the quote first would give a\\"b, which ends
            // the string literal early.
            return value.replace("\\", "\\\\")
                    .replace("\"", "\\\"")
                    .replace("\r", "\\r")
                    .replace("\n", "\\n")
                    .replace("\u2028", "\\u2028")
                    .replace("\u2029", "\\u2029");
        }
    }
}
