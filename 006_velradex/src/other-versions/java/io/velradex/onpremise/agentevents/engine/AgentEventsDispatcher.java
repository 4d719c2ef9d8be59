/*
 * Collects agent events in a buffer and sends them in batches through AgentEventServiceHandler. A
 * TaskScheduler calls run every EVENTS_INTERVAL_MSECS to do the sending. The first buffered event
 * starts the repeating timer. Start and shutdown events cancel the timer: a start event
 * reschedules it to fire at once, and a shutdown event flushes on the calling thread. Before each
 * send, registered aggregators may absorb buffered events and add their own combined events.
 * Buffer access is synchronized on the dispatcher, and stop keeps addEvent from starting a new
 * timer.
 */
package io.velradex.onpremise.agentevents.engine;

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

import org.slf4j.Logger;

public class AgentEventsDispatcher implements TaskScheduler.Task {
	
	private static final Logger LOG = LogFactory.getLogger(AgentEventsDispatcher.class);

	private static final String AGENT_EVENTS = "agent-events";
	
	static final int EVENTS_INTERVAL_MSECS = 10000; // 10 secs
	private static final int ZERO = 0;
	
	private List<AgentEvent> eventsBuffer = new ArrayList<>();
	private String agentId;
	private AgentDescriptor agentDescriptor;
	private final AgentEventServiceHandler eventServiceProxy;
	private final TaskScheduler taskScheduler;
	private EndOfBuildSend endOfBuildSend = new EndOfBuildSend();
	
	/**
	 * Serves as both the first delay and the period when addEvent starts the timer, and as the
	 * period after an urgent start event.
	 */
	private int timerInterval = EVENTS_INTERVAL_MSECS;

	/**
	 * Atomic, so stop can set it without holding the dispatcher lock that addEvent takes.
	 */
	private AtomicBoolean isShuttingDown = new AtomicBoolean(false);

	/**
	 * LinkedHashSet keeps registration order, which decides which aggregator is offered an event
	 * first and the order of aggregated output; adding an equal aggregator again has no effect.
	 */
	private Set<AgentEventAggregator<AgentEvent, AgentEvent>> agentEventAggregators = new LinkedHashSet<>();

	public AgentEventsDispatcher(String agentId, AgentDescriptor agentDescriptor, AgentEventServiceHandler eventServiceProxy, TaskScheduler taskScheduler) {
		this.agentId = agentId;
		this.agentDescriptor = agentDescriptor;
		this.taskScheduler = taskScheduler;
		this.eventServiceProxy = eventServiceProxy;
	}

	public AgentEventsDispatcher(String agentId, AgentDescriptor agentDescriptor, AgentEventServiceHandler eventServiceProxy) {
		// Creates its own scheduler named "agent-events".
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
		// Once the flag is set, addEvent still buffers events but no longer starts a timer.
		taskScheduler.stop();
		isShuttingDown.set(true);
	}
	
	public synchronized void addEvent(AgentEvent event) {
		eventsBuffer.add(event);

		// Scheduling task from here ensures that the buffer will always be cleared,
		// so even if events are sent and buffer is cleared before our event added,
		// we handle this case by making sure the event will not stuck in buffer.
		
		// No re-scheduling of the timer once shutting down.
		if(!isShuttingDown.get() && !taskScheduler.hasTaskAssigned()) {
			scheduleSend(this.timerInterval, this.timerInterval);
			LOG.info("Timer scheduled ");
		}
	}
	
	/**
	 * Sends the build-end event.
	 * @param endBuildRequest
	 * @return false on failure
	 */
	public synchronized boolean sendBuildEndEvent(EndBuildEventRequest endBuildRequest) {
		// Synchronized on the dispatcher, so it does not overlap a batch send; returns false on a
		// non-OK status or an exception.
		return endOfBuildSend.execute(eventServiceProxy, endBuildRequest);
	}
	
	
	
	// override parts
	
	@Override
	public String getName() {
		return AGENT_EVENTS;
	}
	
	@Override
	public void run() {
		sendEvents();
	}
	
	
	
