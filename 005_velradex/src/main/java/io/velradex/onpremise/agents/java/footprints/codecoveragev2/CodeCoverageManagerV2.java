/*
 * Routes method and line hits reported by instrumented code into coverage contexts, and hands
 * collected contexts out as raw footprint requests. A single instance is created by init and
 * reached through getInstance, and the static report methods swallow any failure through the hit
 * exception handler. Method hits go to the current thread's context when per-thread mode is on and
 * such a context exists, and otherwise to the shared default context, while line hits go to one
 * line collector. Rolling over the default context to a test or anonymous context ends the old one
 * at the current clock offset and packages it. Thread contexts are opened by startThreadContext,
 * closed by closeThreadContext and fetched later from the factory's test-id map.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.HitExceptionHandler;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.LineHitsCollector;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.MethodDataCollector;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsRequestUtils;
import io.velradex.onpremise.agents.otel.SpanDetails;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;

import java.util.ArrayList;
import java.util.List;

public class CodeCoverageManagerV2 implements ICodeCoverageManagerNgV1 {
    private static final Logger LOGGER = LogFactory.getLogger(CodeCoverageManagerV2.class);

    /**
     * Set once by init, which ignores later calls; initForTests replaces it unconditionally and
     * resetInstanceForTests clears it.
     */
    private static CodeCoverageManagerV2 instance;

    /**
     * The shared default context. It is swapped only under the instance lock in replaceContext,
     * while hit reporting reads it without locking.
     */
    private CodeCoverageContext context;

    private final TimeClockDispatcher timeClockDispatcher;

    private final MethodDataCollector methodDataCollector;

    private final LineHitsCollector lineHitsCollector;

    private final boolean useThreadContext;

    /**
     * Holds each thread's own context; it is consulted only when useThreadContext is true.
     */
    private final ThreadLocal<CodeCoverageContext> threadContextHolder = new ThreadLocal<>();

    private final OtelExclusionsManager otelExclusionsManager;

    private final CodeCoverageContextFactory contextFactory;


    private CodeCoverageManagerV2(TimeClockDispatcher timeClockDispatcher,
                                  CodeCoverageContextFactory contextFactory,
                                  LineHitsCollector lineHitsCollector,
                                  OtelExclusionsManager otelExclusionsManager,
                                  boolean useThreadContext) {

        this.timeClockDispatcher = timeClockDispatcher;

        this.lineHitsCollector = lineHitsCollector;
        this.contextFactory = contextFactory;

        // Method registration uses the factory's collector, while line hits use the collector
        // passed in here.
        methodDataCollector = contextFactory.getMethodDataCollector();

        // Collection starts in the factory's initial context before any test begins.
        context = contextFactory.createInitContext();

        this.otelExclusionsManager = otelExclusionsManager;

        this.useThreadContext = useThreadContext;
    }

    private CodeCoverageManagerV2(TimeClockDispatcher timeClockDispatcher,
                                  OtelExclusionsManager otelExclusionsManager,
                                  boolean useThreadContext,
                                  CodeCoverageContextFactory contextFactory) {
        this(
            timeClockDispatcher,
            contextFactory,
            new LineHitsCollector(),
            otelExclusionsManager,
            useThreadContext
        );
    }

    /**
     * Because the method is synchronized, concurrent first calls build only one instance, and the
     * arguments of every later call are dropped.
     */
    public synchronized static void init(TimeClockDispatcher timeClockDispatcher,
                                         OtelExclusionsManager otelExclusionsManager,
                                         boolean useThreadContext,
                                         CodeCoverageContextFactory contextFactory) {
        if (instance == null) {
            instance =  new CodeCoverageManagerV2(timeClockDispatcher, otelExclusionsManager, useThreadContext, contextFactory);
        }
    }

    /**
     * Throws the dispatcher wrapper's initialization exception when init has not run yet; the
     * static report methods catch it.
     */
    public static CodeCoverageManagerV2 getInstance() {
        if (instance == null) {
            throw new EventsDispatcherWrapper.InitializationException(CodeCoverageManagerV2.class.getSimpleName());
        }

        return instance;
    }

    public boolean isUseThreadContext() {
        return useThreadContext;
    }

    private CodeCoverageContext getDefaultContext() {
        return context;
    }
    
    private CodeCoverageContext getThreadContext() {
        return useThreadContext ? this.threadContextHolder.get() : null;
    }

    /**
     * A thread context takes priority. Without one, including whenever per-thread mode is off,
     * hits fall back to the default context.
     */
    private CodeCoverageContext getContext() {
        CodeCoverageContext threadContext = getThreadContext();
        return threadContext != null ? threadContext : getDefaultContext();
    }

    private void reportMethodHit(CodeCoverageContext codeCoverageContext, int runtimeMethodId) {
        codeCoverageContext.getMethodHitsCollectorV2().addHit(runtimeMethodId);
    }

    @Override
    public void addMethodHit(int runtimeMethodId) {
        reportMethodHit(getContext(), runtimeMethodId);
    }

    @Override
    public int registerMethod(String uniqueId, String fileName) {
        return methodDataCollector.registerMethod(uniqueId, fileName);
    }

    @Override
    public void addLineHit(int runtimeFileId, int lineNumber) {
        lineHitsCollector.addLineHit(runtimeFileId, lineNumber);
    }

    @Override
    public int addFile(String fileName) {
        return lineHitsCollector.addFile(fileName);
    }

    /**
     * The new context is installed before the old one's collection is ended, so hits read after
     * the swap land in the new context.
     */
    private synchronized CodeCoverageContext replaceContext(CodeCoverageContext newContext) {
        CodeCoverageContext previousContext = context;
        context = newContext;

        previousContext.endCollection(timeClockDispatcher.getOffsetMs());
        return previousContext;
    }

    @Override
    public synchronized RawFootprintsRequest getRawFootprintsRequestAndResetToTestContext(String newExecutionId, String newTestName) {
        CodeCoverageContext previousContext = replaceContext(contextFactory.createTestContext(newExecutionId, newTestName));
        return FootprintsRequestUtils.createRawFootprintsRequest(contextFactory.initContextExecutionId(previousContext, newExecutionId));
    }

    @Override
    public synchronized RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext(String newExecutionId) {

        // Without per-thread mode, the factory is asked to report all threads' method hits into
        // the default context before it is replaced, so they go into this request.
        if (!useThreadContext) {
            contextFactory.reportAllThreadsMethodHitsToContext(getDefaultContext());
        }

        // The anonymous context is built from the current default context, which is read before
        // replaceContext swaps it out.
        CodeCoverageContext previousContext = replaceContext(contextFactory.createAnonymousContext(getDefaultContext(), newExecutionId));

        return FootprintsRequestUtils.createRawFootprintsRequest(contextFactory.initContextExecutionId(previousContext, newExecutionId));
    }

    @Override
    public synchronized RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext() {
        // A null execution id is passed on to the factory unchanged.
        return getRawFootprintsRequestAndResetToAnonymousContext(null);
    }

    private TestId createTestIdFromContext(CodeCoverageContext codeCoverageContext) {
        return new TestId(codeCoverageContext.getTestName(), codeCoverageContext.getExecutionId());
    }

    /**
     * Runs after the thread binding has already been removed. It excludes the span's
     * instrumentation from later per-thread use, logs a warning, emits a
     * PER_THREAD_COVERAGE_DISABLED event and folds all threads' hits into the default context.
     */
    private synchronized void finalizeThreadContextUse(String reason, SpanDetails spanDetails) {
        excludeInstrumentation(spanDetails);
        LOGGER.warn(reason);
        AgentLifeCycle.notifyMsgEvent(AgentEventCode.PER_THREAD_COVERAGE_DISABLED, reason);
        contextFactory.reportAllThreadsMethodHitsToContext(getDefaultContext());
    }

    @Override
    public synchronized boolean startThreadContext(TestId testId, SpanDetails spanDetails) {
        // Returns false without touching any state when per-thread mode is off or the span's
        // instrumentation is excluded, including names that finalizeThreadContextUse excluded
        // earlier.
        if (!useThreadContext || otelExclusionsManager.isInstrumentationExcluded(spanDetails)) {
            return false;
        }

        // Any context still open on this thread is closed first. A NULL_COVERAGE_CONTEXT or VALID
        // status lets the new context start, and only UNEXPECTED aborts.
        ContextStatus contextStatus = verifyContextState(testId, true, spanDetails);
        if (contextStatus == ContextStatus.UNEXPECTED) {
            return false;
        }

        CodeCoverageContext codeCoverageContext = contextFactory.createThreadTestContext(testId, Thread.currentThread().getId());
        threadContextHolder.set(codeCoverageContext);

        return true;
    }

    // Closes the current thread context; on an unexpected state per-thread coverage is disabled for the span's instrumentation
    private ContextStatus verifyContextState(TestId testId, boolean isNewContextStarted, SpanDetails spanDetails) {
        CodeCoverageContext threadCodeCoverageContext = getThreadContext();

        TestId testIdFromContext = threadCodeCoverageContext != null ? createTestIdFromContext(threadCodeCoverageContext) : null;

        LOGGER.debug("try to close thread context isNewContextStarted: {},  testId: {}, testIdFromContext: {}, current thread : {}",
            isNewContextStarted, testId, testIdFromContext, Thread.currentThread());

        if(threadCodeCoverageContext == null){
            return ContextStatus.NULL_COVERAGE_CONTEXT;
        }

        // The thread binding is removed before the checks, so even on UNEXPECTED this thread falls
        // back to the default context.
        threadContextHolder.remove();

        // testIdFromContext is non-null here because the context was non-null. A start over a
        // context with a non-empty test id, for example test A still open when test B starts, is
        // rejected.
        boolean tryReuseAlreadyOpenedContext = isNewContextStarted && !testIdFromContext.isEmpty();
        if (tryReuseAlreadyOpenedContext) {
            String reason = "Try reuse already opened context, context testId: '" + testIdFromContext + "', new testId: '" + testId +"', debug span info: " + spanDetails ;
            finalizeThreadContextUse(reason, spanDetails);
            return ContextStatus.UNEXPECTED;
        }
        
        // On close, the given id must equal the context's own; closing with B while A's context is
        // bound gives UNEXPECTED.
        boolean threadContextTestIdWasChanged = !isNewContextStarted && !testIdFromContext.equals(testId);
        if (threadContextTestIdWasChanged) {
            String reason = "Thread context testId was changed from '" + testIdFromContext + "' to '" + testId + "', debug span info: " + spanDetails;
            finalizeThreadContextUse(reason, spanDetails);
            return ContextStatus.UNEXPECTED;
        }

        LOGGER.debug("close thread context for testId: {}", testId);

        // Only the VALID path ends collection at the current offset and detaches the thread id.
        // Nothing here removes the context from the factory's test-id map; that happens when its
        // footprints are fetched.
        threadCodeCoverageContext.endCollection(timeClockDispatcher.getOffsetMs());
        threadCodeCoverageContext.removeThreadId(Thread.currentThread().getId());

        return ContextStatus.VALID;
    }

    private void excludeInstrumentation(SpanDetails spanDetails) {
        otelExclusionsManager.addRuntimeExcludeInstrumentationName(spanDetails.getInstrumentationInfo().getName());
    }


    @Override
    public synchronized boolean closeThreadContext(TestId testId, SpanDetails spanDetails) {
        // A thread with no bound context yields NULL_COVERAGE_CONTEXT, so this returns false in
        // that case as well as on a mismatch.
        return verifyContextState(testId, false, spanDetails) == ContextStatus.VALID;
    }
    
    private RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId, CodeCoverageContext threadContext){
        // Removes the map entry before packaging, so each thread context is handed out at most
        // once.
        contextFactory.removeFromThreadMap(testId);
        return FootprintsRequestUtils.createRawFootprintsRequest(threadContext);
    }

    private synchronized RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId, boolean checkRelatedThreads) {
        
        LOGGER.debug("getThreadFootprintsAndReset for testId {} and checkRelatedThreads {}",testId,checkRelatedThreads);

        CodeCoverageContext threadContext = contextFactory.getThreadContextFromMap(testId);

        if(threadContext == null){
            LOGGER.debug("threadContext is null for testId {}",testId);
            return null;
        }

        // With checking on, a context that still has related threads stays in the map and null is
        // returned, so a later call can fetch it.
        if(checkRelatedThreads){
            if(threadContext.hasRelatedThreads()){
                LOGGER.debug("testId {} has related threads",testId);
                return null;
            }
            return getThreadRawFootprintsRequestAndCleanMap(testId, threadContext);
        }

        return getThreadRawFootprintsRequestAndCleanMap(testId, threadContext);
    }

    @Override
    public synchronized RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId) {
        LOGGER.debug("getThreadRawFootprintsRequestAndCleanMap testId {}",testId);
        // A null test id yields null without consulting the map.
        return testId != null ? getThreadRawFootprintsRequestAndCleanMap(testId, true) : null;
    }

    @Override
    public synchronized List<RawFootprintsRequest> getAllThreadRawFootprintsRequestAndCleanMap() {
        LOGGER.debug("getAllThreadRawFootprintsRequestAndCleanMap threadsTestIdContextMap.keySet {}",contextFactory.getTestIdContextMap().keySet());
        List<RawFootprintsRequest> result = new ArrayList<>();
        // Related-thread checks are skipped here, so each test id listed in the map is packaged
        // regardless of other threads.
        for(TestId testId : contextFactory.getTestIdContextMap().keySet()){
            result.add(getThreadRawFootprintsRequestAndCleanMap(testId, false));
        }
        return result;
    }

    /**
     * Entry point for instrumented code. Catching Throwable keeps a coverage failure, including an
     * uninitialized manager, from propagating into the instrumented method.
     */
    public static void reportMethodHit(int runtimeMethodId) {
        try {
            getInstance().addMethodHit(runtimeMethodId);
        } catch (Throwable e) {
            HitExceptionHandler.handleHitException(CodeCoverageManagerV2.class, e, "method");
        }
    }

    public static void reportLineHit(int runtimeFileId, int lineNumber) {
        try {
            getInstance().addLineHit(runtimeFileId, lineNumber);
        } catch (Throwable e) {
            HitExceptionHandler.handleHitException(CodeCoverageManagerV2.class, e, "line");
        }
    }

    /**
     * Skips init's null check and replaces any existing instance, letting the caller supply its
     * own line collector.
     */
    static void initForTests(TimeClockDispatcher timeClockDispatcher,
                             CodeCoverageContextFactory contextFactory,
                             LineHitsCollector lineHitsCollector,
                             OtelExclusionsManager otelExclusionsManager,
                             boolean useThreadContext){
        instance = new CodeCoverageManagerV2(timeClockDispatcher, contextFactory, lineHitsCollector, otelExclusionsManager, useThreadContext);
    }

    static void resetInstanceForTests(){
        instance = null;
    }
}
