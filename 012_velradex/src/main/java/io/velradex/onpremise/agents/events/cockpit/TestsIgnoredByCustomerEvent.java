package io.velradex.onpremise.agents.events.cockpit;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentDataEvent;
import io.velradex.onpremise.agents.tests.IgnoredTest;

import java.util.Set;

/**
 * The tests of a class that the customer marked as ignored (disabled).
 */
public class TestsIgnoredByCustomerEvent extends AgentDataEvent<Set<IgnoredTest>> {

    public TestsIgnoredByCustomerEvent(Set<IgnoredTest> ignoredTests, long currentTimeMs) {
        // The caller supplies the event time in milliseconds, as with the other cockpit events.
        super(TestListenerEventTypes.TESTS_IGNORED_BY_CUSTOMER, ignoredTests, currentTimeMs);
    }
}
