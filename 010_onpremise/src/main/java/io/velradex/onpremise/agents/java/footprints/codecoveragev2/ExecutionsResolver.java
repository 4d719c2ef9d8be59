/*
 * Turns execution ids into ExecutionData lazily. A lookup either hits the LRU cache or records the
 * id with a null value, meaning pending, and returns null. A recurrent timer then asks
 * ExecutionStateProxy about every pending id, caches each answer it gets and announces it with an
 * ExecutionResolvedEvent. Ids the cache reports as expired are dropped and announced with
 * ExecutionResolvingExpiredEvent. start runs the timer, and stop makes one last resolve pass
 * before halting it.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.AgentInternalEvent;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxy;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimerFactory;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import lombok.Value;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ExecutionsResolver implements Startable, Stoppable {
    private static final Logger LOGGER = LogFactory.getLogger(ExecutionsResolver.class);
    /**
     * A key with a null value is an id still waiting to be resolved; a non-null value is resolved
     * data.
     */
    private final LRUMapCache<String, ExecutionData> lruMapCache;
    private final ExecutionStateProxy executionStateProxy;
    private final RecurrentTimer executionResolverTimer;
    private final String labId;
    private final AgentInternalEventsNotifier agentInternalEventsNotifier;

    public ExecutionsResolver(String labId, ExecutionStateProxy executionStateProxy,
                              ExecutionResolverSettings executionResolverSettings, AgentInternalEventsNotifier agentInternalEventsNotifier) {
        this.labId = labId;
        this.executionStateProxy = executionStateProxy;
        this.lruMapCache = new LRUMapCache<>(executionResolverSettings.getLruCacheCapacity());
        // The timer runs tryResolveExecutions at the interval and unit taken from the settings.
        this.executionResolverTimer = RecurrentTimerFactory.createRecurrentTimer(ExecutionsResolver.class,
                executionResolverSettings.getTimerInterval(), executionResolverSettings.getTimerTimeUnit(), this::tryResolveExecutions);
        this.agentInternalEventsNotifier = agentInternalEventsNotifier;
    }

    /**
     * Never blocks on the proxy: the first call for an id such as "e1" returns null and marks it
     * pending, and once a timer tick resolves it, a later call returns the cached data.
     */
    public ExecutionData resolveById(String executionId) {
        ExecutionData execution = lruMapCache.get(executionId);
        if (execution != null) {
            return execution;
        } else {
            // register the id without a value so the timer resolves it later
            lruMapCache.refer(executionId, null);
        }
        return null;
    }

    /**
     * A shallow copy, so callers can read it without touching the cache's own map.
     */
    Map<String, ExecutionData> getResolvedExecutionsMap() {
        return new HashMap<>(lruMapCache.getMap());
    }

    Set<String> getUnresolvedExecutionIds() {
        return lruMapCache.getEmptyValueSet();
    }

    /**
     * Re-reads the cache so an id already resolved is not fetched again. A null answer from the
     * proxy leaves the id pending for the next tick.
     */
    private void tryResolveExecution(String executionId) {
        ExecutionData cachedExecution = lruMapCache.get(executionId);
        if (cachedExecution == null) {
            ExecutionData resolvedExecution = executionStateProxy.getExecutionWithFullStatus(labId, executionId);
            LOGGER.info("executionId {} resolved as {}", executionId, resolvedExecution);
            if (resolvedExecution != null) {
                lruMapCache.refer(executionId, resolvedExecution);
                notifyExecutionResolved(executionId, resolvedExecution);
            }
        }
    }

    /**
     * Synchronized so a timer tick and the final pass from stop do not run at the same time.
     * Pending ids are resolved first, and only then are expired keys collected, cleaned out and
     * announced.
     */
    private synchronized void tryResolveExecutions() {
        Set<String> unresolvedExecutionIds = lruMapCache.getEmptyValueSet();
        if (unresolvedExecutionIds.isEmpty()) {
            return;
        }
        LOGGER.debug("try resolve executions: '{}'", unresolvedExecutionIds);
        unresolvedExecutionIds.forEach(this::tryResolveExecution);

        Set<String> expiredExecutionIds = lruMapCache.getExpiredKeySetAndClean();
        LOGGER.debug("expire executions: '{}'", expiredExecutionIds);
        notifyExecutionIdExpired(expiredExecutionIds);
    }

    /**
     * The warning and the lifecycle event report the same set object that was read before the
     * resolve attempt.
     */
    private void tryResolveExecutionsBeforeStop() {
        Set<String> unresolvedExecutionIds = lruMapCache.getEmptyValueSet();
        if (!unresolvedExecutionIds.isEmpty()) {
            LOGGER.info("Try resolve executionIds {}  before stop", unresolvedExecutionIds);
            tryResolveExecutions();
            if (!unresolvedExecutionIds.isEmpty()) {
                LOGGER.warn("executionIds {} wasn't resolved before stop", unresolvedExecutionIds);
                AgentLifeCycle.notifyMsgCollectionEvent(AgentEventCode.SOME_EXECUTION_NOT_RESOLVED_BEFORE_SHUTDOWN, unresolvedExecutionIds);
            }
        }
    }

    private void notifyExecutionIdExpired(Collection<String> expiredExecutionIds) {
        expiredExecutionIds.forEach(e -> {
            agentInternalEventsNotifier.notifyListeners(new ExecutionResolvingExpiredEvent(e));
        });
    }

    private void notifyExecutionResolved(String executionId, ExecutionData execution) {
        agentInternalEventsNotifier.notifyListeners(new ExecutionResolvedEvent(executionId, execution));
    }

    @Override
    public void start() {
        LOGGER.info("start");
        executionResolverTimer.start();
    }

    @Override
    public void stop() {
        // The last resolve pass runs before the timer stops, so ids requested just before shutdown
        // still get one try.
        tryResolveExecutionsBeforeStop();
        executionResolverTimer.stop();
        LOGGER.info("stop");
    }

    /**
     * Reloads the timer with the new interval and unit, then applies the new cache capacity.
     */
    public <T extends ConfigurationData> void updateConfiguration(T configuration) {
        ExecutionResolverSettings newExecutionResolverSettings = configuration.getExecutionResolverSettings();
        executionResolverTimer.updateIntervalAndReload(newExecutionResolverSettings.getTimerInterval(), newExecutionResolverSettings.getTimerTimeUnit());
        lruMapCache.setCapacity(newExecutionResolverSettings.getLruCacheCapacity());
    }

    /**
     * Sent once for each id the proxy resolves, carrying the data that was cached.
     */
    @Value
    public static class ExecutionResolvedEvent implements AgentInternalEvent {
        String executionId;
        ExecutionData execution;
    }

    @Value
    public static class ExecutionResolvingExpiredEvent implements AgentInternalEvent {
        String executionId;
    }
}
