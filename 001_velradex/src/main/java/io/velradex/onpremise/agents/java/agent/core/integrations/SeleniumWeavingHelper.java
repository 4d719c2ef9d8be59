package io.velradex.onpremise.agents.java.agent.core.integrations;

import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.api.VelraDex;
import io.velradex.onpremise.agents.java.agent.core.visitors.Selenium.RemoteWebDriverWrapper;

import java.util.Map;

/**
 * Static entry point called from woven Selenium code before each driver command. Every failure is
 * caught and logged, so the test's own command is never interrupted by this helper.
 */
public class SeleniumWeavingHelper {
    private static ILogger log = LogFactory.INSTANCE.getLogger("SeleniumWeavingHelper");

    private SeleniumWeavingHelper() {
    }

    public static void execute(Object remoteWebDriver, String driverCommand, Map<String, ?> parameters) {
        try {
            if (!isValidExecution(remoteWebDriver, driverCommand)) {
                return;
            }

            // Script commands are skipped so the scripts this helper runs itself do not re-enter
            // it and recurse.
            if ("executeScript".equalsIgnoreCase(driverCommand)) {
                return;
            }

            RemoteWebDriverWrapper remoteWebDriverWrapper = new RemoteWebDriverWrapper(remoteWebDriver);

            // On quit or close the session is about to end, so pending browser data is flushed
            // instead of setting a new color.
            if ("quit".equalsIgnoreCase(driverCommand) || "close".equalsIgnoreCase(driverCommand)) {//deallocate
                ensureFootprintsSentFromBrowser(remoteWebDriverWrapper);
                return;
            }

            if (!shouldUpdateColor(remoteWebDriverWrapper)) {
                return;
            }

            updateColor(remoteWebDriverWrapper);
        } catch (Exception e) {
            log.error("Failed while trying to inject color to Selenium. Error:", e);
        }
    }

    /**
     * The Velradex browser agent might still send footprints/logs to the backend if it has been started on that session.
     * In order to wait until all necessary data has been sent, we need to do the following:
     * 1) check if the browser agent has been started. If it isn't, there is no need to wait for active logs/footprints.
     * 2) If the agent is started:
     * 2.1) send a stop message to the browser agent (tell it to take care of pending logs/footprints and shut down).
     * 2.2) poll until the agent reports that it has stopped, or the retries run out.
     */
    private static void ensureFootprintsSentFromBrowser(RemoteWebDriverWrapper remoteWebDriverWrapper) {
        Object isAgentStarted = remoteWebDriverWrapper.executeScript(SCRIPTS.CHECK_IF_AGENT_STARTED);
        // A null or false result means no browser agent is running and there is nothing to wait
        // for.
        if (isAgentStarted != null && ((Boolean) isAgentStarted)) {//agent exists, let's tell him to stop and ensure that we'll wait until he's done.
            remoteWebDriverWrapper.executeScript(SCRIPTS.STOP_AGENT);
            delayIfBrowserAgentIsActive(remoteWebDriverWrapper);
        }
    }

    private static void delayIfBrowserAgentIsActive(RemoteWebDriverWrapper remoteWebDriverWrapper) {
        // The retry count comes from a system property and defaults to 30. With one second per
        // retry, the default waits at most about 30 seconds.
        Integer retries = Integer.getInteger("sl.featuresData.delayShutdownInSeconds");
        if (retries == null) {
            retries = 30;
        }
        for (int i = retries; i > 0; i--) {//retries
            Object isAgentStarted = remoteWebDriverWrapper.executeScript(SCRIPTS.CHECK_IF_AGENT_STARTED);
            // This assumes the script returns a Boolean. A null result would throw here, and that
            // exception is caught by execute.
            if (!((Boolean) isAgentStarted)) {//agent has stopped
                log.info("Browser agent was stopped.");
                return;
            } else {//agent still working.
                log.info("Browser agent is still active. Number of retries: {}. Remaining: {}", retries, i);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // The interrupt is swallowed and the loop continues, so the wait still runs
                    // its full retry count.
                    e.printStackTrace();
                }
            }
        }
        // This is reached only when every retry still saw the agent running.
        log.warning("Browser agent was still active and all of the retries are done which means that probably some of the footprints were not sent.");
    }

    private static void updateColor(RemoteWebDriverWrapper remoteWebDriverWrapper) {
        Object sessionId = remoteWebDriverWrapper.getSessionId();

        // The color sent to the browser is the current test identifier. The wrapper caches it so
        // later commands can skip the script while it is unchanged.
        String newColor = VelraDex.getCurrentTestIdentifier();

        // escape the identifier so it stays inside the single-quoted JS string; a null identifier clears the value
        String script = newColor == null ? SCRIPTS.INJECT_COLOR.replace("'#NEW_COLOR#'", "null")
                : SCRIPTS.INJECT_COLOR.replace("#NEW_COLOR#", newColor.replace("\\", "\\\\").replace("'", "\\'"));
        log.debug("Injecting the following script '{}'. Current sessionId: '{}'", script, sessionId);
        remoteWebDriverWrapper.executeScript(script);
        remoteWebDriverWrapper.setCurrentColor(newColor);

        log.info("Color has been updated to '{}'. Current sessionId: '{}'", newColor, sessionId);
    }

    private static boolean shouldUpdateColor(RemoteWebDriverWrapper remoteWebDriverWrapper) {
        Object sessionId = remoteWebDriverWrapper.getSessionId();
        if (sessionId == null) {
            log.info("No need to update the color since 'sessionId' is null");
            return false;
        }

        String currentColor = remoteWebDriverWrapper.getCurrentColor();
        // The reference check covers the case where both values are null. The equals check covers
        // equal strings held in different instances.
        if (currentColor == VelraDex.getCurrentTestIdentifier() || (currentColor != null && currentColor.equals(VelraDex.getCurrentTestIdentifier()))) {
            log.debug("No need to update the color since the color in the browser is equal to the one in the agent. Current sessionId: '{}', currentColor: '{}'", sessionId, currentColor);
            return false;
        }
        return true;
    }

    private static boolean isValidExecution(Object remoteWebDriver, String driverCommand) {
        if (remoteWebDriver == null) {
            log.info("Skipping Velradex integration as 'remoteWebDriver' is null");
            return false;
        }

        // A command made only of whitespace counts as empty.
        if (driverCommand == null || "".equals(driverCommand.trim())) {
            log.info("Skipping Velradex integration as 'driverCommand' is null or empty string. driverCommand: '{}'", driverCommand);
            return false;
        }

        return true;
    }

    private static class SCRIPTS {
        private static final String INJECT_COLOR = "try{if (window){window['__sl.testIdentifier__']='#NEW_COLOR#';}}catch(err){}";
        private static final String CHECK_IF_AGENT_STARTED = "return window && window[\"$VelradexAgent\"] && window[\"$VelradexAgent\"].isStarted && window[\"$VelradexAgent\"].isStarted();";
        private static final String STOP_AGENT = "try{window[\"$VelradexAgent\"].stop();}catch(err){}";
    }
}
