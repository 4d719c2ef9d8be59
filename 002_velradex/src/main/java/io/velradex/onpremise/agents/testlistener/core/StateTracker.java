/*
 * Keeps the test identifier that coverage is attributed to, in one of two modes fixed at
 * construction: one shared value, or a per-thread value held in an inheritable thread-local and
 * mirrored in two maps between thread ids and identifiers. setCurrentTestIdentifier changes the
 * value only when it differs, updates the maps in per-thread mode and then gives each registered
 * TestColorListener the old and new identifiers. Lookups by thread id fall back to the only known
 * identifier when exactly one exists, otherwise to ANONYMOUS_FOOTPRINTS_TEST_INDETIFIER for
 * unknown threads.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the current test identifier, either globally or per thread.
 */
public class StateTracker {
    /**
     * Returned by getTestIdentifierByThreadId for a thread id with no entry, so coverage from
     * unmapped threads is still attributed to an identifier.
     */
    public static final String ANONYMOUS_FOOTPRINTS_TEST_INDETIFIER = "00000000-0000-0000-0000-000000000000/__init";
    private static Logger LOG = LogFactory.getLogger(StateTracker.class);
    private final Map<Long, String> threadIdToTestIdentifier = new ConcurrentHashMap<>();
    /**
     * Reverse of threadIdToTestIdentifier; if two threads hold the same identifier, the later put
     * wins here.
     */
    private final Map<String, Long> testIdentifierToThreadId = new ConcurrentHashMap<>();
    /**
     * Holds the thread-local of each thread whose initialValue ran, so
     * removeTestIdentifierByThreadId can drop that registration by thread id.
     */
    private final Map<Long, ThreadLocal<String>> threadIdThreadLocal = new ConcurrentHashMap<>();

    /**
     * Built during field initialization, before the constructor sets initialTestIdentifier;
     * initialValue reads that field lazily on the first get in a thread, so it sees the
     * constructor's value.
     */
    private final ThreadLocal<String> perThreadTestIdentifier = createInheritableThreadLocal();

    //shouldn't be used directly, use #setCurrentTestIdentifier, #getCurrentTestIdentifier
    private String currentTestIdentifier = null;
    private String initialTestIdentifier = null;

    private List<TestColorListener> testColorListeners = new ArrayList<>();
    /**
     * Serializes setCurrentTestIdentifier so the compare, the update and the notifications of one
     * change do not interleave with another change.
     */
    private Object locker = new Object();
    boolean collectCoveragePerThread = false;

    public StateTracker(boolean collectCoveragePerThread) {
        this(null, collectCoveragePerThread);
    }

    public StateTracker(String initialTestIdentifier, boolean collectCoveragePerThread) {
        this.collectCoveragePerThread = collectCoveragePerThread;
        this.initialTestIdentifier = initialTestIdentifier;
        // In shared mode a non-null initial identifier replaces the null field; no listeners exist
        // yet. In per-thread mode the comparison inside already runs initialValue, which returns
        // this same value, so only the warning branch runs.
        setCurrentTestIdentifier(initialTestIdentifier);
    }

    public String getCurrentTestIdentifier() {
        return getCurrentTestIdentifierInternal(true);
    }

    public void setCurrentTestIdentifier(String newIdentifier) {
        synchronized (locker) {
            // Reads without fallback so the comparison sees the thread's own value, not the
            // single-entry or anonymous substitute.
            String currentIdentifier = getCurrentTestIdentifierInternal(false);
            // Proceeds only on a real change: null to "A", "A" to "B" or "A" to null; "A" to "A"
            // and null to null reach the warning.
            if ((currentIdentifier == null && newIdentifier != null) ||
                    (currentIdentifier != null && !currentIdentifier.equals(newIdentifier))) {
                String oldIdentifier = currentIdentifier;
                setCurrentTestIdentifierInternal(newIdentifier, oldIdentifier);
                for (TestColorListener testColorListener:testColorListeners) {
                    if (testColorListener != null) {
                        testColorListener.testIdentifierChanged(oldIdentifier, newIdentifier);
                    }
                }
            } else {
                LOG.warn("setCurrentTestIdentifier - newIdentifier is '" + newIdentifier + "' and currentTestIdentifier is '" + currentIdentifier + "'");
            }
        }
    }

    public List<TestColorListener> getTestColorListeners() {
        return testColorListeners;
    }

    public void addTestColorListener(TestColorListener testColorListener) {
        this.testColorListeners.add(testColorListener);
    }

