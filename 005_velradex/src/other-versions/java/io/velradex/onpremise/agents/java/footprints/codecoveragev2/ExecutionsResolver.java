/*
 * Resolves execution ids to execution data in the background. Callers use resolveById, which
 * answers from an LRU cache and queues any id that is unknown or has failed. A recurrent timer
 * calls tryResolveExecutions, which queries ExecutionStateProxy for each queued id, caches the
 * answer and publishes a resolved, expired or unresolvable event. start must be called for the
 * timer to run, and stop makes one last resolution pass and reports any ids still unresolved.
 * updateConfiguration changes the timer, the expiration delay and the cache capacity while the
 * resolver is running.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.dependencies.lombok.Value;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.AgentInternalEvent;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxy;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionResolution;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimerFactory;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.SOME_EXECUTION_NOT_RESOLVED_BEFORE_SHUTDOWN;
import static io.velradex.onpremise.agents.infra.logging.LogFactory.getLogger;
import static io.velradex.onpremise.agents.infra.types.ExecutionResolution.ExecutionResolutionStatus.FAILURE;
import static io.velradex.onpremise.agents.infra.types.ExecutionResolution.ExecutionResolutionStatus.SUCCESS;

/**
 * resolve executions ids in background via ExecutionStateProxy
 */
public class ExecutionsResolver implements Startable, Stoppable {

    private static final Logger LOGGER = getLogger(ExecutionsResolver.class);
    private final LRUMapCache<String, ExecutionResolution> lruMapCache;
    private final ExecutionStateProxy executionStateProxy;
    private final RecurrentTimer executionResolverTimer;
    private final String labId;
    private final AgentInternalEventsNotifier agentInternalEventsNotifier;
    private final TimeClockDispatcher timeClockDispatcher;
    /**
     * Queue of ids awaiting a proxy lookup. It keeps insertion order and is synchronized because
     * resolveById callers and the timer thread both change it.
     */
    private final Set<String> unresolvedExecutionIds = Collections.synchronizedSet(new LinkedHashSet<>());
    private final ExecutionResolverSettings executionResolverSettings;

    public ExecutionsResolver(String labId,
                              ExecutionStateProxy executionStateProxy,
                              ExecutionResolverSettings executionResolverSettings,
                              AgentInternalEventsNotifier agentInternalEventsNotifier,
                              TimeClockDispatcher timeClockDispatcher) {
        this.labId = labId;
        this.executionStateProxy = executionStateProxy;
        this.lruMapCache = new LRUMapCache<>(executionResolverSettings.getLruCacheCapacity());
        this.executionResolverSettings = executionResolverSettings;
        // The timer is created here but does not fire until start is called; each tick runs
        // tryResolveExecutions.
        this.executionResolverTimer = RecurrentTimerFactory.createRecurrentTimer(ExecutionsResolver.class,
                executionResolverSettings.getTimerInterval(), executionResolverSettings.getTimerTimeUnit(), this::tryResolveExecutions);
        this.agentInternalEventsNotifier = agentInternalEventsNotifier;
        this.timeClockDispatcher = timeClockDispatcher;
    }

    public ExecutionData resolveById(String executionId) {
        LOGGER.debug("resolveById: {}", executionId);
        ExecutionResolution executionResolution = lruMapCache.get(executionId);
        // get has already moved a cached id to the head. refer then records the id even when
        // nothing is cached, storing an empty entry so the id appears in getResolvedExecutionsMap
        // with null data. A present cached resolution is not overwritten by this empty value.
        lruMapCache.refer(executionId, executionResolution);
        ExecutionData executionData;
        if (executionResolution != null) {
            executionData = executionResolution.getExecutionData();
            // A cached FAILURE still returns whatever data it carries, but the id is requeued so
            // the timer retries it.
            if (executionResolution.getStatus() == FAILURE) {
                unresolvedExecutionIds.add(executionId);
            }
        } else {
            unresolvedExecutionIds.add(executionId);
            executionData = null;
        }
        return executionData;
    }

    /**
     * Snapshot of every cached id, including ids seen only by resolveById and not yet resolved,
     * which map to null.
     */
    Map<String, ExecutionData> getResolvedExecutionsMap() {
        Map<String, ExecutionResolution> lruMapCacheMap = lruMapCache.getMap();

        HashMap<String, ExecutionData> map = new HashMap<>(lruMapCacheMap.size());

        lruMapCacheMap.forEach((k, v) -> {
            ExecutionData data = map.put(k, v != null ? v.getExecutionData() : null);
        });
        return map;
    }

    private void tryResolveExecution(String executionId) {

        ExecutionResolution cachedExecutionResolution = lruMapCache.get(executionId);

        // Ids cached as SUCCESS are skipped, so a resolved id is not sent to the proxy again.
        // Unknown and failed ids are queried.
        if (cachedExecutionResolution == null || cachedExecutionResolution.getStatus() == FAILURE) {

            ExecutionResolution resolvedExecution = executionStateProxy.getExecutionWithFullStatus(labId, executionId);

            LOGGER.info("executionId {} resolved as {}", executionId, resolvedExecution);

            // A null answer leaves the id queued for the next tick. A status other than SUCCESS or
            // FAILURE also leaves it queued.
            if (resolvedExecution != null) {

                // refer replaces an earlier cached FAILURE with this new resolution.
                lruMapCache.refer(executionId, resolvedExecution);

                if (SUCCESS == resolvedExecution.getStatus()) {
                    onSuccessExecutionResolving(executionId, resolvedExecution);
                } else if (FAILURE == resolvedExecution.getStatus()) {
                    onFailedExecutionResolving(executionId);
                }
            }
        }
    }

