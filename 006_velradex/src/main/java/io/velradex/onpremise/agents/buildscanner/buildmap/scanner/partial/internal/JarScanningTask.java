/*
 * Opens a jar from a filesystem path as a ZipFile and counts it as one JAR metric. For each entry
 * whose name has a class or archive suffix, it builds a child task, either class processing or
 * inner-jar scanning, and runs that task through the shared ForkJoinTaskExecutor. Child tasks
 * receive this ZipFile, which the try block closes once the entry stream finishes. Embedded known
 * third-party jars are excluded only when isScanByCdAgent holds.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ScanContext;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetricType;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.utils.FilesScannerUtils;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import io.velradex.dependencies.org.slf4j.Logger;

public class JarScanningTask extends AbstractScanningRecursiveTask {
    private static final Logger LOG = LogFactory.getLogger(JarScanningTask.class);

    private final String jarPath;
    private final ForkJoinTaskExecutor taskExecutor;

    public JarScanningTask(
            ScanConfigurationInfo scanConfigurationInfo,
            ScanModeArguments scanModeArguments,
            ScanContext aScanContext,
            String aJarPath,
            ForkJoinTaskExecutor taskExecutor) {
        super(scanConfigurationInfo, scanModeArguments, aScanContext);
        this.jarPath = aJarPath;
        this.taskExecutor = taskExecutor;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing archive file: " + jarPath);

        return Try.of(() -> {
            try (ZipFile zipFile = new ZipFile(jarPath)) {
                scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.JAR, 1L));

                // The map step is lazy and anyMatch stops at the first child Try that is a
                // failure, so the remaining entries are then never processed. The result is true
                // in that case and false when every child succeeded.
                return zipFile.stream()
                        .filter(zipEntry -> ScanUtils.isClassOrJarSuffix(zipEntry.getName()))
                        .map(zipEntry -> processFile(zipFile, zipEntry))
                        .anyMatch(Try::isFailure);
            } catch (IOException ioe) {
                // an empty archive is not treated as an error
                if (ioe instanceof ZipException && ioe.getMessage().contains("empty")) {
                    return true;
                }
                throw new RuntimeException(ioe);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * The task type is chosen by name. For example, "lib/x.jar" is not a class but is an archive,
     * so it gets an inner-jar task unless it is excluded as third party. An excluded jar passed
     * the earlier suffix filter, so it reaches the null branch and returns success(true).
     */
    Try<Boolean> processFile(ZipFile parentZipFile, ZipEntry zipEntry) {
        AbstractScanningRecursiveTask task = null;

        if (ScanUtils.isClassSuffix(zipEntry.getName())) {
            task = createProcessClassTask(parentZipFile, zipEntry);
        } else if (FilesScannerUtils.isJavaArchive(zipEntry.getName()) && shouldProcessJarFile(zipEntry.getName())) {
            task = createProcessInnerJarTask(parentZipFile, zipEntry);
        }

        if (task == null) {
            LOG.info("The file entry '" + zipEntry.getName() + "' located in '" + parentZipFile.getName() + "' was not processed");
            return Try.success(true);
        }

        // The child's Try is returned as it is, and the anyMatch in compute inspects it.
        return taskExecutor.execute(task);
    }

    AbstractScanningRecursiveTask createProcessClassTask(ZipFile parentZipFile, ZipEntry zipEntry) {
        LOG.debug("scheduling new inner-class-processing task for file: ".concat(zipEntry.getName()));
        return new InnerClassProcessingTask(scanConfigurationInfo, scanModeArguments, scanContext, parentZipFile, zipEntry);
    }

    AbstractScanningRecursiveTask createProcessInnerJarTask(ZipFile parentZipFile, ZipEntry zipEntry) {
        LOG.debug("scheduling new inner-jar-processing task for file: ".concat(zipEntry.getName()));
        return new InnerJarScanningRecursiveTask(scanConfigurationInfo, scanModeArguments, scanContext, parentZipFile, zipEntry, taskExecutor);
    }

    private boolean shouldProcessJarFile(String filenamePath) {
        // Exclusion needs both conditions. The skipped jar is counted through addMetric as
        // EXCLUDED_JAR, not through the metrics queue used for JAR.
        if (scanUtils.isScanByCdAgent() && Known3rdPartyScanUtils.isEmbeddedJarExcludedAs3rdParty(filenamePath)) {
            scanContext.addMetric(new ScanMetric(ScanMetricType.EXCLUDED_JAR, 1L));
            LOG.info("build scanner skipped known 3rd party jar: ".concat(filenamePath));
            return false;
        }
        return true;
    }
}