    public String getTestIdentifierByThreadId(long threadId) {
        // Exactly one mapping answers for any thread id: {7: "A"} gives "A" for thread 9. With {7:
        // "A", 8: "B"}, or an empty map, thread 9 gets the anonymous identifier.
        if (threadIdToTestIdentifier.size() == 1) {
            String testIdentifier = threadIdToTestIdentifier.values().toArray()[0].toString();
            LOG.info("We have a single color in the server. Use it regardless to the thread id. testIdentifier: " + testIdentifier);
            LOG.info("threadIdToTestIdentifier:" + threadIdToTestIdentifier);
            LOG.info("testIdentifierToThreadId:" + testIdentifierToThreadId);
            return testIdentifier;
        }
        String testIdentifier = threadIdToTestIdentifier.get(threadId);
        if (testIdentifier == null) {
            LOG.info("We have an unknown thread id ({}) and '{}' known colors. Return it as Anonymous footprints in order to collect coverage.",
                    threadId, threadIdToTestIdentifier.size());
            LOG.info("threadIdToTestIdentifier:" + threadIdToTestIdentifier);
            LOG.info("testIdentifierToThreadId:" + testIdentifierToThreadId);
            testIdentifier = ANONYMOUS_FOOTPRINTS_TEST_INDETIFIER;
        }
        LOG.info("getTestIdentifierByThreadId. testIdentifier: " + testIdentifier);
        return  testIdentifier;
    }

    public Map<Long, String> getThreadIdToTestIdentifier() {
        return threadIdToTestIdentifier;
    }

    public void removeTestIdentifierByThreadId(long threadId) {
        String currentIdentifier = getTestIdentifierByThreadId(threadId);
        removeThreadToTestIdentifierMapping(currentIdentifier, threadId);
        ThreadLocal<String> threadLocal = threadIdThreadLocal.remove(threadId);
        // ThreadLocal.remove clears only the calling thread's value, so it runs only when the
        // caller is the thread being removed.
        if (threadLocal != null && threadId == Thread.currentThread().getId()) {
            threadLocal.remove();
        }

        notifyThreadRemoved(threadId);
    }

    private void notifyThreadRemoved(long threadId) {
        for (TestColorListener testColorListener:testColorListeners) {
            if (testColorListener != null) {
                testColorListener.threadRemoved(threadId);
            }
        }
    }

    public void removeCurrentTestIdentifier() {
        String currentIdentifier = null;
        try {
            if (!collectCoveragePerThread) {
                return;
            }
            currentIdentifier = this.perThreadTestIdentifier.get();
            // setCurrentTestIdentifierInternal never writes null into the thread-local, so the
            // remove on the next line is what clears it; the next get runs initialValue again.
            setCurrentTestIdentifier(null);
            this.perThreadTestIdentifier.remove();
            long threadId = Thread.currentThread().getId();
            removeThreadToTestIdentifierMapping(currentIdentifier, threadId);
        } catch (Exception e) {
            LOG.error("Failed to remove test identifier. Current thread id: '{}', Test Identifier: '{}'", Thread.currentThread().getId(), currentIdentifier);
        }
    }

    private String getCurrentTestIdentifierInternal(boolean tryToFallback) {
        if (collectCoveragePerThread) {
            String testIdentifier = perThreadTestIdentifier.get();
            if (tryToFallback && (testIdentifier == null || testIdentifier.isEmpty())) {
                return getTestIdentifierByThreadId(Thread.currentThread().getId());
            }
            return testIdentifier;
        }
        return currentTestIdentifier;
    }

    private void setCurrentTestIdentifierInternal(String newTestIdentifier, String oldIdentifier) {
        if (collectCoveragePerThread) {
            if (newTestIdentifier != null) {
                perThreadTestIdentifier.set(newTestIdentifier);
            }
            updateThreadToTestIdentifierMapping(newTestIdentifier, oldIdentifier);
        } else {
            currentTestIdentifier = newTestIdentifier;
        }
    }

    private void updateThreadToTestIdentifierMapping(String newTestIdentifier, String oldIdentifier) {
        long threadID = Thread.currentThread().getId();
        removeThreadToTestIdentifierMapping(oldIdentifier, threadID);
        if (newTestIdentifier != null) {
            threadIdToTestIdentifier.put(threadID, newTestIdentifier);
            testIdentifierToThreadId.put(newTestIdentifier, threadID);
        }
    }

    private void removeThreadToTestIdentifierMapping(String oldIdentifier, long threadID) {
        threadIdToTestIdentifier.remove(threadID);
        if (oldIdentifier != null) {
            testIdentifierToThreadId.remove(oldIdentifier);
        }
    }

    private InheritableThreadLocal<String> createInheritableThreadLocal() {
        // Being inheritable, a thread created while its parent holds a value starts with a copy,
        // so initialValue and its map registration run only in threads without an inherited value.
        return new InheritableThreadLocal<String>() {
            @Override
            protected String initialValue() {
                String testIdentifier = initialTestIdentifier;
                updateThreadToTestIdentifierMapping(testIdentifier, null);
                threadIdThreadLocal.put(Thread.currentThread().getId(), this);
                return testIdentifier;
            }
        };
    }

    public Map<String,Long> getTestIdentifierToThreadId() {
        return this.testIdentifierToThreadId;
    }
}
