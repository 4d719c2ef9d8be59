/*
 * Drives a FootprintsBuffer with a FootprintsSendDispatcher subclass that records packets instead
 * of sending them. Packets handed over while footprints are added land in queued, and packets from
 * sendFinalFootprints land in sentAtShutdown. Each test builds its buffer through buffer(), which
 * also wires a flush timer, and feeds it requests made by request(). Assertions then read the
 * method list and the per-test hit index lists of the captured packets.
 */
package io.velradex.onpremise.agents.java.footprints.core.buffer;

import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsPacket;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The footprints buffer turns the requests of an execution into packets: each method once in the
 * packet, each test's hits as indexes into that list, sent when the buffer is full and at the end.
 */
public class FootprintsBufferTest {

    /**
     * Packets the buffer hands over while adding footprints, in order; a non-empty list means the
     * byte limit was reached mid-way.
     */
    private final List<FootprintsSendDispatcher.ExecutionAndPacket> queued = new ArrayList<>();
    /**
     * Packets handed over through enqueueAndSendAll, the path sendFinalFootprints takes in these
     * tests.
     */
    private final List<FootprintsSendDispatcher.ExecutionAndPacket> sentAtShutdown = new ArrayList<>();
    private ConfigurationData configuration;
    private FootprintsBuffer.BufferFlushTimer timer;

    @Before
    public void setUp() {
        configuration = new ConfigurationData();
        configuration.setModuleName("cart");
        configuration.setLabId("lab-1");
    }

    @After
    public void tearDown() {
        // Stops the timer made in buffer(). Every test calls buffer() before this runs, so timer
        // is set.
        timer.stop();
    }

    private FootprintsBuffer buffer(int maxBytes) {
        FootprintsSendDispatcher dispatcher = new FootprintsSendDispatcher(configuration) {
            @Override
            public synchronized void enqueuePacket(ExecutionAndPacket packet) {
                queued.add(packet);
            }

            @Override
            public synchronized void enqueueAndSendAll(ExecutionAndPacket packet) {
                sentAtShutdown.add(packet);
            }
        };
        FootprintsBuffer buffer = new FootprintsBuffer(configuration, dispatcher, maxBytes);
        // A flush interval of a minute is far longer than a test takes, so the byte limit and
        // sendFinalFootprints decide which packets appear.
        timer = new FootprintsBuffer.BufferFlushTimer(buffer, 60_000);
        buffer.setFlushTimer(timer);
        return buffer;
    }

    private static AddFootprintsRequest request(String testName, String... methods) {
        List<MethodData> hits = new ArrayList<>();
        for (String method : methods) {
            hits.add(new MethodData(method, "com.shop.Cart"));
        }
        ExecutionDescriptor execution = new ExecutionDescriptor();
        execution.setExecutionId("exec-1");
        return new AddFootprintsRequest(new Interval(1000, 2000), hits, new ArrayList<>(), execution, testName, false);
    }

    @Test
    public void packetListsEachMethodOnceAndEachTestByIndex() {
        // With a 1 MiB limit two small requests never fill the buffer, so nothing is queued until
        // the final send.
        FootprintsBuffer buffer = buffer(1024 * 1024);
        buffer.addFootprints(request("sumsThePrices", "total", "add"), false);
        buffer.addFootprints(request("appliesTheDiscount", "total", "discount"), false);
        assertTrue(queued.isEmpty());

        buffer.sendFinalFootprints(true);

        assertEquals(1, sentAtShutdown.size());
        FootprintsPacket packet = sentAtShutdown.get(0).getFootprintsPacket();
        // "total" is hit by both tests but listed once: total, add and discount make 3 methods.
        assertEquals(3, packet.getMethods().size());
        assertEquals("cart", packet.getModuleName());
        assertEquals("lab-1", packet.getMeta().getLabId());
        List<FootprintsPacket.HitData> hits = packet.getExecutions().get(0).getHits();
        assertEquals("exec-1", packet.getExecutions().get(0).getExecutionId());
        assertEquals(2, hits.size());
        // names sorts the resolved names, so these checks do not depend on the order in which the
        // buffer indexes methods.
        assertEquals(Arrays.asList("add", "total"), names(packet, hits.get(0)));
        assertEquals(Arrays.asList("discount", "total"), names(packet, hits.get(1)));
        assertEquals("appliesTheDiscount", hits.get(1).getTestName());
        assertTrue(hits.get(0).isFinalFootprints() && hits.get(1).isFinalFootprints());
        assertEquals(1000, hits.get(0).getStart());
        assertEquals(2000, hits.get(0).getEnd());
    }

    @Test
    public void fullBufferIsQueuedAndTheRestOfTheRequestStartsTheNextPacket() {
        // With a 40-byte limit four methods cannot fit in one packet. The non-empty queued list
        // below shows that the buffer sent part of the request mid-way and carried the rest into a
        // new packet.
        FootprintsBuffer buffer = buffer(40);
        buffer.addFootprints(request("sumsThePrices", "total", "add", "remove", "discount"), false);

        assertFalse(queued.isEmpty());
        int methods = 0;
        for (FootprintsSendDispatcher.ExecutionAndPacket packet : queued) {
            // Every queued packet carries at least one method; no empty packet is sent when the
            // buffer fills.
            assertFalse(packet.getFootprintsPacket().getMethods().isEmpty());
            methods += packet.getFootprintsPacket().getMethods().size();
        }
        buffer.sendFinalFootprints(true);
        for (FootprintsSendDispatcher.ExecutionAndPacket packet : sentAtShutdown) {
            methods += packet.getFootprintsPacket().getMethods().size();
        }
        // The four distinct methods add up to exactly 4 across the queued and final packets, so
        // splitting a request neither drops nor repeats a method.
        assertEquals(4, methods);
    }

    private static List<String> names(FootprintsPacket packet, FootprintsPacket.HitData hit) {
        List<String> names = new ArrayList<>();
        for (int index : hit.getMethods()) {
            names.add(packet.getMethods().get(index));
        }
        // A null comparator sorts the strings in their natural order.
        names.sort(null);
        return names;
    }
}
