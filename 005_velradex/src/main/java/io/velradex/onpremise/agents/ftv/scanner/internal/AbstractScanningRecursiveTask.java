/*
 * Base for the fork/join scanning tasks, each of which computes a Try<Boolean>. The constructor
 * checks and stores the agent environment and scan context, reads the workspace root from the
 * sl.workspace property and takes the ScanUtils for that environment. Subclasses turn a class into
 * a ClassSignature and hand it to processClassSignature. That method records metrics and then
 * either drops the class or puts it on the signatures queue, which the batching consumer reads.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetricType;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.RecursiveTask;

public abstract class AbstractScanningRecursiveTask extends RecursiveTask<Try<Boolean>> {

    private static final Logger LOG = LogFactory.getLogger(AbstractScanningRecursiveTask.class);

    protected final String workspace;
    protected final AgentEnvironment agentEnv;
    protected final ScanContext scanContext;
    protected final ScanUtils scanUtils;

    /**
     * ADDED is the only outcome that puts the signature on the signatures queue, and subclasses
     * return true only for it.
     */
    enum ClassScanResult {ADDED, SKIPPED_GENERATED, SKIPPED_BY_ANNOTATION}

    AbstractScanningRecursiveTask(AgentEnvironment newAgentEnv, ScanContext aScanContext) {
        super();

        Assert.notNull(newAgentEnv, "agent environment must not be null");
        Assert.notNull(aScanContext, "illegal null scan-context");

        this.agentEnv = newAgentEnv;
        this.scanContext = aScanContext;
        this.workspace = newAgentEnv.getProperty("sl.workspace");
        this.scanUtils = ScanUtils.getInstance(this.agentEnv);
    }

    protected ClassScanResult processClassSignature(ClassSignature signature) throws InterruptedException {
        // Class and method counts are recorded before any skip check, so skipped classes are still
        // counted; a class with 4 methods adds Class 1 and Method 4.
        scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Class, 1L));
        scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Method, signature.getMethods().size()));

        // The generated check runs first and only when generated classes are to be skipped, so a
        // class that is both generated and excluded by annotation counts only as
        // SkippedGeneratedClass.
        if (scanUtils.skipGeneratedClasses() && scanUtils.isGeneratedClass(signature)) {
            LOG.info("Class was skipped as generated: {}", signature.getClassName());

            scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.SkippedGeneratedClass, 1L));
            return ClassScanResult.SKIPPED_GENERATED;
        } else if (scanUtils.isExcludedByAnnotation(signature)) {
            LOG.info("Class was skipped as excluded by annotation: {}", signature.getClassName());

            scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.AnnotationExcludedClass, 1L));
            return ClassScanResult.SKIPPED_BY_ANNOTATION;
        }

        scanContext.getSignaturesQueue().put(signature);
        return ClassScanResult.ADDED;
    }
}
