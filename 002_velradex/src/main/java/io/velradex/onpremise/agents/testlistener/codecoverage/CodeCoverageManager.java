/*
 * Routes coverage hits and drain requests to one implementation chosen at construction: a single
 * global set of collectors, or one set per thread. The constructor stores that choice in the
 * static field, so every instance method and both static hooks forward to whichever manager was
 * built last. The static hooks work only after a constructor has run in the same class loader;
 * before that they hit a null instance, and the exception is logged instead of thrown. Both
 * implementations build their collectors over the two shared containers held by the constructing
 * object, so per-thread collectors all wrap the same container objects.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.FootprintsChunk;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.ICodeCoverageManagerInternal;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.LineFootprintsChunk;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.LineFootprintsContainer;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.MethodFootprintsContainer;
import io.velradex.onpremise.agents.java.agent.core.entities.ThreadSafeMethodData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Delegates to a single static instance, which collects coverage either globally
 * or per thread, depending on the configuration.
 */

public class CodeCoverageManager implements ICodeCoverageManagerInternal{

	private static Logger LOG = LogFactory.getLogger(CodeCoverageManager.class);

    /**
     * Passed into every CoverageCollectors that either inner manager creates, including each
     * per-thread one, so all of them receive the same two container objects.
     */
    private MethodFootprintsContainer sharedMethodFootprintsData = new MethodFootprintsContainer();
    private LineFootprintsContainer sharedLineFootprintsData = new LineFootprintsContainer();

    public static final int REPORTED_FILES_INITIAL_SIZE = 1024*5;

    /**
     * Static so the static hooks can reach it without a reference, and overwritten by every
     * construction; collectors made by an earlier manager stop receiving hits.
     */
    private static ICodeCoverageManagerInternal instance;

    /**
     * The choice is fixed for the life of this instance; switching modes requires constructing a
     * new manager, which also replaces the static instance.
     */
    public CodeCoverageManager(boolean collectExtendedFootprints, boolean collectCoveragePerThread) {
        if(collectCoveragePerThread) {
            instance = new PerThreadCodeCoverageManager(collectExtendedFootprints);
        } else {
            instance = new RegularCodeCoverageManager(collectExtendedFootprints);
        }

        LOG.info("Created instance: {}",instance);
    }

    @Override
    public synchronized Map<Long,FootprintsChunk> getAllFootprintsAndClear() {
        return instance.getAllFootprintsAndClear();
    }

    @Override
    public synchronized Map<Long, LineFootprintsChunk> getAllLineFootprintsAndClear() {
        return instance.getAllLineFootprintsAndClear();
    }

    @Override
    public void clearFootprintsForCurrentThread() {
        // Takes the id on the calling thread so the per-thread manager sees it equal to the
        // current thread and unregisters that thread's collectors rather than only draining them.
        long threadId = Thread.currentThread().getId();
        instance.clearFootprintsByThreadId(threadId);
    }

    @Override
    public synchronized FootprintsChunk getFootprintsAndClear() {
        return instance.getFootprintsAndClear();
    }

    @Override
    public synchronized LineFootprintsChunk getLineFootprintsAndClear() {
        return instance.getLineFootprintsAndClear();
    }

    @Override
    public synchronized void clearFootprintsByThreadId(long threadId) {
        instance.clearFootprintsByThreadId(threadId);
    }

    @Override
    public void _reportMethodHit(int runtimeMethodId) {
        instance._reportMethodHit(runtimeMethodId);
    }

    @Override
    public void _reportLineHit(int runtimeFileId, int lineNumber) {
        instance._reportLineHit(runtimeFileId,lineNumber);
    }

    @Override
    public synchronized int addMethod(ThreadSafeMethodData methodData) {
        return instance.addMethod(methodData);
    }

    @Override
    public synchronized int addFile(String fileName) {
        return instance.addFile(fileName);
    }

    @Override
    public ThreadSafeMethodData[] getMethodData() {
        return instance.getMethodData();
    }

    /**
     * Catches every exception, so coverage failures never propagate into the code being measured.
     * If no manager has been constructed yet, the read below yields null and the call ends in a
     * NullPointerException that is handled here.
     */
    public static void reportMethodHit(int runtimeMethodId) {
       try {
           ICodeCoverageManagerInternal codeCoverageManager = instance;
           codeCoverageManager._reportMethodHit(runtimeMethodId);
       } catch(Exception e) {
           handleHitException(e, "method");
       }
    }

    public static void reportLineHit(int runtimeFileId, int lineNumber) {
        try {
            ICodeCoverageManagerInternal codeCoverageManager = instance;
            codeCoverageManager._reportLineHit(runtimeFileId, lineNumber);
        } catch(Exception e) {
            handleHitException(e, "line");
        }
    }
    /**
     * Both paths record the exception with ErrorsManager; only NullPointerException gets the
     * separate message that includes the class loader.
     */
    private static void handleHitException(Exception e, String hitName) {
       if (e instanceof NullPointerException) {
           handleHitNullPointerException((NullPointerException) e, hitName);
           return;
       }

        LOG.error("Failed to report " + hitName + " hit. Error: ", e);
        ErrorsManager.getInstance().setLastErrorAsString(e);
    }

