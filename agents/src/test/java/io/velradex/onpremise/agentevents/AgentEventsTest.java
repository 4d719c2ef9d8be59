/*
 * Checks the agent event pipeline in three parts. The time-clock dispatcher's on/off switch
 * schedules and cancels its sync task. The events dispatcher holds queued events until a timer
 * tick or an urgent event sends them in one request. The JSON mapper writes agent events with a
 * numeric type code, while test events carry a type name that picks their subtype when read back.
 * The dispatcher tests replace the HTTP service with a recorder, so each request the dispatcher
 * would post is kept in arrival order.
 */
package io.velradex.onpremise.agentevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.engine.AgentEventServiceHandler;
import io.velradex.onpremise.agentevents.engine.AgentEventsDispatcher;
import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.events.testevents.CountersData;
import io.velradex.onpremise.agentevents.events.testevents.TestEndEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents.AgentShutdownEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericMessageEvent;
import io.velradex.onpremise.agents.events.cockpit.Junit4RunnerDetectedEvent;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.TimeSyncResponse;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;

public class AgentEventsTest {

    /** Keeps the requests the dispatcher hands on instead of posting them. */
    static class RecordingEventService extends AgentEventServiceHandler {
        /**
         * A copy-on-write list, because the urgent send adds requests from the scheduler's thread
         * while the test thread keeps reading the size in its polling loop.
         */
        final List<AgentEventRequest> requests = new CopyOnWriteArrayList<>();

        RecordingEventService() {
            // These values only satisfy the base constructor: every send in these tests goes
            // through the override below, not to this address.
            super("token", "http://127.0.0.1:9", null);
        }

        @Override
        public boolean sendAgentEvents(AgentType agentType, AgentEventRequest eventsRequest) {
            requests.add(eventsRequest);
            // Returning true reports each send as delivered, so the dispatcher sees every batch
            // succeed.
            return true;
        }
    }

    /**
     * Maps each event in a batch to its type value; the batching test compares the toString of
     * that list, entries of the form GENERIC_MESSAGE(2000).
     */
    private static List<Object> types(AgentEventRequest request) {
        return request.getEvents().stream().map(AgentEvent::getType).collect(Collectors.toList());
    }

    @Test
    public void turningTheTimeClockOffStopsItsSyncAndTurningItOnAgainRestartsIt() {
        // This handler returns null for every sync request and makes no call of its own, so the
        // test only watches whether a task sits on the scheduler.
        TimeClockDispatcher clock = TimeClockDispatcher.getInstance("agent-1", new TimeClockServiceHandler("token", null, null) {
            @Override
            public TimeSyncResponse getTimeClockRequest(long currentTime) {
                return null;
            }
        });
        // A one-hour interval keeps the sync from firing while the test toggles it, so
        // hasTaskAssigned changes only with the enable calls.
        clock.setTimerIntervalSec(3600);

        clock.enableTimeClock(true);
        assertTrue("on schedules the sync", clock.getTaskScheduler().hasTaskAssigned());
        clock.enableTimeClock(false);
        assertFalse("off cancels it", clock.getTaskScheduler().hasTaskAssigned());
        clock.enableTimeClock(true);
        assertTrue("on again schedules it again", clock.getTaskScheduler().hasTaskAssigned());
        // Leaves the clock off so its scheduled sync does not outlive the test.
        clock.enableTimeClock(false);
    }

