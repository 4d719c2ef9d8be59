/*
 * Buffers agent events and sends them to the event service on a repeating scheduler task, and also
 * makes direct one-off calls for build end, module dependencies, build tags and cached-skipped
 * notices. addEvent appends to a shared buffer and starts the repeating task when none is assigned
 * and stop has not been called. handleUrgentEvent appends, cancels the task, then either sends on
 * the calling thread (shutdown) or reschedules with zero delay. Each send drains the buffer,
 * passes the events through the registered aggregators and posts the result as one request; every
 * method that touches the buffer is synchronized on the instance.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.BuildCachedRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.ModuleDependenciesRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersKey;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersValues;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;
import io.velradex.onpremise.consolemsg.ConsoleMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import io.velradex.dependencies.org.slf4j.Logger;

public class AgentEventsDispatcher implements TaskScheduler.Task{
    private static final Logger LOG = LogFactory.getLogger(AgentEventsDispatcher.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final String AGENT_EVENTS_THREAD = "sl-agent-events";
    /**
     * Package-private default of 10000 ms (10 s), used as both the first delay and the period when
     * addEvent starts the task.
     */
    static final int EVENTS_INTERVAL_MSECS = 10000;
    private static final int ZERO = 0;


    /**
     * Pending events: filled by addEvent and handleUrgentEvent, copied and cleared by sendEvents.
     */
    private List<AgentEvent> eventsBuffer = new ArrayList<>();
    private String agentId;
    private AgentDescriptor agentDescriptor;
    private final AgentEventServiceHandler eventServiceProxy;
    private final TaskScheduler taskScheduler;
    private EndOfBuildSend endOfBuildSend = new EndOfBuildSend();
    private int timerInterval = EVENTS_INTERVAL_MSECS;
    /**
     * Set by stop(); only addEvent checks it, so after stop new events still enter the buffer but
     * no timer is started for them.
     */
    private AtomicBoolean isShuttingDown = new AtomicBoolean(false);
    /**
     * LinkedHashSet keeps registration order, which decides which aggregator is offered an event
     * first; an aggregator equal to one already registered is kept once.
     */
    private Set<AgentEventAggregator<AgentEvent,AgentEvent>> agentEventAggregators =  new LinkedHashSet<AgentEventAggregator<AgentEvent,AgentEvent>>();

    public AgentEventsDispatcher(String agentId, AgentDescriptor agentDescriptor, AgentEventServiceHandler eventServiceProxy, TaskScheduler taskScheduler) {
        this.agentId = agentId;
        this.agentDescriptor = agentDescriptor;
        this.taskScheduler = taskScheduler;
        this.eventServiceProxy = eventServiceProxy;
    }

    /**
     * Creates its own scheduler, named with the same thread name that getName reports.
     */
    public AgentEventsDispatcher(String agentId, AgentDescriptor agentDescriptor, AgentEventServiceHandler eventServiceProxy) {
        this(agentId, agentDescriptor, eventServiceProxy, new TaskScheduler(AGENT_EVENTS_THREAD));
    }

    /**
     * Not a shutdown, so the event is queued and sent by a zero-delay task, after which the normal
     * interval resumes.
     */
    public void sendStartEvent(AgentStartedEvent agentStartEvent) {
        LOG.info("Handling agentStart ...");
        handleUrgentEvent(agentStartEvent, false);
    }

    /**
     * Sent synchronously on the caller's thread, together with anything still buffered.
     */
    public void sendShutdownEvent(PingDataEvents.AgentShutdownEvent agentShutdownEvent) {
        LOG.info("Handling agentShutdown ...");
        handleUrgentEvent(agentShutdownEvent, true);
    }

    public void stop() {
        taskScheduler.stop();
        isShuttingDown.set(true);
    }

    /**
     * Add event to be sent later by the scheduled task
     *
     * @param event - the event to send
     */
    public synchronized void addEvent(AgentEvent event){
        eventsBuffer.add(event);

        // Only the first event with no task assigned starts the timer; later events wait for the
        // same repeating task. For example, an event added at t=0 is sent at t=10 s, and sends
        // repeat every 10 s after that.
        if(!isShuttingDown.get() && !taskScheduler.hasTaskAssigned()){
            scheduleSend(timerInterval, timerInterval);
            LOG.info("Timer scheduled ");
        }
    }

    /**
     * Shares the instance monitor with the buffer methods, so it waits for a running sendEvents to
     * finish, and the reverse.
     */
    public synchronized boolean sendBuildEndEvent(EndBuildEventRequest endBuildRequest)
    {
       return endOfBuildSend.execute(eventServiceProxy, endBuildRequest);
    }

    @Override
    public String getName() {
        return AGENT_EVENTS_THREAD;
    }

    @Override
    public void run() {
        // Each scheduler tick flushes whatever is buffered, including nothing.
        sendEvents();
    }

    /**
     * Handle an urgent events, meaning the event will be handled immediately
     *
     * @param event    - the event to be sent
     * @param shutdown - indicates whether that event is shutdown or not; on shutdown the events are sent synchronously
     */
    public synchronized void handleUrgentEvent(AgentEvent event, boolean shutdown) {
        eventsBuffer.add(event);
        sendImmedaitely(shutdown);
    }

    protected void sendImmedaitely(boolean shutdown) {
        // Cancels first, so a buffered event does not wait for the rest of the current interval.
        taskScheduler.cancelTask();

        if (shutdown) {
            sendEvents();
        } else {
            // Zero delay sends now; the timerInterval period then restarts the regular schedule
            // from this moment.
            scheduleSend(ZERO, timerInterval);
        }
    }

    public void sendModuleDependencies(String buildSessionId, ModuleDependenciesRequest moduleDependenciesRequest) {
        // Exceptions are only logged; the caller gets no result either way.
        try {
            boolean result = eventServiceProxy.sendModuleDependencies(buildSessionId, moduleDependenciesRequest);
            CONSOLE_LOG.info("Module dependencies {}", (result ? "was sent successfully" : "sending failed"));
        } catch (Exception e) {
            CONSOLE_LOG.error("Failed to sendModuleDependencies due to exception", e);
        }
    }

    public void sendBuildTag(String buildSessionId, String buildTagCategory, String buildTagValue) {
        // Unlike the neighbouring sends, this call has no try block, so an exception from the
        // proxy reaches the caller.
        boolean result = eventServiceProxy.sendBuildTag(buildSessionId, buildTagCategory, buildTagValue);
        CONSOLE_LOG.info("Build tag '{}' '{}' {}", buildTagCategory, buildTagValue, (result ? "was sent successfully" : "sending failed"));
    }

    public CacheSkippedResult sendBuildCachedSkipped(String buildSessionId, String moduleName, BuildCachedRequest buildCachedRequest) {
        // A non-SUCCESS result is logged as a failure but returned unchanged; any exception is
        // turned into ERROR.
        try {
            CacheSkippedResult result = eventServiceProxy.sendBuildCachedSkipped(buildSessionId, moduleName, buildCachedRequest);
            CONSOLE_LOG.info("Send build cached-skipped for module {} {} (result: {})", moduleName, (CacheSkippedResult.SUCCESS == result ? "was sent successfully" : "sending failed"), result);
            return result;
        } catch (Exception e) {
            CONSOLE_LOG.error("Failed to sendBuildCachedSkipped for module {} due to exception", moduleName, e);
            return CacheSkippedResult.ERROR;
        }
    }

    protected synchronized void sendEvents() {
        // Copying and then clearing hands each buffered event to exactly one send; if
        // sendAgentEvents throws, those events are not put back into the buffer.
        List<AgentEvent> eventsToSend = new ArrayList<>(eventsBuffer);
        eventsBuffer.clear();

        //aggregate when available
        List<AgentEvent> aggregateEvents = aggregateEvents(eventsToSend);

        // Nothing is sent when the buffer was empty and no aggregator produced output.
        if (!aggregateEvents.isEmpty()) {
            LOG.info("Sending {} accumulated events ...", aggregateEvents.size());
            AgentInputRequests.AgentIdRequest agentIdRequest = new AgentInputRequests.AgentIdRequest(this.agentId, agentDescriptor);
            AgentEventRequest request = new AgentEventRequest(agentIdRequest, aggregateEvents);
            eventServiceProxy.sendAgentEvents(agentDescriptor.getAgentType(), request);
        }
    }

    protected void scheduleSend(int delayMS, int interval) {
        taskScheduler.assignTaskForRepeatedExecution(this, delayMS, interval);
    }

    public void registerAgentEventAggregator(AgentEventAggregator<? extends AgentEvent, ? extends AgentEvent> agentEventAggregator)
    {
        // The cast is unchecked, so this aggregator's addEvent will later be offered events of
        // every AgentEvent type, not only its declared one.
        agentEventAggregators.add((AgentEventAggregator<AgentEvent, AgentEvent>) agentEventAggregator);
    }

    private boolean addEventForAggregation(AgentEvent agentEvent)
    {
        // The first aggregator in registration order that returns true claims the event; later
        // aggregators are not asked.
        for (AgentEventAggregator<AgentEvent,AgentEvent> agentEventAggregator: agentEventAggregators)
        {
            if(agentEventAggregator.addEvent(agentEvent))
            {
                return true;
            }
        }

        return false;
    }

   /*
    * Aggregation flow:
        * 1. Add each event to the first aggregator that accepts it
         * 2. Append the result of every aggregator's `aggregate()`
        */
    private List<AgentEvent> aggregateEvents(List<AgentEvent> agentEvents){
        List<AgentEvent> aggregatedEvents = new ArrayList<AgentEvent>();
        //add data to aggregate
        for(AgentEvent agentEvent: agentEvents) {
            if (!addEventForAggregation(agentEvent)) { //if no aggregator accepts it, send agentEvent as is
                aggregatedEvents.add(agentEvent);
            }
        }
        //send aggregation result
        agentEventAggregators.forEach(agentEventAggregator ->
                                aggregatedEvents.addAll(agentEventAggregator.aggregate()));

        return aggregatedEvents;
    }



    /**
     * Static nested class with no fields of its own; it only uses the outer class's static
     * loggers.
     */
    public static class EndOfBuildSend {

        public boolean execute(AgentEventServiceHandler eventServiceProxy, EndBuildEventRequest endBuildRequest)
        {
            boolean result = false;
            // The build-end status line is printed before the send, whatever the outcome.
            CONSOLE_LOG.status(ConsoleMessage.SCANNER_BUILD_END_FOR_BUILD_NAME, PlaceholdersValues.create()
                                                                                   .with(PlaceholdersKey.BUILD, endBuildRequest.getBuild()));
            try {
                // A failed build status only adds a warning; the event is still sent.
                if (!endBuildRequest.getEventStatus().isSuccess()) {
                    LOG.warn("Reporting build with FAILED status");
                }

                result = eventServiceProxy.sendBuildEndEvent(endBuildRequest);

                if (result) {
                    LOG.info("{} event was sent successfully", EventTypes.buildEnd);
                } else {
                    LOG.error("{} event send failed", EventTypes.buildEnd);
                    CONSOLE_LOG.statusError(ConsoleMessage.SCANNER_FAILED_REPORT_BUILD_END);
                }
            }
            catch (Exception e){
                // Any exception gives a false result after logging.
                LOG.error("failed to sent '{}' event due to error '{}'", EventTypes.buildEnd, toStringError(e));
                CONSOLE_LOG.statusError(ConsoleMessage.SCANNER_FAILED_REPORT_BUILD_END);
            }

            return result;
        }

        private String toStringError(Exception e) {
            // Falls back to the exception's class name when the message fails
            // StringUtils.isNotEmpty.
            if (StringUtils.isNotEmpty(e.getMessage())) {
                return e.getMessage();
            } else {
                return e.getClass().getName();
            }
        }
    }

}