    private static void handleHitNullPointerException(NullPointerException e, String hitName) {
        // Static fields exist once per class per class loader, so a copy of this class loaded by
        // another loader has its own static instance, which may still be null.
        ClassLoader classLoader = CodeCoverageManager.class.getClassLoader();
        LOG.error("Failed to report " + hitName + " hit due to null pointer exception." +
                " It might be due to different class loader. Class Loader: '{}' Error: ", classLoader, e);
        ErrorsManager.getInstance().setLastErrorAsString(e);
    }

    /**
     * Holds one CoverageCollectors for the whole JVM; hits from every thread land in the same
     * collectors.
     */
    class RegularCodeCoverageManager implements ICodeCoverageManagerInternal {
        private CoverageCollectors coverageCollectors;
        private MethodFootprintsCollector methodFootprintsCollector;
        private LineFootprintsCollector lineFootprintsCollector;

        public RegularCodeCoverageManager(boolean collectExtendedFootprints) {
            coverageCollectors = new CoverageCollectors(collectExtendedFootprints,
                    sharedMethodFootprintsData,
                    sharedLineFootprintsData);

            this.methodFootprintsCollector = coverageCollectors.getMethodFootprintsCollector();
            this.lineFootprintsCollector = coverageCollectors.getLineFootprintsCollector();
        }

        @Override
        public Map<Long, FootprintsChunk> getAllFootprintsAndClear() {
            Map<Long, FootprintsChunk> results = new HashMap<>();

            // With no per-thread split, the single chunk is stored under the key -1, so the result
            // is always a one-entry map such as {-1: chunk}.
            Long threadId =-1L;
            results.put(threadId, methodFootprintsCollector.getFootprintsAndClear());

            return results;
        }

        @Override
        public Map<Long, LineFootprintsChunk> getAllLineFootprintsAndClear() {
            Map<Long, LineFootprintsChunk> results = new HashMap<>();

            Long threadId =-1L;
            results.put(threadId, lineFootprintsCollector.getLineFootprintsAndClear());

            return results;
        }

        /**
         * No per-thread state exists in this mode, so nothing is cleared; the outer clear for the
         * current thread also reaches only the empty method below.
         */
        @Override
        public void clearFootprintsForCurrentThread() {}

        @Override
        public FootprintsChunk getFootprintsAndClear() {
            return methodFootprintsCollector.getFootprintsAndClear();
        }

        @Override
        public LineFootprintsChunk getLineFootprintsAndClear() {
            return lineFootprintsCollector.getLineFootprintsAndClear();
        }

        @Override
        public void clearFootprintsByThreadId(long threadId) {}

        @Override
        public int addMethod(ThreadSafeMethodData methodData) {
            return methodFootprintsCollector.addMethod(methodData);
        }

        @Override
        public int addFile(String fileName) {
            return lineFootprintsCollector.addFile(fileName);
        }

        @Override
        public ThreadSafeMethodData[] getMethodData() {
            return coverageCollectors.getMethodFootprintsCollector().getMethodData();
        }

        @Override
        public void _reportMethodHit(int runtimeMethodId) {
            methodFootprintsCollector._reportMethodHit(runtimeMethodId);
        }

        @Override
        public void _reportLineHit(int runtimeFileId, int lineNumber) {
            lineFootprintsCollector.reportLineHit(runtimeFileId,lineNumber);
        }
    }

    /**
     * Creates collectors lazily for each thread on its first access and records them by thread id,
     * so another thread can later drain or clear them.
     */
    class PerThreadCodeCoverageManager implements ICodeCoverageManagerInternal {

        /**
         * Its initialValue runs on the first get() in a thread that has no value yet, or after
         * remove(); any method below that calls get() can therefore create and register a
         * collector.
         */
        private final ThreadLocal<CoverageCollectors> perThreadCoverageCollector;
        /**
         * Read by the drain-all methods and by clears for other threads, which cannot reach
         * another thread's ThreadLocal value directly.
         */
        private final Map<Long,CoverageCollectors> coverageContainerPerThread = new ConcurrentHashMap<>();
        /**
         * Every entry holds the same ThreadLocal object (the anonymous one below), kept so a clear
         * can call remove() on it.
         */
        private final Map<Long, ThreadLocal<CoverageCollectors>> threadIdToThreadLocal = new ConcurrentHashMap<>();

