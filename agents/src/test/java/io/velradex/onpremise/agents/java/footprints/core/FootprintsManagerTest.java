/*
 * Builds a FootprintsManager around a fresh main queue, an enabled temporary queue and a tracker
 * created with false, whose current test id is null. It then hands prepareFootprints one item
 * whose test id ends in "/__init" and checks where that item goes.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FootprintsQueue;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.TestExecutionFootprints;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What goes out when footprints are sent with no active execution: init footprints are held for
 * the execution to come, each once.
 */
public class FootprintsManagerTest {

    @Test
    public void initFootprintsOfAColoredRunAreHeldOnce() {
        ConfigurationData configuration = new ConfigurationData();
        configuration.setSendInitFootprints(true);
        FootprintsQueue temporaryQueue = new FootprintsQueue();
        temporaryQueue.setEnabled(true);
        FootprintsManager<ConfigurationData> manager = new FootprintsManager<>(new FootprintsQueue(), temporaryQueue,
                null, null, new TestIdTracker(false), null, configuration);

        List<TestExecutionFootprints> items = new ArrayList<>();
        items.add(new TestExecutionFootprints("00000000-0000-0000-0000-000000000000/__init", new Interval()));

        // An empty result means nothing is returned for sending now. A temporary queue size of 1
        // after one item shows the item was held once, not dropped and not duplicated.
        assertTrue(manager.prepareFootprints(items).isEmpty());
        assertEquals(1, temporaryQueue.getQueueSize());
    }
}
