/*
 * Builds CodeCoverageContext instances, each with its own MethodHitsCollectorV2 fed by the shared
 * MethodDataCollector and an Interval starting at the current clock offset. Thread-based and
 * span-based test contexts are cached per TestId so every thread or span of the same test joins
 * one context, while init, anonymous and plain test contexts are created fresh on each call. Hits
 * can be merged from one context into another, which first ends the source's interval; cached
 * contexts are merged and emptied in bulk, or removed singly with their interval ended.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.dependencies.org.jetbrains.annotations.Nullable;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.core.TestId;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CodeCoverageContextFactory {

    private static final Logger LOGGER = LogFactory.getLogger(CodeCoverageContextFactory.class);
    private static final String SPAN_TEST = "span-test";
    private static final String THREAD_TEST = "thread-test";
    private static final String TEST = "test";
    private static final String ANONYMOUS = "anonymous";
    private static final String INIT = "init";

    private final MethodDataCollector methodDataCollector;
    private final TimeClockDispatcher timeClockDispatcher;
    /**
     * Shared by thread and span contexts, so whichever kind first registers a TestId fixes that
     * context's tag.
     */
    private final ConcurrentMap<TestId, CodeCoverageContext> testIdContextMap         = new ConcurrentHashMap<>();

    public CodeCoverageContextFactory(MethodDataCollector methodDataCollector, TimeClockDispatcher timeClockDispatcher) {
        this.methodDataCollector = methodDataCollector;
        this.timeClockDispatcher = timeClockDispatcher;
    }

    public CodeCoverageContext createContext(CodeCoverageContext previousContext,
                                             String tag, String newExecutionId,
                                             String testName,
                                             boolean initFootprints) {
        // A null newExecutionId keeps the previous context's id; with no previous context either,
        // the id stays null until initContextExecutionId sets it.
        String previousExecutionId = previousContext != null ? previousContext.getExecutionId() : null;
        String executionId = newExecutionId != null ? newExecutionId : previousExecutionId;
        LOGGER.debug("create {} context executionId: {} testName: {} initFootprints: {}", tag, executionId,
                                                                                       testName, initFootprints);
        return CodeCoverageContext.builder()
                .tag(tag)
                .methodHitsCollectorV2(new MethodHitsCollectorV2(methodDataCollector))
                .testName(testName)
                .initFootprints(initFootprints)
                .collectionInterval(new Interval(timeClockDispatcher.getOffsetMs()))
                .executionId(executionId)
                .build();
    }

    public CodeCoverageContext createInitContext() {
        return createContext(null, INIT, null, null, true);
    }

    public CodeCoverageContext createAnonymousContext(CodeCoverageContext previousContext, String executionId) {
        return createContext(previousContext, ANONYMOUS, executionId, null, false);
    }

    private CodeCoverageContext createTestContext(String tag, String executionId, String testName) {
        return createContext(null, tag, executionId, testName, false);
    }

    private CodeCoverageContext createTestContext(String tag, TestId testId) {
        return createContext(null, tag, testId.getExecutionId(), testId.getTestName(), false);
    }

    public CodeCoverageContext createThreadTestContext(TestId testId, long threadId) {
        // computeIfAbsent makes concurrent first calls for one TestId share a single context; each
        // caller then adds its thread id, so hasRelatedThreads stays true until every added thread
        // is removed.
        CodeCoverageContext codeCoverageContext = testIdContextMap.computeIfAbsent(testId, this::createThreadTestContext);
        codeCoverageContext.addThreadId(threadId);
        return codeCoverageContext;
    }

    private CodeCoverageContext createThreadTestContext(TestId testId) {
        return createTestContext(THREAD_TEST, testId.getExecutionId(), testId.getTestName());
    }

    public CodeCoverageContext createSpanTestContext(TestId testId, @Nullable String spanId) {
        // An empty TestId gets no context and the caller receives null; a null spanId still
        // creates or returns the context but records no span.
        if (testId.isEmpty()) {
            return null;
        }
        CodeCoverageContext codeCoverageContext = testIdContextMap.computeIfAbsent(testId, this::createSpanTestContext);
        if (spanId != null) {
            codeCoverageContext.addSpanId(spanId);
        }
        return codeCoverageContext;
    }

    private CodeCoverageContext createSpanTestContext(TestId testId) {
        return createTestContext(SPAN_TEST, testId);
    }

    public CodeCoverageContext createTestContext(String executionId, String testName) {
        return createTestContext(TEST, executionId, testName);
    }

    public CodeCoverageContext initContextExecutionId(CodeCoverageContext previousContext, String newExecutionId) {
        // Only fills a missing id: a context that already has one, or a null new id, returns the
        // same instance. The copy built here is a new object sharing the original's collector and
        // interval references, so hits keep accumulating in one place.
        if (previousContext.getExecutionId() == null && newExecutionId != null ) {
            LOGGER.debug("set executionId {} for previousContext", newExecutionId);
            return previousContext.toBuilder().executionId(newExecutionId).build();
        }
        return previousContext;
    }

    public void reportMethodHitsToAnotherContext(CodeCoverageContext sourceCodeCoverageContext, CodeCoverageContext targetCodeCoverageContext) {
        // Ends the source interval before reading its hits; each hit method's id is then added to
        // the target collector, while the source keeps its own hits.
        sourceCodeCoverageContext.endCollection(timeClockDispatcher.getOffsetMs());
        sourceCodeCoverageContext.getMethodsHits()
                                 .getHittedMethods()
                                 .stream()
                                 .map(MethodData::getMethodId)
                                 .forEach(methodId -> reportMethodHitToContext(targetCodeCoverageContext, methodId));
    }

    private void reportMethodHitToContext(CodeCoverageContext codeCoverageContext, int runtimeMethodId) {
        codeCoverageContext.getMethodHitsCollectorV2().addHit(runtimeMethodId);
    }

    public void reportAllThreadsMethodHitsToContext(CodeCoverageContext targetCodeCoverageContext) {
        // Merges every cached thread and span context into the target, ending each one's interval,
        // then empties the cache so later calls for the same TestId start new contexts.
        testIdContextMap.values().forEach(ctx -> reportMethodHitsToAnotherContext(ctx, targetCodeCoverageContext));
        testIdContextMap.clear();
    }

    public MethodDataCollector getMethodDataCollector() {
        return methodDataCollector;
    }

    public ConcurrentMap<TestId, CodeCoverageContext> getTestIdContextMap() {
        return testIdContextMap;
    }

    public CodeCoverageContext getThreadContextFromMap(TestId testId){
        return testIdContextMap.get(testId);
    }

    public void removeFromThreadMap(TestId testId){
        // Removing a TestId that is not cached does nothing; otherwise the removed context's
        // interval ends at the current offset.
        CodeCoverageContext coverageContext = testIdContextMap.remove(testId);
        if(coverageContext != null){
            coverageContext.endCollection(timeClockDispatcher.getOffsetMs());
        }
    }

}
