/*
 * Hooks Selenium remote-driver command execution to keep a browser-side agent in step with the
 * current test. For ordinary commands it pushes the current test identifier into the page through
 * injected JavaScript, but only when it differs from the identifier last recorded on the driver
 * wrapper. On quit or close it instead asks the browser agent to stop and polls until the agent
 * reports inactive. A null driver, a blank command and executeScript commands are skipped, and
 * exceptions are logged instead of propagated.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ThreadUtils;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium.RemoteWebDriverWrapper;
import io.velradex.onpremise.agents.testlistener.rest.api.VelraDex;

import java.util.Map;

/**
 * Provides business logic related to Selenium events.
 *
 */
public class SeleniumWeavingHelper {

    private static Logger LOG = LogFactory.getLogger(SeleniumWeavingHelper.class);

    private SeleniumWeavingHelper() {
    }

    public static void execute(Object remoteWebDriver, String driverCommand, Map<String, ?> parameters) {
        try {
            if (!isValidExecution(remoteWebDriver, driverCommand)) return;
            // executeScript commands return before any wrapper is created, so scripts run through
            // the driver never trigger a color update.
            if ("executeScript".equalsIgnoreCase(driverCommand)) return;
            RemoteWebDriverWrapper remoteWebDriverWrapper = new RemoteWebDriverWrapper(remoteWebDriver);
            // Quit and close are matched case-insensitively and only drain the browser agent; no
            // color is injected for them.
            if ("quit".equalsIgnoreCase(driverCommand) || "close".equalsIgnoreCase(driverCommand)) {
                ensureFootprintsSentFromBrowser(remoteWebDriverWrapper);
                return;
            }
            if (!shouldUpdateColor(remoteWebDriverWrapper)) return;
            updateColor(remoteWebDriverWrapper);
        }  catch (Exception e) {
            LOG.error("Failed while trying to inject color to Selenium. Error:", e);
        }
    }

    private static void ensureFootprintsSentFromBrowser(RemoteWebDriverWrapper remoteWebDriverWrapper) {
        // A null or false answer means no agent is running in the page, so there is nothing to
        // stop or wait for.
        Object isAgentStarted = remoteWebDriverWrapper.executeScript(SCRIPTS.CHECK_IF_AGENT_STARTED);
        if(isAgentStarted == null || (boolean) isAgentStarted == false) {
            return;
        }

        remoteWebDriverWrapper.executeScript(SCRIPTS.STOP_AGENT);
        delayIfBrowserAgentIsActive(remoteWebDriverWrapper);
    }

    private static void delayIfBrowserAgentIsActive(RemoteWebDriverWrapper remoteWebDriverWrapper) {
        // The retry count comes from a system property and defaults to 30; each attempt sleeps one
        // second, so the wait lasts about that many seconds. With 30, the log shows Remaining 30,
        // then 29, and so on.
        Integer retries = Integer.getInteger("sl.featuresData.delayShutdownInSeconds");
        if (retries == null) retries = 30;
        for (int i = retries; i > 0; i--) {
            Object isAgentStarted = remoteWebDriverWrapper.executeScript(SCRIPTS.CHECK_IF_AGENT_STARTED);
            if ((boolean) isAgentStarted == false) {
                LOG.info("Browser agent was stopped.");
                return;
            }

            LOG.info("Browser agent is still active. Number of retries: {}. Remaining: {}", retries, i);
            ThreadUtils.sleepSecs(1);
        }

        // Reached only when every check still reported the agent as started.
        LOG.warn("Browser agent was still active and all of the retries are done which means that probably some of the footprints were not sent.");
    }

    private static void updateColor(RemoteWebDriverWrapper remoteWebDriverWrapper) {
        Object isAgentStarted = remoteWebDriverWrapper.executeScript(SCRIPTS.CHECK_IF_AGENT_STARTED);
        if(isAgentStarted == null || (boolean) isAgentStarted == false) {
            LOG.info("Browser agent hasn't started - color will NOT be changed. ");
            return;
        }

        Object sessionId = remoteWebDriverWrapper.getSessionId();
        // The identifier is recorded on the wrapper before injection, so shouldUpdateColor skips
        // later commands until the current test identifier changes.
        String newColor = VelraDex.getCurrentTestIdentifier();
        if (newColor == null) {
            LOG.info("No current test identifier - color will NOT be changed. Current sessionId: '{}'", sessionId);
            return;
        }
        remoteWebDriverWrapper.setCurrentColor(newColor);

        // the color is placed inside a single-quoted JS string literal
        String escapedColor = newColor.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are escaped before quotes, so the backslash added in front of a quote is not
        // doubled again; for example, a\b'c becomes a\\b\'c.
        String script = SCRIPTS.INJECT_COLOR.replace("#NEW_COLOR#", escapedColor);
        LOG.debug("Injecting the following script '{}'. Current sessionId: '{}'", script, sessionId);
        remoteWebDriverWrapper.executeScript(script);
        LOG.info("Color has been updated to '{}'. Current sessionId: '{}'", newColor, sessionId);
    }

    /**
     * Returns false when there is no session, or when the wrapper's recorded color already equals
     * the agent's current test identifier.
     */
    private static boolean shouldUpdateColor(RemoteWebDriverWrapper remoteWebDriverWrapper) {
        Object sessionId = remoteWebDriverWrapper.getSessionId();
        if (sessionId == null) {
            LOG.info("No need to update the color since 'sessionId' is null");
            return false;
        }

        String currentColor = remoteWebDriverWrapper.getCurrentColor();
        // The reference check covers the case where both values are null; equals covers equal
        // non-null strings.
        if (currentColor == VelraDex.getCurrentTestIdentifier() ||
            (currentColor != null && currentColor.equals(VelraDex.getCurrentTestIdentifier()))) {
            LOG.debug("No need to update the color since the color in the browser is equal to the one in the agent. Current sessionId: '{}', currentColor: '{}'", sessionId, currentColor);
            return false;
        }

        return true;
    }

    private static boolean isValidExecution(Object remoteWebDriver, String driverCommand) {
        if (remoteWebDriver == null) {
            LOG.info("Skipping Velradex integration as 'remoteWebDriver' is null");
            return false;
        }

        // A command that is empty after trimming whitespace, such as "  ", counts as blank.
        if (driverCommand == null || "".equals(driverCommand.trim())) {
            LOG.info("Skipping Velradex integration as 'driverCommand' is null or empty string. driverCommand: '{}'", driverCommand);
            return false;
        }

        return true;
    }

    /**
     * INJECT_COLOR and STOP_AGENT catch errors inside the page and log them to the browser
     * console; CHECK_IF_AGENT_STARTED short-circuits on the first missing piece, so its result is
     * truthy only when the agent exposes isStarted and that returns a truthy value.
     */
    private static class SCRIPTS {
        private final static String INJECT_COLOR = "try{window[\"$VelradexAgent\"].setCurrentTestIdentifier('#NEW_COLOR#');}catch(err){console.error('[Velradex] Failed injecting color. Error:', err);}";
        private final static String CHECK_IF_AGENT_STARTED = "return window && window[\"$VelradexAgent\"] && window[\"$VelradexAgent\"].isStarted && window[\"$VelradexAgent\"].isStarted();";
        private final static String STOP_AGENT = "try{window[\"$VelradexAgent\"].stop();}catch(err){console.error('[Velradex] Failed stopping agent. Error:', err);}";
    }
}
