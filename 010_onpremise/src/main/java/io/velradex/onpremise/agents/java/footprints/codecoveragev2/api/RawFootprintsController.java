/*
 * Routes raw footprints requests to the submission controller once their execution id can be
 * resolved to an execution. A request whose execution is already known is converted and submitted
 * at once; otherwise it waits in a per-id list. The constructor subscribes to resolver events: a
 * resolved event flushes or drops the waiting list, and an expiry event drops it. Each outcome for
 * a waiting list is announced through the same notifier as a flushed or dropped event, and start,
 * stop and configuration updates are passed on to the resolver and the submission controller.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import lombok.Value;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEvent;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.ExecutionsResolver;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsRequestUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RawFootprintsController implements Startable, Stoppable {

    private static final Logger LOGGER = LogFactory.getLogger(RawFootprintsController.class);

    private final ExecutionsResolver executionsResolver;

    private final FootprintsSubmissionControllerV2 submissionController;

    /**
     * Maps an execution id to the requests that arrived before that execution was resolved.
     */
    private final ConcurrentMap<String, List<RawFootprintsRequest>> unresolvedRawFootprintsRequestMap;

    private final AgentInternalEventsNotifier agentInternalEventsNotifier;

    /**
     * Takes the pending-request map from the caller, while the public constructor passes a new
     * ConcurrentHashMap; the listeners are registered here, so events are handled from
     * construction on.
     */
    RawFootprintsController(FootprintsSubmissionControllerV2 submissionController
            , ExecutionsResolver executionsResolver
            , ConcurrentMap<String, List<RawFootprintsRequest>> unresolvedRawFootprintsRequestMap
            , AgentInternalEventsNotifier agentInternalEventsNotifier) {
        this.submissionController = submissionController;
        this.executionsResolver = executionsResolver;
        this.unresolvedRawFootprintsRequestMap = unresolvedRawFootprintsRequestMap;
        this.agentInternalEventsNotifier = agentInternalEventsNotifier;

        this.agentInternalEventsNotifier.addListener(ExecutionsResolver.ExecutionResolvedEvent.class,
                this::onExecutionResolved);

        this.agentInternalEventsNotifier.addListener(ExecutionsResolver.ExecutionResolvingExpiredEvent.class,
                this::onExecutionExpired);
    }

    public RawFootprintsController(FootprintsSubmissionControllerV2 submissionController
            , ExecutionsResolver executionsResolver
            , AgentInternalEventsNotifier agentInternalEventsNotifier) {
        this(submissionController, executionsResolver, new ConcurrentHashMap<>(), agentInternalEventsNotifier);
    }

    private void onExecutionResolved(ExecutionsResolver.ExecutionResolvedEvent executionResolvedEvent) {
        String executionId = executionResolvedEvent.getExecutionId();

        if (executionId == null) {
            return;
        }

        // remove takes the whole list out in one atomic step, so a concurrent add for the same id
        // either lands in this list or starts a new list that waits for a later event.
        List<RawFootprintsRequest> rawFootprintsRequests = unresolvedRawFootprintsRequestMap.remove(executionId);
        ExecutionData execution = executionResolvedEvent.getExecution();
        // @formatter:off
        if (rawFootprintsRequests != null) {
            // An execution that is already ended gets none of its waiting requests; the whole list
            // is dropped with the ENDED_EXECUTION reason.
            if (execution.isEnded()) {
                LOGGER.warn("Drop rawFootprintsRequests with executionId: {} because execution closed", execution);
                agentInternalEventsNotifier.notifyListeners(
                        new RawFootprintsRequestDroppedEvent(rawFootprintsRequests,
                                                             RawFootprintsRequestDropReason.ENDED_EXECUTION));
            } else {
                // Every waiting request is submitted with the resolved execution, and only then is
                // the flushed event sent with the same list.
                rawFootprintsRequests.forEach(rfr -> flushToSubmissionController(rfr, execution));
                agentInternalEventsNotifier.notifyListeners(new RawFootprintsRequestFlushedEvent(rawFootprintsRequests));
            }
        }
        // @formatter:on
    }

    private void onExecutionExpired(ExecutionsResolver.ExecutionResolvingExpiredEvent executionResolvingExpiredEvent) {
        String executionId = executionResolvingExpiredEvent.getExecutionId();
        LOGGER.warn("Drop rawFootprintsRequests with executionId: {}, because execution wasn't resolved", executionId);
        // The dropped event is sent whether or not anything was waiting for this id, carrying
        // whatever remove returned.
        List<RawFootprintsRequest> droppedRawFootprintsRequests = unresolvedRawFootprintsRequestMap.remove(executionId);
        agentInternalEventsNotifier.notifyListeners(
                new RawFootprintsRequestDroppedEvent(droppedRawFootprintsRequests,
                                                     RawFootprintsRequestDropReason.UNRESOLVED_EXECUTION));
    }

    public void addRawFootprintsRequest(RawFootprintsRequest rawFootprintsRequest) {
        String executionId = rawFootprintsRequest.getExecutionId();

        // A request without an execution id is only logged; it is neither submitted nor buffered,
        // and no event is sent.
        if (executionId == null) {
            LOGGER.warn("executionId is null for {}", rawFootprintsRequest);
            return;
        }

        ExecutionDescriptor execution = executionsResolver.resolveById(executionId);

        // A null result means the execution is not known yet, so the request waits until a
        // resolved or expiry event arrives for its id.
        if (execution != null) {
            flushToSubmissionController(rawFootprintsRequest, execution);
        } else {
            addToUnresolvedRequestsMap(rawFootprintsRequest);
        }
    }

    private void addToUnresolvedRequestsMap(RawFootprintsRequest rawFootprintsRequest) {
        LOGGER.debug("add to unresolvedRawFootprintsRequestMap {}", rawFootprintsRequest);
        String executionId = rawFootprintsRequest.getExecutionId();
        // Each append swaps in a new copy of the list via compute, so appends and removal for the
        // same id are atomic and a published list is never modified afterwards.
        unresolvedRawFootprintsRequestMap.compute(executionId, (k, existing) -> {
            List<RawFootprintsRequest> updated = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            updated.add(rawFootprintsRequest);
            return updated;
        });
    }

    /**
     * Reports how many requests are waiting for the id, with 0 when none are waiting.
     */
    int getAmountOfUnresolvedRawFootprintsRequests(String executionId) {
        List<RawFootprintsRequest> rawFootprintsRequests = unresolvedRawFootprintsRequestMap.get(executionId);
        if (rawFootprintsRequests != null) {
            return rawFootprintsRequests.size();
        } else {
            return 0;
        }
    }

    /**
     * Combines the raw request with the execution through FootprintsRequestUtils into an
     * add-footprints request and hands it to the submission controller.
     */
    private void flushToSubmissionController(RawFootprintsRequest rawFootprintsRequest,
                                             ExecutionDescriptor execution) {
        LOGGER.debug("flushToSubmissionController ({}, {})", rawFootprintsRequest, execution);
        submissionController.addFootprintsRequest(
                FootprintsRequestUtils.createAddFootprintsRequest(rawFootprintsRequest, execution));
    }

    @Override
    public void start() {
        LOGGER.info("started");
        executionsResolver.start();
        submissionController.start();
    }

    @Override
    public void stop() {
        LOGGER.info("stop");
        executionsResolver.stop();
        submissionController.shutDown();
    }

    /**
     * The submission controller receives only the footprints settings, while the resolver receives
     * the whole configuration.
     */
    public <T extends ConfigurationData> void updateConfiguration(T configuration) {
        FootprintsSettings newFootprintsSettings = configuration.getFootprintsSettings();
        this.submissionController.updateConfiguration(newFootprintsSettings);

        this.executionsResolver.updateConfiguration(configuration);
    }

    /**
     * UNRESOLVED_EXECUTION is used when resolving the id expired, and ENDED_EXECUTION when the
     * resolved execution had already ended.
     */
    public enum RawFootprintsRequestDropReason {
        UNRESOLVED_EXECUTION,
        ENDED_EXECUTION
    }

    @Value
    public static class RawFootprintsRequestDroppedEvent implements AgentInternalEvent {
        Collection<RawFootprintsRequest> rawFootprintsRequests;
        RawFootprintsRequestDropReason rawFootprintsRequestDropReason;
    }

    @Value
    public static class RawFootprintsRequestFlushedEvent implements AgentInternalEvent {
        Collection<RawFootprintsRequest> rawFootprintsRequests;
    }

}