        public PerThreadCodeCoverageManager(boolean collectExtendedFootprints) {
            perThreadCoverageCollector = new ThreadLocal<CoverageCollectors>() {

                @Override protected CoverageCollectors initialValue() {
                    CoverageCollectors cc = new CoverageCollectors(collectExtendedFootprints,
                            sharedMethodFootprintsData,
                            sharedLineFootprintsData);

                    // Registration happens on the thread that triggered creation, so the key is
                    // always the id of the thread owning the value.
                    long threadId = Thread.currentThread().getId();
                    coverageContainerPerThread.put(threadId, cc);
                    threadIdToThreadLocal.put(threadId,this);

                    LOG.info("Creating new Coverage Collector. threadIdToThreadLocal: '{}'",threadIdToThreadLocal);
                    LOG.info("coverageContainerPerThread: '{}'",coverageContainerPerThread);
                    return cc;
                }
            };
        }

        @Override
        public synchronized Map<Long,FootprintsChunk> getAllFootprintsAndClear() {
            Map<Long,FootprintsChunk> results = new HashMap<>();

            // Drains only threads still registered; a thread that cleared its own footprints
            // no longer appears until it reports again and gets a new collector.
            for(Map.Entry<Long, CoverageCollectors> threadToCoverageCollector : coverageContainerPerThread.entrySet()) {
                Long threadId = threadToCoverageCollector.getKey();
                CoverageCollectors cc = threadToCoverageCollector.getValue();
                results.put(threadId,cc.getMethodFootprintsCollector().getFootprintsAndClear());
            }

            return results;
        }

        @Override
        public synchronized Map<Long, LineFootprintsChunk> getAllLineFootprintsAndClear() {
            Map<Long, LineFootprintsChunk> results = new HashMap<>();

            // Same pass as the method drain, over line collectors; each registered thread gets an
            // entry, even if its chunk is empty.
            for(Map.Entry<Long, CoverageCollectors> threadToCoverageCollector : coverageContainerPerThread.entrySet()) {
                Long threadId = threadToCoverageCollector.getKey();
                CoverageCollectors cc = threadToCoverageCollector.getValue();
                results.put(threadId,cc.getLineFootprintsCollector().getLineFootprintsAndClear());
            }

            return results;
        }

        @Override
        public void clearFootprintsForCurrentThread() {
            long threadId = Thread.currentThread().getId();
            clearFootprintsByThreadId(threadId);
        }

        @Override
        public synchronized FootprintsChunk getFootprintsAndClear() {
            // Returns only the calling thread's footprints; on a thread without collectors this
            // first creates and registers an empty one.
            return perThreadCoverageCollector.get().getMethodFootprintsCollector().getFootprintsAndClear();
        }

        @Override
        public synchronized LineFootprintsChunk getLineFootprintsAndClear() {
            return perThreadCoverageCollector.get().getLineFootprintsCollector().getLineFootprintsAndClear();
        }

        @Override
        public synchronized void clearFootprintsByThreadId(long threadId) {
            LOG.info("clearFootprintsByThreadId. ThreadID: {}",threadId);
            // ThreadLocal.remove() affects only the calling thread, so for another thread's id the
            // footprints are drained and discarded while its registration stays. An unknown id
            // does nothing.
            if (threadId != Thread.currentThread().getId()) {
                CoverageCollectors cc = coverageContainerPerThread.get(threadId);
                if (cc != null) {
                    cc.getMethodFootprintsCollector().getFootprintsAndClear();
                    cc.getLineFootprintsCollector().getLineFootprintsAndClear();
                }
                return;
            }
            // For the calling thread the collectors are unregistered without being drained, so
            // their footprints never appear in a later drain-all; the next hit on this thread
            // creates fresh collectors through initialValue.
            coverageContainerPerThread.remove(threadId);
            ThreadLocal<CoverageCollectors> threadLocal = threadIdToThreadLocal.remove(threadId);
            if(threadLocal != null) {
                threadLocal.remove();
            }
        }

        @Override
        public int addMethod(ThreadSafeMethodData methodData) {
            // Registers the method with the calling thread's collector, creating that collector
            // first if this thread has none.
            return perThreadCoverageCollector.get().getMethodFootprintsCollector().addMethod(methodData);
        }

        @Override
        public synchronized int addFile(String fileName)
        {
            return perThreadCoverageCollector.get().getLineFootprintsCollector().addFile(fileName);
        }

        @Override
        public ThreadSafeMethodData[] getMethodData() {
            return perThreadCoverageCollector.get().getMethodFootprintsCollector().getMethodData();
        }

        @Override
        public void _reportMethodHit(int runtimeMethodId)
        {
            LOG.info("_reportMethodHit. Current Thread ID:: '{}', MethodID: '{}'",Thread.currentThread().getId(),runtimeMethodId);
            perThreadCoverageCollector.get().getMethodFootprintsCollector()._reportMethodHit(runtimeMethodId);
        }

        @Override
        public void _reportLineHit(int runtimeFileId, int lineNumber)
        {
            perThreadCoverageCollector.get().getLineFootprintsCollector().reportLineHit(runtimeFileId,lineNumber);
        }

    }
}
