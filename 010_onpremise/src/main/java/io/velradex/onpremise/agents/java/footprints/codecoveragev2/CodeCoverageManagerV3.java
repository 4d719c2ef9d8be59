/*
 * Coverage manager that sends each method hit either to a per-context collector or to the V2
 * manager it wraps. One instance is created by init and fetched by getInstance, and instrumented
 * code reaches it through the static reportMethodHit and reportLineHit hooks. Only addMethodHit
 * has logic of its own. It asks the provider set by initCodeCoverageContextProvider for the
 * current CodeCoverageContext and falls back to the V2 manager when there is no provider or no
 * context. Registration, line hits and the building and resetting of footprints requests pass
 * straight to the V2 manager.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.onpremise.agents.java.footprints.HitExceptionHandler;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.otel.ICodeCoverageContextProvider;
import io.velradex.onpremise.agents.otel.SpanDetails;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;

import java.util.List;

/**
 * The V2 manager, but a method hit goes to the coverage context that travels with the current
 * OpenTelemetry context when there is one (the provider is handed in by the OpenTelemetry
 * extension); everything else is done by the V2 manager.
 */
public class CodeCoverageManagerV3 implements ICodeCoverageManagerNgV1 {

    /**
     * Null until init runs, and getInstance throws while it is null.
     */
    private static CodeCoverageManagerV3 instance;

    private final CodeCoverageManagerV2 delegate;

    /**
     * Volatile so that a provider set on one thread is seen by instrumented code on other threads.
     * It is null until initCodeCoverageContextProvider is called, and while it is null every
     * method hit goes to the delegate.
     */
    private volatile ICodeCoverageContextProvider codeCoverageContextProvider;

    private CodeCoverageManagerV3(CodeCoverageManagerV2 delegate) {
        this.delegate = delegate;
    }

    /**
     * Only the first call has any effect.
     */
    public static synchronized void init(CodeCoverageManagerV2 delegate) {
        // A later call with another delegate is ignored, so the instance keeps its first delegate.
        if (instance == null) {
            instance = new CodeCoverageManagerV3(delegate);
        }
    }

    public static CodeCoverageManagerV3 getInstance() {
        // Called before init, this throws, and the static hooks catch that and report it as a
        // failed hit.
        if (instance == null) {
            throw new EventsDispatcherWrapper.InitializationException(CodeCoverageManagerV3.class.getSimpleName());
        }
        return instance;
    }

    public void initCodeCoverageContextProvider(ICodeCoverageContextProvider codeCoverageContextProvider) {
        this.codeCoverageContextProvider = codeCoverageContextProvider;
    }

    @Override
    public void addMethodHit(int runtimeMethodId) {
        // The field is read once into a local, so the null check and the call use the same
        // provider even if it is replaced in between.
        ICodeCoverageContextProvider provider = codeCoverageContextProvider;
        CodeCoverageContext context = provider != null ? provider.getCodeCoverageContext() : null;
        if (context != null) {
            context.getMethodHitsCollectorV2().addHit(runtimeMethodId);
        } else {
            // There is no provider, or the provider gave no context, so the V2 manager records the
            // hit.
            delegate.addMethodHit(runtimeMethodId);
        }
    }

    @Override
    public int registerMethod(String uniqueId, String fileName) {
        // Runtime method ids are handed out by the V2 manager, and addMethodHit passes that same
        // id to either a context's collector or the V2 manager.
        return delegate.registerMethod(uniqueId, fileName);
    }

    @Override
    public int addFile(String fileName) {
        return delegate.addFile(fileName);
    }

    @Override
    public void addLineHit(int runtimeFileId, int lineNumber) {
        // Line hits never go to a context. Every one of them reaches the V2 manager.
        delegate.addLineHit(runtimeFileId, lineNumber);
    }

    @Override
    public RawFootprintsRequest getRawFootprintsRequestAndResetToTestContext(String newExecutionId, String newTestName) {
        return delegate.getRawFootprintsRequestAndResetToTestContext(newExecutionId, newTestName);
    }

    @Override
    public RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext(String newExecutionId) {
        return delegate.getRawFootprintsRequestAndResetToAnonymousContext(newExecutionId);
    }

    @Override
    public RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext() {
        return delegate.getRawFootprintsRequestAndResetToAnonymousContext();
    }

    @Override
    public boolean startThreadContext(TestId testId, SpanDetails spanDetails) {
        return delegate.startThreadContext(testId, spanDetails);
    }

    @Override
    public boolean closeThreadContext(TestId testId, SpanDetails spanDetails) {
        return delegate.closeThreadContext(testId, spanDetails);
    }

    @Override
    public RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId) {
        return delegate.getThreadRawFootprintsRequestAndCleanMap(testId);
    }

    @Override
    public List<RawFootprintsRequest> getAllThreadRawFootprintsRequestAndCleanMap() {
        return delegate.getAllThreadRawFootprintsRequestAndCleanMap();
    }

    /**
     * Instrumentation hooks, like those of the V2 manager.
     */
    public static void reportMethodHit(int runtimeMethodId) {
        // Any Throwable is caught and reported, including the one getInstance throws before init,
        // so a coverage failure is not thrown into the instrumented code.
        try {
            getInstance().addMethodHit(runtimeMethodId);
        } catch (Throwable e) {
            HitExceptionHandler.handleHitException(CodeCoverageManagerV3.class, e, "method");
        }
    }

    /**
     * Same guard as reportMethodHit, with "line" as the hit name passed on.
     */
    public static void reportLineHit(int runtimeFileId, int lineNumber) {
        try {
            getInstance().addLineHit(runtimeFileId, lineNumber);
        } catch (Throwable e) {
            HitExceptionHandler.handleHitException(CodeCoverageManagerV3.class, e, "line");
        }
    }
}
