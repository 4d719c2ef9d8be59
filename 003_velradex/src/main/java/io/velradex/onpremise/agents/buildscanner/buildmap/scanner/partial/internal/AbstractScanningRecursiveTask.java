/*
 * Shared base for the fork/join scanning tasks, each computing a Try<Boolean>. The constructor
 * stores the configuration, arguments, scan context and workspace path, plus a ScanUtils from
 * getInstance, so every subclass filters and parses through that helper. Subclasses read a class's
 * bytes and build a ClassSignature. They then hand it to processClassSignature, which records
 * metrics and decides whether the signature goes onto the context's signatures queue.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ScanContext;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetricType;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Preconditions;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.RecursiveTask;

import io.velradex.dependencies.org.slf4j.Logger;

public abstract class AbstractScanningRecursiveTask extends RecursiveTask<Try<Boolean>> {

    private static final Logger LOG = LogFactory.getLogger(AbstractScanningRecursiveTask.class);

    /**
     * Outcome of processClassSignature; the class tasks turn only ADDED into a true result.
     */
    enum ClassScanResult {
        ADDED,
        SKIPPED_GENERATED,
        SKIPPED_BY_ANNOTATION
    }

    protected final String workspace;

    protected final ScanConfigurationInfo scanConfigurationInfo;

    protected final ScanModeArguments scanModeArguments;

    protected final ScanContext scanContext;

    protected final ScanUtils scanUtils;

    AbstractScanningRecursiveTask(ScanConfigurationInfo scanConfigurationInfo,
                                  ScanModeArguments scanModeArguments,
                                  ScanContext scanContext)
    {
        // Only the context is checked; scanModeArguments is dereferenced just below, so a null
        // there fails with NullPointerException.
        Preconditions.checkNotNull(scanContext, "illegal null scan-context");

        this.scanConfigurationInfo = scanConfigurationInfo;
        this.scanModeArguments = scanModeArguments;
        this.scanContext = scanContext;
        this.workspace = scanModeArguments.getWorkspacePath();

        this.scanUtils = ScanUtils.getInstance(scanConfigurationInfo, scanModeArguments);
    }

    protected ClassScanResult processClassSignature(ClassSignature signature) throws InterruptedException {

        // Class and method counts are queued before any filtering, so skipped classes are still
        // counted; for a generated class with 5 methods the queue gets CLASS 1, METHOD 5, then
        // SKIPPED_GENERATED_CLASS 1.
        this.scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.CLASS, 1));
        this.scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.METHOD, signature.getMethods().size()));

        if (scanUtils.skipGeneratedClasses() && scanUtils.isGeneratedClass(signature)) {
            LOG.info("Class was skipped as generated: {}", signature.getClassName());
            this.scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.SKIPPED_GENERATED_CLASS, 1));
            return ClassScanResult.SKIPPED_GENERATED;
        }

        // Checked only after the generated test, so a generated class that is also excluded by
        // annotation is counted once, as generated.
        if (scanUtils.isExcludedByAnnotation(signature)) {
            LOG.info("Class was skipped as excluded by annotation: {}", signature.getClassName());
            this.scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.ANNOTATION_EXCLUDED_CLASS, 1));
            return ClassScanResult.SKIPPED_BY_ANNOTATION;
        }

        // Only classes that pass both filters reach the signatures queue.
        this.scanContext.getSignaturesQueue().put(signature);
        return ClassScanResult.ADDED;
    }
}
