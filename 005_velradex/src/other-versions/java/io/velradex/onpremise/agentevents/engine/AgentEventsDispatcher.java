/*
 * Buffers agent events and ships them in batches to the event service on a repeating timer.
 * addEvent queues an event and starts the timer if none is assigned. handleUrgentEvent queues an
 * event and then either reschedules with zero delay or, for shutdown, sends at once on the
 * caller's thread. Each send snapshots the buffer, lets the registered aggregators absorb and
 * merge events, and posts the rest along with the aggregators' output in one request. The buffer
 * is guarded by this object's monitor.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AgentEventsDispatcher implements TaskScheduler.Task {
    private static final Logger LOG = LogFactory.getLogger(AgentEventsDispatcher.class);
    private static final String AGENT_EVENTS = "agent-events";
    /**
     * Default delay and period for the timer, 10 seconds.
     */
    static final int EVENTS_INTERVAL_MSECS = 10000;
    private static final int ZERO = 0;

    private List<AgentEvent> eventsBuffer = new ArrayList<>();
    private String agentId;
    private AgentDescriptor agentDescriptor;
    private final AgentEventServiceHandler eventServiceProxy;
    private final TaskScheduler taskScheduler;
    private AgentEventsDispatcher.EndOfBuildSend endOfBuildSend = new AgentEventsDispatcher.EndOfBuildSend();
    private int timerInterval = EVENTS_INTERVAL_MSECS;
    /**
     * Set by stop. Once true, addEvent still buffers events but no longer starts a timer.
     */
    private AtomicBoolean isShuttingDown = new AtomicBoolean(false);
    /**
     * Insertion order is kept, so aggregated output is appended in registration order, and
     * registering the same aggregator twice has no effect.
     */
    private Set<AgentEventAggregator<AgentEvent, AgentEvent>> agentEventAggregators = new LinkedHashSet<>();

    public AgentEventsDispatcher(String agentId, AgentDescriptor agentDescriptor, AgentEventServiceHandler eventServiceProxy, TaskScheduler taskScheduler) {
        this.agentId = agentId;
        this.agentDescriptor = agentDescriptor;
        this.taskScheduler = taskScheduler;
        this.eventServiceProxy = eventServiceProxy;
    }

    public AgentEventsDispatcher(String agentId, AgentDescriptor agentDescriptor, AgentEventServiceHandler eventServiceProxy) {
        this(agentId, agentDescriptor, eventServiceProxy, new TaskScheduler(AGENT_EVENTS));
    }

    public void sendStartEvent(AgentStartedEvent agentStartEvent) {
        LOG.info("Handling agentStart ...");
        handleUrgentEvent(agentStartEvent, false);
    }
    public void sendShutdownEvent(PingDataEvents.AgentShutdownEvent agentShutdownEvent) {
        LOG.info("Handling agentShutdown ...");
        handleUrgentEvent(agentShutdownEvent, true);
    }
    public void stop() {
        taskScheduler.stop();
        isShuttingDown.set(true);
    }

    public synchronized void addEvent(AgentEvent event) {

        eventsBuffer.add(event);
        // Only the first event after an idle period starts the timer, which first runs after one
        // interval and then repeats every interval.
        if (!(isShuttingDown.get() || taskScheduler.hasTaskAssigned())) {
            scheduleSend(timerInterval, timerInterval);
            LOG.info("Timer scheduled ");
        }
    }

    public synchronized boolean sendBuildEndEvent(EndBuildEventRequest endBuildRequest) {
        // Synchronized on the dispatcher, so a build end send waits for any batch send or buffer
        // update in progress.
        return endOfBuildSend.execute(eventServiceProxy, endBuildRequest);
    }

    @Override
    public String getName() {
        return AGENT_EVENTS;
    }

    @Override
    public void run() {
        sendEvents();
    }

    public synchronized void handleUrgentEvent(AgentEvent event, boolean shutdown){
        eventsBuffer.add(event);
        sendImmedaitely(shutdown);
    }

    protected void sendImmedaitely(boolean shutdown){

        // The pending timer is cancelled first. For shutdown the batch is sent on the caller's
        // thread and no timer is rescheduled; otherwise a new task runs immediately and then
        // repeats every interval.
        taskScheduler.cancelTask();
        if (shutdown){
            sendEvents();
        }
        else {
            scheduleSend(ZERO, timerInterval);
        }
    }

    protected synchronized void sendEvents(){
        // Copying and then clearing under the lock means events added during the network call go
        // into the next batch.
        List<AgentEvent> eventsToSend = new ArrayList<>(eventsBuffer);
        eventsBuffer.clear();
        List<AgentEvent> aggregateEvents = aggregateEvents(eventsToSend);
        // An empty result sends nothing, so idle timer runs make no request.
        if (!aggregateEvents.isEmpty()) {
            LOG.info("Sending {} accumulated events ...", aggregateEvents.size());
            AgentEventRequest request = new AgentEventRequest(new AgentInputRequests.AgentIdRequest(agentId, agentDescriptor), aggregateEvents);
            eventServiceProxy.sendAgentEvents(agentDescriptor.getAgentType(), request);
        }
    }

    protected void scheduleSend(int delayMS, int interval){
        taskScheduler.assignTaskForRepeatedExecution(this, delayMS, interval);
    }

    public void registerAgentEventAggregator(AgentEventAggregator<? extends AgentEvent, ? extends AgentEvent> agentEventAggregator){
        agentEventAggregators.add((AgentEventAggregator<AgentEvent, AgentEvent>) agentEventAggregator);
    }

    /**
     * True when at least one aggregator's addEvent returns true.
     */
    private boolean addEventForAggregation(AgentEvent agentEvent){
        return agentEventAggregators.stream()
                .map(aggregator -> aggregator.addEvent(agentEvent))
                .distinct()
                .anyMatch(Boolean.TRUE::equals);
    }

    /**
     * Example: the buffer holds A, B and C, and one aggregator claims B. The request then gets A
     * and C, followed by whatever that aggregator's aggregate returns. aggregate is called on
     * every registered aggregator on each run, even when no event was claimed.
     */
    private List<AgentEvent> aggregateEvents(List<AgentEvent> agentEvents){
        List<AgentEvent> aggregatedEvents = new ArrayList<>();
        agentEvents.stream()
                .filter(ae -> !addEventForAggregation(ae))
                .forEach(aggregatedEvents::add);
        agentEventAggregators.forEach(aggregator -> aggregatedEvents.addAll(aggregator.aggregate()));
        return aggregatedEvents;
    }

    public static class EndOfBuildSend {

        /**
         * Failures are logged instead of thrown, so an exception leaves the result false.
         */
        public boolean execute(AgentEventServiceHandler eventServiceProxy, EndBuildEventRequest endBuildRequest) {
            boolean result = false;
            try {
                result = eventServiceProxy.sendBuildEndEvent(endBuildRequest);
                LOG.info("{} event {}", EventTypes.buildEnd, result ? " was sent successfully" : " send failed");
            } catch (Exception e) {
                LOG.info("failed to sent '{}' event due to error '{}'", EventTypes.buildEnd, toStringError(e));
            }
            return result;
        }

        /**
         * Falls back to the exception class name when the message is null or empty.
         */
        private String toStringError(Exception e) {
            if (StringUtils.isNotEmpty(e.getMessage())) {
                return e.getMessage();
            }
            return e.getClass().getName();
        }
    }
}
