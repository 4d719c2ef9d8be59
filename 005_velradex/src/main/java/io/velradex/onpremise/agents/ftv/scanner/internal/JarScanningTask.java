/*
 * Scans one jar file on a fork/join-style task. It opens the jar as a zip and puts one Jar metric
 * on the scan context's metrics queue. Each `.class` entry becomes an inner-class task, and each
 * `.jar` entry not on the third-party list becomes an inner-jar task; both are passed to the
 * shared executor. The boolean result is true when any entry task's `Try` failed, or when the zip
 * is reported as empty.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetricType;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * When processing JAR file, first list JAR entries. Then for each entry create either {@link InnerJarScanningRecursiveTask} or
 * {@link InnerClassProcessingTask}.
 */
public class JarScanningTask extends AbstractScanningRecursiveTask{

    private static final Logger LOG = LogFactory.getLogger(JarScanningTask.class);


    private final String jarPath;
    /**
     * Passed on to every inner-jar task, so nested archives are scheduled through the same
     * executor.
     */
    private final ForkJoinTaskExecutor taskExecutor;

    public JarScanningTask(AgentEnvironment anAgentEnv, ScanContext aScanContext, String aJarPath, ForkJoinTaskExecutor taskExecutor) {
        super(anAgentEnv, aScanContext);
        jarPath = aJarPath;
        this.taskExecutor = taskExecutor;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing JAR file: " + jarPath);

        return Try.of( () -> {
            // The `ZipFile` is closed when this block ends, after all entries have been mapped and
            // handed to the executor; the entry tasks receive this same open `ZipFile` as their
            // parent.
            try (ZipFile zipFile = new ZipFile(jarPath)){
                // `put` on the blocking queue can wait for space, which is why
                // `InterruptedException` is handled below.
                scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Jar, 1L));
                // The OR-reduction starts from false, so a jar with no `.class` or `.jar` entries
                // yields false; one failed entry turns the whole result true.
                return zipFile.stream()
                        .filter((ZipEntry zipEntry)-> ScanUtils.isClassOrJarSuffix(zipEntry.getName()))
                        .map((ZipEntry zipEntry)-> processFile(zipFile, zipEntry))
                        .map(Try::isFailure)
                        .reduce(false, Boolean::logicalOr);
            } catch (IOException ioe) {
                // Covers the scenario of an empty jar file
                if (ioe instanceof ZipException) {
                    // A `ZipException` mentioning "empty" ends the scan with true. Any other I/O
                    // failure is rethrown wrapped in `RuntimeException` inside `Try.of`.
                    if (ioe.getMessage().contains("empty")) {
                        return true;
                    }
                }
                throw new RuntimeException(ioe);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    Try<Boolean> processFile(ZipFile parentZipFile, ZipEntry ze) {
        AbstractScanningRecursiveTask task = null;

        // Only `.class` and `.jar` names get here because of the filter in `compute`. The
        // `.war`/`.ear` branch of `isJavaArchiveSuffix` therefore never matches from that path.
        if(ScanUtils.isClassSuffix(ze.getName())) {
            task = createProcessClassTask(parentZipFile, ze);
        } else if(ScanUtils.isJavaArchiveSuffix(ze.getName()) && shouldProcessJarFile(ze.getName())) {
            task = createProcessInnerJarTask(parentZipFile, ze);
        }
        // Entries skipped as known third-party jars land here and are reported as success, so they
        // never mark the jar as failed.
        if(task == null) {
            LOG.info("The file entry '" + ze.getName() + "' located in '" + parentZipFile.getName() + "' was not processed");
            return Try.success(true);
        }
        return taskExecutor.execute(task);
    }

    AbstractScanningRecursiveTask createProcessClassTask(ZipFile parentZipFile, ZipEntry ze) {
        LOG.debug("scheduling new inner-class-processing task for file: ".concat(ze.getName()));

        return new InnerClassProcessingTask(agentEnv, scanContext, parentZipFile, ze);
    }

    AbstractScanningRecursiveTask createProcessInnerJarTask(ZipFile parentZipFile, ZipEntry ze) {
        LOG.debug("scheduling new inner-jar-processing task for file: ".concat(ze.getName()));

        return new InnerJarScanningRecursiveTask(agentEnv, scanContext, parentZipFile, ze, taskExecutor);
    }

    /**
     * The exclusion check matches on the text after the last '/', so the entry's directory inside
     * the jar does not matter. Excluded jars are counted through `addMetric` rather than the queue
     * `put` used for the Jar metric.
     */
    private boolean shouldProcessJarFile(String filenamePath){
        if(scanUtils.isEmbeddedJarExcluded(filenamePath)) {
            scanContext.addMetric(new ScanMetric(ScanMetricType.ExcludedJar, 1L));
            LOG.info("build scanner skipped known 3rd party jar: ".concat(filenamePath));
            return false;
        }
        return true;
    }

}
