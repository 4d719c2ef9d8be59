/*
 * Buffers test events per test execution and flushes them to TestEventServiceHandler on a
 * TaskScheduler thread. addTestEvent appends under the object lock and starts a repeating send
 * task when none is assigned. Each run takes a snapshot of the buffer, clears it, and posts one
 * request per execution. sendImmedaitely either flushes on the calling thread or reschedules with
 * zero delay. stop flushes, stops the scheduler, then sets the shutdown flag.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.events.testevents.TestEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import io.velradex.dependencies.org.slf4j.Logger;

public class TestEventsDispatcher implements TaskScheduler.Task {
    private static final Logger LOG = LogFactory.getLogger(TestEventsDispatcher.class);

    private final static String TEST_EVENTS_THREAD = "sl-test-events";
    final static int TEST_EVENTS_INTERVAL_MSECS = 5 * 1000; // Once in 5 seconds

    /**
     * Events are grouped by the equals and hashCode of TestExecutionInfo. Access is guarded by
     * this object's monitor.
     */
    private Map<TestExecutionInfo, List<BaseEvent>> testEventsBuffer = new HashMap<>();
    private final TestEventServiceHandler testEventServiceProxy;

    private final TaskScheduler taskScheduler;

    /**
     * Used both as the delay and as the period. With the default, events added at t=0 are sent at
     * 5000 ms and again every 5000 ms after.
     */
    private int timerInterval = TEST_EVENTS_INTERVAL_MSECS;

    private AtomicBoolean isShuttingDown = new AtomicBoolean(false);

    public TestEventsDispatcher(TaskScheduler taskScheduler, TestEventServiceHandler testEventServiceProxy) {
        this.taskScheduler = taskScheduler;
        this.testEventServiceProxy = testEventServiceProxy;
    }

    public TestEventsDispatcher(TestEventServiceHandler testEventServiceProxy) {
        this(new TaskScheduler(TEST_EVENTS_THREAD), testEventServiceProxy);
    }

    /**
     * The flush runs before the scheduler stops, so buffered events are posted first. Once the
     * flag is set, later adds only buffer and schedule nothing.
     */
    public void stop() {
        sendImmedaitely(true);
        taskScheduler.stop();
        isShuttingDown.set(true);
    }

    public synchronized void addTestEvent(TestEvent testEvent, TestExecutionInfo testExecutionInfo) {
        // The first event for an execution creates its list.
        testEventsBuffer.computeIfAbsent(testExecutionInfo, events -> new ArrayList<>()).add(testEvent);
        // Skipping when a task is already assigned keeps repeated adds from stacking timers.
        if (!isShuttingDown.get() && !taskScheduler.hasTaskAssigned()) {
            scheduleSend(timerInterval, timerInterval);
            LOG.info("Timer scheduled ");
        }
    }

    @Override
    public String getName() {
        return TEST_EVENTS_THREAD;
    }

    @Override
    public void run() {
        sendTestEvents();
    }

    public void sendImmedaitely(boolean shutdown) {
        // Cancelling first makes the zero-delay schedule replace the pending timer instead of
        // adding a second one.
        taskScheduler.cancelTask();
        if (shutdown) {
            sendTestEvents();
        } else {
            scheduleSend(0, timerInterval);
        }
    }

    protected synchronized void sendTestEvents() {
        // The whole method holds the lock, including the HTTP posts, so addTestEvent callers wait
        // until sending ends.
        HashMap<TestExecutionInfo, List<BaseEvent>> eventsToSend = new HashMap<>(testEventsBuffer);
        testEventsBuffer.clear();

        if (!eventsToSend.isEmpty()) {
            // The boolean result is not checked, so a batch whose post fails is not returned to
            // the buffer.
            eventsToSend.forEach((testExecutionInfo, testEventsToSend) -> testEventServiceProxy.sendTestEvents(testExecutionInfo, testEventsToSend));
        }
    }

    /**
     * Both values are in milliseconds and are handed to the scheduler together with this task.
     */
    protected void scheduleSend(int delayMS, int interval) {
        taskScheduler.assignTaskForRepeatedExecution(this, delayMS, interval);
    }
}
