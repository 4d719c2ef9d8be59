/*
 * Java agent entry point: premain builds a layered AgentEnvironment from the agent arguments and
 * other sources, then run uses it to fetch lab data and build-session data. Each of those results
 * is added to the environment as a top-priority settings layer. run then copies every sl.*
 * property into system properties, prepares the agent manager and starts a scanner thread and a
 * listener thread. Each step of run gets the environment or data from the step before it through
 * Try.flatMap. If the environment cannot be created, premain logs the cause and that the agent is
 * disabled.
 */
package io.velradex.onpremise.agents.ftv;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.env.Settings;
import io.velradex.onpremise.agents.ftv.env.SettingsConstants;
import io.velradex.onpremise.agents.ftv.listener.FtvListener;
import io.velradex.onpremise.agents.ftv.model.BuildSessionData;
import io.velradex.onpremise.agents.ftv.model.LabData;
import io.velradex.onpremise.agents.ftv.proxies.BuildServiceProxy;
import io.velradex.onpremise.agents.ftv.proxies.LabsServiceProxy;
import io.velradex.onpremise.agents.ftv.scanner.FtvForkJoinScanner;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

import java.lang.instrument.Instrumentation;
import java.util.HashMap;

public class FtvAgent {

    /**
     * Not final because premain assigns it only after LogbackLogManager.start(); the instance
     * methods that log rely on premain having set it first.
     */
    private static Logger LOG;

    private FtvAgent() {
    }

    public static void premain(String agentArgsStr, final Instrumentation instrumentationInstance) {

        LogbackLogManager.start();
        LOG = LogFactory.getLogger(FtvAgent.class);

        Try<AgentEnvironment> agentEnvironmentTry = AgentEnvironment.create(agentArgsStr);

        if(agentEnvironmentTry.isFailure()) {
            LOG.error(SlMarkers.ALWAYS_PRINT, agentEnvironmentTry.getRootCause().getMessage());
            LOG.error(SlMarkers.ALWAYS_PRINT, "VelraDex is disabled. Agent wasn't configured properly");
        }
        // Nothing here inspects the result of run; of its steps, only getLabData and
        // getBuildSessionData log their own failures.
        agentEnvironmentTry.map(env -> Try.of(() -> new FtvAgent().run(env, instrumentationInstance)));
    }

    /**
     * Order matters: the build-session request is made with an environment that already holds the
     * lab-data layer. System properties are written only after both remote results have been
     * added, so launchAgents works with the complete environment.
     */
    Try<FtvAgent> run(AgentEnvironment agentEnv, Instrumentation instrumentation) {
        return getLabData(agentEnv)
                .flatMap(labData -> populateLabDataSettings(agentEnv, labData))
                .flatMap(this::getBuildSessionData)
                .flatMap(bsData -> populateBuildSessionData(agentEnv, bsData))
                .flatMap(this::pushEnvToSysProps)
                .flatMap(env -> launchAgents(env, instrumentation));
    }

    Try<LabData> getLabData(AgentEnvironment agentEnv) {

        LabsServiceProxy proxy = new LabsServiceProxy(agentEnv);
        Try<LabData> requestTry = proxy.getLabData();
        if(requestTry.isFailure()) {
            LOG.error(SlMarkers.ALWAYS_PRINT, "failed to acquire lab data, aborting {}", requestTry.getException().getMessage());
        }

        return requestTry;
    }

    /**
     * Placed as the first layer, so getProperty returns this sl.labId ahead of the token,
     * argument, system, environment and default layers.
     */
    Try<AgentEnvironment> populateLabDataSettings(AgentEnvironment agentEnv, LabData labData) {

        return Try.of(() -> {
            HashMap<String, String> settingsMap = new HashMap<>();
            settingsMap.put("sl.labId", labData.getLabId());
            Settings settings = new Settings(SettingsConstants.LAB_DATA_SETTINGS_NAME, settingsMap);
            agentEnv.getAgentSettings().addFirst(settings);

            return agentEnv;
        });
    }

    /**
     * Same pattern as getLabData: a failure is logged and the failed Try is returned unchanged.
     */
    Try<BuildSessionData> getBuildSessionData(AgentEnvironment agentEnv) {
        BuildServiceProxy proxy = new BuildServiceProxy(agentEnv);
        Try<BuildSessionData> requestTry = proxy.getBuildSessionData();

        if(requestTry.isFailure()) {
            LOG.error(SlMarkers.ALWAYS_PRINT, "failed to acquire build-session data, aborting" + requestTry.getException().getMessage());
        }

        return requestTry;
    }

    /**
     * Added first after the lab-data layer, so it now has top priority. Its three keys override
     * those from every other layer, including the sl.buildName that validateAndResolve required to
     * be present.
     */
    Try<AgentEnvironment> populateBuildSessionData(AgentEnvironment agentEnv, BuildSessionData buildSessionData) {

        return Try.of(() -> {
            HashMap<String, String> settingsMap = new HashMap<>();
            settingsMap.put("sl.buildName", buildSessionData.getBuildName());
            settingsMap.put("sl.buildSessionId", buildSessionData.getBuildSessionId());
            settingsMap.put("sl.branchName", buildSessionData.getBranchName());
            Settings settings = new Settings(SettingsConstants.BS_DATA_SETTINGS_NAME, settingsMap);
            agentEnv.getAgentSettings().addFirst(settings);

            return agentEnv;
        });
    }

    /**
     * Only keys starting with sl. are copied, each with the value from the highest-priority layer
     * that holds it; the token is masked in the log but still set as a system property.
     */
    Try<AgentEnvironment> pushEnvToSysProps(AgentEnvironment agentEnv) {
        return Try.of(() -> {

            LOG.info("populating env to sys props:");
            agentEnv.keysSet().forEach(key -> {
                final String value = agentEnv.getProperty(key);
                System.setProperty(key, value);
                // the token is a secret and is not written to the log
                LOG.info(String.format("\t%s: %s", key, "sl.token".equals(key) ? "***" : value));
            });

            // Called only after the copy loop, so any system property the configuration reads
            // already carries the resolved sl.* values.
            initializeAgentManager();

            return agentEnv;
        });
    }

    /**
     * The scanner and the listener each get their own newly started thread, and the Thread objects
     * are not kept. The scanner is built from agentEnv, while the listener needs only the
     * Instrumentation.
     */
    Try<FtvAgent> launchAgents(AgentEnvironment agentEnv, Instrumentation instrumentation) {
        return Try.of(() -> {
            FtvForkJoinScanner.create(agentEnv).map(scanner -> {
               Thread scannerThread = new Thread(scanner);
               scannerThread.start();
               return scannerThread;
            });

            FtvListener.create(instrumentation).map(listener -> {
                Thread listenerThread = new Thread(listener);
                listenerThread.start();
                return listenerThread;
            });

            return this;
        });
    }

    /**
     * Builds a fresh ConfigurationManager, prepares it and hands it to AgentManager.getInstance;
     * the returned instance is not stored here.
     */
    private static void initializeAgentManager() {
        ConfigurationManager configurationManager = new ConfigurationManager();
        configurationManager.prepareConfiguration();
        AgentManager.getInstance(configurationManager);
    }
}