	// protected parts
	
	public synchronized void handleUrgentEvent(AgentEvent event, boolean shutdown) {
		// Adding and sending under the same lock puts the urgent event in the same batch as any
		// events already buffered.
		eventsBuffer.add(event);
		sendImmedaitely(shutdown);
	}
	
	protected void sendImmedaitely(boolean shutdown) {
		// Cancels the pending timer first. On shutdown, events are sent on the caller's thread
		// before returning. Otherwise a zero delay makes the scheduler run the task at once, and
		// then every interval.
		taskScheduler.cancelTask();

		if (shutdown) {
			sendEvents();
		}
		else {
			scheduleSend(ZERO, this.timerInterval);
		}
	}
	
	protected synchronized void sendEvents() {
		// Copying and clearing under the lock sends events added later in the next batch; the send
		// result is not used, and the batch is not put back into the buffer.
		List<AgentEvent> eventsToSend = new ArrayList<>(eventsBuffer);
		eventsBuffer.clear();
		List<AgentEvent> aggregateEvents = aggregateEvents(eventsToSend);
		// An empty result, such as a timer firing on an empty buffer, sends no request.
		if(!aggregateEvents.isEmpty()) {
			LOG.info("Sending {} accumulated events ...", aggregateEvents.size());
			AgentEventRequest request = new AgentEventRequest(new AgentInputRequests.AgentIdRequest(agentId, agentDescriptor), aggregateEvents);
			eventServiceProxy.sendAgentEvents(agentDescriptor.getAgentType(), request);
		}
	}

	protected void scheduleSend(int delayMS, int interval) {
		taskScheduler.assignTaskForRepeatedExecution(this, delayMS, interval);
	}

	public void registerAgentEventAggregator(AgentEventAggregator<? extends AgentEvent, ? extends AgentEvent> agentEventAggregator) {
		// The unchecked cast lets aggregators of any AgentEvent subtypes share one set; each is
		// then offered every buffered event through addEvent.
		this.agentEventAggregators.add((AgentEventAggregator<AgentEvent, AgentEvent>)agentEventAggregator);
	}

	private boolean addEventForAggregation(AgentEvent agentEvent) {
		// The stream is lazy, so aggregators are asked in registration order, and anyMatch stops
		// at the first that returns true; later aggregators are not offered that event.
		return this.agentEventAggregators.stream()
							 .map(aggregator -> aggregator.addEvent(agentEvent))
							 .distinct().anyMatch(Boolean.TRUE::equals);
	}

	private List<AgentEvent> aggregateEvents(List<AgentEvent> agentEvents) {
		List<AgentEvent> aggregatedEvents = new ArrayList<>();
		// Events no aggregator accepts keep their order and come first; for example, A, B, C with
		// B absorbed gives A, C followed by each aggregator's aggregate() output.
		agentEvents.stream().filter(ae -> !addEventForAggregation(ae)).forEach(aggregatedEvents::add);
		agentEventAggregators.forEach(aggregator->aggregatedEvents.addAll(aggregator.aggregate()));
		return aggregatedEvents;
	}

	
	// inner classes
	
	public static class EndOfBuildSend { 
		/**
		 * Returns false both when sendBuildEndEvent reports a non-OK status and when it throws;
		 * both are logged at info level.
		 */
		public boolean execute(AgentEventServiceHandler eventServiceProxy, EndBuildEventRequest endBuildRequest) {
			boolean result = false;
			
			try {
				result = eventServiceProxy.sendBuildEndEvent(endBuildRequest);
				LOG.info("{} event {}", EventTypes.buildEnd, result ? " was sent successfully" : " send failed");
			} 
			catch(Exception e) {
				LOG.info("failed to sent '{}' event due to error '{}'", EventTypes.buildEnd, toStringError(e));
			}
			
			return result;
		}
		
		private String toStringError(Exception e) {
			// Falls back to the exception class name when the message is empty.
			if (StringUtils.isNotEmpty(e.getMessage())) {
				return e.getMessage();
			} else {
				return e.getClass().getName();
			}
		}
	}
}