    private void onSuccessExecutionResolving(String executionId, ExecutionResolution resolvedExecution) {
        unresolvedExecutionIds.remove(executionId);
        // A success without data is reported as unresolvable. Otherwise, data judged expired
        // against the delay in milliseconds is reported as expired instead of resolved.
        if (resolvedExecution.getExecutionData() == null) {
            notifyExecutionNotResolved(executionId);
        } else {
            ExecutionData executionData = resolvedExecution.getExecutionData();
            if (executionData.isExpired(timeClockDispatcher.getTimeClock(), getExpirationDelay())) {
                notifyExecutionIdExpired(executionId);
            } else {
                notifyExecutionResolved(executionId, executionData);
            }
        }
    }

    private void onFailedExecutionResolving(String executionId) {
        unresolvedExecutionIds.add(executionId);
    }

    private long getExpirationDelay() {
        // Reads expirationDelay in the timer unit. For example, 1800 with SECONDS gives 1,800,000
        // ms, while switching the unit to MINUTES makes the same 1800 mean 108,000,000 ms.
        return executionResolverSettings.getTimerTimeUnit().toMillis(executionResolverSettings.getExpirationDelay());
    }

    /**
     * Being synchronized keeps timer ticks and the stop-time pass from running lookups at the same
     * time.
     */
    private synchronized void tryResolveExecutions() {
        Set<String> unresolvedExecutionIdsBuffer;
        // Iterating a synchronizedSet needs its lock, so the ids are copied while holding it.
        // Looping over the copy lets tryResolveExecution add and remove ids in the live set
        // without a ConcurrentModificationException. The HashSet copy does not keep queue order.
        synchronized (unresolvedExecutionIds) {
            unresolvedExecutionIdsBuffer = new HashSet<>(unresolvedExecutionIds);
        }
        LOGGER.info("try resolve executions: '{}'", unresolvedExecutionIdsBuffer);

        if (unresolvedExecutionIdsBuffer.isEmpty()) {
            return;
        }

        unresolvedExecutionIdsBuffer.forEach(this::tryResolveExecution);
    }

    /**
     * Runs one resolution pass outside the timer. Ids still queued afterwards are sent as a
     * SOME_EXECUTION_NOT_RESOLVED_BEFORE_SHUTDOWN lifecycle event.
     */
    private void tryResolveExecutionsBeforeStop() {
        if (!unresolvedExecutionIds.isEmpty()) {
            LOGGER.info("Try resolve executionIds {}  before stop", unresolvedExecutionIds);
            tryResolveExecutions();
            if (!unresolvedExecutionIds.isEmpty()) {
                LOGGER.warn("executionIds {} wasn't resolved before stop", unresolvedExecutionIds);
                AgentLifeCycle.notifyMsgCollectionEvent(SOME_EXECUTION_NOT_RESOLVED_BEFORE_SHUTDOWN, unresolvedExecutionIds);
            }
        }
    }

    private void notifyExecutionIdExpired(String executionId) {
        agentInternalEventsNotifier.notifyListeners(new ExecutionResolvedAsExpiredEvent(executionId));
    }

    private void notifyExecutionResolved(String executionId, ExecutionData execution) {
        agentInternalEventsNotifier.notifyListeners(new ExecutionResolvedEvent(executionId, execution));
    }

    private void notifyExecutionNotResolved(String executionId) {
        agentInternalEventsNotifier.notifyListeners(new ExecutionNotResolvedAsUnresolvableEvent(executionId));
    }

    @Override
    public void start() {

        LOGGER.info("start");

        executionResolverTimer.start();
    }

    @Override
    public void stop() {

        // The final pass runs while the timer is still active. Because tryResolveExecutions is
        // synchronized, a tick that fires now waits instead of overlapping it.
        tryResolveExecutionsBeforeStop();

        executionResolverTimer.stop();

        LOGGER.info("stop");
    }

    /**
     * Mutates the shared settings object in place; timerTimeUnit is copied into it as well, so
     * getExpirationDelay uses the same new unit as the timer.
     */
    public <T extends ConfigurationData> void updateConfiguration(T configuration) {
        ExecutionResolverSettings newExecutionResolverSettings = configuration.getExecutionResolverSettings();
        executionResolverSettings.setTimerInterval(newExecutionResolverSettings.getTimerInterval());
        executionResolverSettings.setTimerTimeUnit(newExecutionResolverSettings.getTimerTimeUnit());
        executionResolverSettings.setExpirationDelay(newExecutionResolverSettings.getExpirationDelay());
        executionResolverTimer.updateIntervalAndReload(newExecutionResolverSettings.getTimerInterval(), newExecutionResolverSettings.getTimerTimeUnit());
        // setCapacity only stores the value, so a smaller capacity evicts entries at the next
        // refer, not here.
        lruMapCache.setCapacity(newExecutionResolverSettings.getLruCacheCapacity());
    }


    @Value
    public static class ExecutionResolvedEvent implements AgentInternalEvent {
        String executionId;
        ExecutionData execution;
    }

    @Value
    public static class ExecutionResolvedAsExpiredEvent implements AgentInternalEvent {
        String executionId;
    }

    @Value
    public static class ExecutionNotResolvedAsUnresolvableEvent implements AgentInternalEvent {
        String executionId;
    }

}