    @Test
    public void queuedEventsWaitForTheTimerAndGoOutTogetherWithAnUrgentOne() throws Exception {
        RecordingEventService service = new RecordingEventService();
        AgentDescriptor descriptor = new AgentDescriptor(AgentType.TestListener, "1.0", "app", "bsid", false);
        // The dispatcher gets its own TaskScheduler for the flush timer; the finally block stops
        // it through dispatcher.stop.
        AgentEventsDispatcher dispatcher = new AgentEventsDispatcher("agent-1", descriptor, service, new TaskScheduler("test-agent-events"));
        try {
            dispatcher.addEvent(new GenericMessageEvent("first", 1L));
            dispatcher.addEvent(new GenericErrorEvent("second", 2L));
            // addEvent only queues, so zero requests after two adds shows nothing went out on add.
            assertEquals("queued events wait for the timer", 0, service.requests.size());

            // The shutdown event flushes synchronously: one request holds the two queued events in
            // their order, followed by the shutdown itself, three in all.
            dispatcher.sendShutdownEvent(new AgentShutdownEvent("lab", false, 3L));
            assertEquals(1, service.requests.size());
            AgentEventRequest batch = service.requests.get(0);
            assertEquals("agent-1", batch.getAgentId());
            assertEquals(3, batch.getEvents().size());
            assertEquals("[GENERIC_MESSAGE(2000), GENERIC_ERROR(4000), AGENT_SHUTDOWN(1002)]", types(batch).toString());

            // an urgent event that is not the shutdown goes out at once on the timer's thread
            dispatcher.handleUrgentEvent(new GenericMessageEvent("urgent", 4L), false);
            // Polls for up to five seconds in 20 ms steps because the urgent send runs on another
            // thread; if it never arrives, the count check after the loop fails.
            long deadline = System.currentTimeMillis() + 5000;
            while (service.requests.size() < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals(2, service.requests.size());
            // The second request holds only the urgent event, so the events of the earlier batch
            // were not sent again.
            assertEquals(Collections.singletonList("urgent"),
                    new ArrayList<>(service.requests.get(1).getEvents().stream().map(e -> ((GenericMessageEvent) e).getData()).collect(Collectors.toList())));
        } finally {
            dispatcher.stop();
        }
    }

    @Test
    public void agentEventsAreSentWithTheirNumericTypeCode() {
        // Agent events are expected with their type as a number, 2000 here, next to
        // utcTimestamp_ms and the data string.
        String message = JsonObjectMapper.toJson(new GenericMessageEvent("hello", 5L));
        assertTrue(message, message.contains("\"type\":2000"));
        assertTrue(message, message.contains("\"utcTimestamp_ms\":5"));
        assertTrue(message, message.contains("\"data\":\"hello\""));

        // a program's own event type enum serializes the same way
        String runner = JsonObjectMapper.toJson(new Junit4RunnerDetectedEvent("org.junit.runners.Parameterized", 7L));
        // An event type enum from another package is expected to write its code, 1023, in the same
        // numeric form.
        assertTrue(runner, runner.contains("\"type\":1023"));
    }

    @Test
    public void anAgentEventWithoutASubtypeReadsBackAsAGenericMessage() {
        // Code 1023 with no subtype information in the JSON reads back as a GenericMessageEvent
        // that keeps its data string.
        AgentEvent read = JsonObjectMapper.toObject("{\"type\":1023,\"utcTimestamp_ms\":7,\"data\":\"runner\"}", AgentEvent.class);
        assertTrue(String.valueOf(read), read instanceof GenericMessageEvent);
        assertEquals("runner", ((GenericMessageEvent) read).getData());
    }

    @Test
    public void testEventsReadBackAsTheirSubtypeByTheTypeName() {
        TestEndEvent end = new TestEndEvent(new CountersData(1, 1), "exec-1", "com.acme.OrderTest.total", "passed", 12L,
                Collections.emptyList(), 100L);
        String json = JsonObjectMapper.toJson(end);
        // Unlike agent events, a test event writes its type as the name "testEnd", which lets
        // reading it as BaseEvent choose TestEndEvent.
        assertTrue(json, json.contains("\"type\":\"testEnd\""));

        BaseEvent read = JsonObjectMapper.toObject(json, BaseEvent.class);
        assertTrue(String.valueOf(read), read instanceof TestEndEvent);
        // compare on the original against the read object checks that the round trip kept whatever
        // compare inspects.
        assertTrue(end.compare(read).isEqual());
    }
}
