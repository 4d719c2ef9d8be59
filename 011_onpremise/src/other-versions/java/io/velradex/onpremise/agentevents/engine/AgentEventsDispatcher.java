/*
 * Buffers agent events and sends them in batches to the event service, using a TaskScheduler that
 * calls run, and so sendEvents, on a repeating timer. addEvent queues an event and, if no task is
 * assigned and the dispatcher is not shutting down, starts the timer. Start and shutdown events
 * cancel the current task and are flushed at once, shutdown on the calling thread. The buffer is
 * shared between callers and the timer thread, so each method that touches it is synchronized.
 * init must supply the service handler before anything is sent; until then sendEvents returns
 * false and keeps the buffered events.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.dependencies.lombok.Getter;
import io.velradex.dependencies.lombok.Setter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentIdRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents.AgentShutdownEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AgentEventsDispatcher implements Task
{
	private static final Logger LOG = LogFactory.getLogger(AgentEventsDispatcher.class);

	/**
	 * Used both as the scheduler's name and as this task's name from getName.
	 */
	private static final String AGENT_EVENTS = "agent-events";
	/**
	 * Default period between flushes, ten seconds; the timerInterval setter can override it per
	 * instance.
	 */
	private static int EVENTS_INTERVAL_MSECS = 10000;
	private static int ZERO = 0;

	private List<AgentEvent> eventsBuffer = new ArrayList<>();

	private String agentId;
	private AgentDescriptor agentDescriptor;
	private AgentEventServiceHandler eventServiceProxy;
	@Getter
	@Setter
	private TaskScheduler eventsSendTimer = new TaskScheduler(AGENT_EVENTS);
	private EndOfBuildSend endOfBuildSend = new EndOfBuildSend();

	@Setter
	private int timerInterval = EVENTS_INTERVAL_MSECS;
	/**
	 * Set by stop and checked in addEvent, so events added after shutdown are still buffered but
	 * no new timer is started.
	 */
	private AtomicBoolean isShuttingDown = new AtomicBoolean(false);

	public AgentEventsDispatcher(String agentId, AgentDescriptor agentDescriptor) {
		this.agentId = agentId;
		this.agentDescriptor = agentDescriptor;
	}

	/**
	 * Only the first call creates the handler; later calls with other token, server or proxy
	 * values are ignored.
	 */
	public void init(String token, String server, String proxy) {
		if (this.eventServiceProxy == null) {
			this.eventServiceProxy = new AgentEventServiceHandler(token, server, proxy);
		}
	}

	public void sendStartEvent(AgentStartedEvent agentStartEvent)
	{
		LOG.info("Handling agentStart ...");
		handleUrgentEvent(agentStartEvent, false);
	}

	public void sendShutdownEvent(AgentShutdownEvent agentShutdownEvent)
	{
		LOG.info("Handling agentShutdown ...");
		handleUrgentEvent(agentShutdownEvent, true);
	}

	public void stop() {
		eventsSendTimer.stop();
		isShuttingDown.set(true);
	}

	public synchronized void addEvent(AgentEvent event) {
		eventsBuffer.add(event);

		// Example: with the default interval, an event added at time zero starts a repeating task
		// whose first flush runs about 10000 ms later, and further events join that batch.
		if (!isShuttingDown.get() && !eventsSendTimer.hasTaskAssigned()) {
			// The isShuttingDown will prevent from new event to create the timer again
			scheduleSend(timerInterval, timerInterval);
			LOG.info("Timer scheduled ");
		}
	}

	public synchronized boolean sendBuildEndEvent(EndBuildEventRequest endBuildRequest) {
		// Synchronized so the build-end request does not run while a flush is in progress; it is
		// sent at once and never enters the buffer.
		return this.endOfBuildSend.execute(eventServiceProxy, endBuildRequest);
	}

	@Override
	public String getName() {
		return AGENT_EVENTS;
	}

	@Override
	public void run() {
		sendEvents();
	}


	protected synchronized void handleUrgentEvent(AgentEvent event, boolean shutdown)
	{
		// The lock is held through sendImmedaitely, and Java monitors are reentrant, so the nested
		// synchronized sendEvents does not block.
		eventsBuffer.add(event);
		sendImmedaitely(shutdown);
	}

	protected void sendImmedaitely(boolean shutdown) {
		// Cancelling first keeps the old schedule from running alongside the new one.
		eventsSendTimer.cancelTask();

		if (shutdown) {
			sendEvents(); // send immediately
		} else {
			// A zero delay runs the flush right away, after which the task keeps repeating every
			// timerInterval.
			scheduleSend(ZERO, timerInterval);
		}
	}

	protected synchronized boolean sendEvents()
	{
		if (eventServiceProxy == null) return false;

		// The buffer is copied and cleared before the network call, so events queued during the
		// send wait for the next flush and the sent batch is not kept if the call fails.
		List<AgentEvent> flushed = new ArrayList<>(eventsBuffer);
		eventsBuffer.clear();

		if (!flushed.isEmpty()) {
			LOG.info("Sending {} accumulated events ...", flushed.size());

			AgentEventRequest request = new AgentEventRequest(new AgentIdRequest(this.agentId, agentDescriptor), flushed);
			return eventServiceProxy.sendAgentEvents(agentDescriptor.getAgentType(), request);
		}
		// An empty buffer counts as success without contacting the service.
		return true;
	}

	protected void scheduleSend(int delayMS, int interval) {

		// A positive interval gives a repeating task; zero or a negative value gives a single run
		// after delayMS.
		if (interval > 0) {
			eventsSendTimer.assignTaskForRepeateExecution(this, delayMS, interval);
		} else {
			eventsSendTimer.assignTaskForOneExecution(this, delayMS);
		}
	}

	protected AgentEventServiceHandler getEventServiceProxy() {
		return eventServiceProxy;
	}

	protected void setEventServiceProxy(AgentEventServiceHandler eventServiceProxy) {
		this.eventServiceProxy = eventServiceProxy;
	}

	/**
	 * Wraps the build-end send so that any exception is logged and reported as false instead of
	 * reaching the caller.
	 */
	public static class EndOfBuildSend {

		public boolean execute(AgentEventServiceHandler eventServiceProxy, EndBuildEventRequest endBuildRequest)
		{
			boolean result = false;
			try {
				result = eventServiceProxy.sendBuildEndEvent(endBuildRequest);
				LOG.info("{} event {}", EventTypes.buildEnd, (result ? " was sent successfully" : " send failed"));
			} catch (Exception e) {
				LOG.info("failed to sent '{}' event due to error '{}'", EventTypes.buildEnd, toStringError(e));
			}

			return result;
		}

		private String toStringError(Exception e)
		{
			// Falls back to the exception's class name when its message is null or empty.
			if (StringUtils.isNotEmpty(e.getMessage()))
				return e.getMessage();

			return e.getClass().getName();
		}
	}
}
