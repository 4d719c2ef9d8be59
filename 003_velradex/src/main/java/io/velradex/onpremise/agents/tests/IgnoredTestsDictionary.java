package io.velradex.onpremise.agents.tests;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tests the customer marked as ignored, gathered from every transformed test class.
 */
public class IgnoredTestsDictionary {

    /**
     * A concurrent set: add needs no lock, and a duplicate test is kept once.
     */
    private final Set<IgnoredTest> testsIgnoredByCustomer = ConcurrentHashMap.newKeySet();

    public void add(Set<IgnoredTest> ignoredTests) {
        testsIgnoredByCustomer.addAll(ignoredTests);
    }
}
