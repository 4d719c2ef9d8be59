/*
 * Scans a jar stored as an entry inside an open ZipFile, reading it as a stream without extracting
 * it first. compute records a JAR metric, then walks the entries in order. Directories are
 * skipped, and included class entries are parsed straight from the stream and passed to
 * processClassSignature. Nested archives are copied to a temporary file and scanned by a
 * JarScanningTask on the shared executor. The result is true once the walk ends; an I/O or
 * interrupt failure is logged and rethrown wrapped.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ScanContext;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetricType;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.utils.FilesScannerUtils;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;

public class InnerJarScanningRecursiveTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(InnerJarScanningRecursiveTask.class);

    /**
     * Owned by the caller and never closed here, so it must stay open while this task reads from
     * it.
     */
    private final ZipFile parentZipFile;
    private final ZipEntry zipEntry;
    private final ForkJoinTaskExecutor taskExecutor;

    public InnerJarScanningRecursiveTask(ScanConfigurationInfo scanConfigurationInfo,
                                         ScanModeArguments scanModeArguments,
                                         ScanContext aScanContext,
                                         ZipFile aParentZipFile,
                                         ZipEntry aZipEntry,
                                         ForkJoinTaskExecutor taskExecutor) {

        super(scanConfigurationInfo, scanModeArguments, aScanContext);

        this.parentZipFile = aParentZipFile;
        this.zipEntry = aZipEntry;
        this.taskExecutor = taskExecutor;
    }


    @Override
    protected Try<Boolean> compute() {

        LOG.debug("processing JAR file: '{}' from file: {}", zipEntry, parentZipFile.getName());

        return Try.of(() -> {

            try (JarInputStream is = new JarInputStream(parentZipFile.getInputStream(zipEntry))) {

                // Recorded only after the JarInputStream has opened, so an entry that cannot be
                // read as a jar adds no JAR metric.
                scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.JAR, 1));

                JarEntry jarEntry;
                // getNextJarEntry moves the stream to the next entry and returns null after the
                // last one, which ends the loop.
                while ((jarEntry = is.getNextJarEntry()) != null) {

                    if (jarEntry.isDirectory()) {
                        continue;
                    }

                    String fileName = jarEntry.getName();
                    if (fileName.endsWith(ScanUtils.CLASS_SUFFIX)) {

                        if (this.scanUtils.isClassIncluded(fileName)) {
                            LOG.debug("processing class file: '{}' from jar: {}", fileName, zipEntry);

                            // Reads from the shared jar stream, which yields only the current
                            // entry's bytes until the next getNextJarEntry call.
                            ClassSignature signature = scanUtils.createSignature(is);
                            // The scan result is not used; this task's result does not depend on
                            // how many classes were added.
                            processClassSignature(signature);
                        }

                    } else if (FilesScannerUtils.isJavaArchive(fileName)) {

                        LOG.debug("processing inner JAR file: '{}' from parent jar: {}", zipEntry, parentZipFile.getName());

                        Path tempFile = generateTemporaryFileName();
                        // Copies only the current entry's bytes; with no replace option the copy
                        // fails if the target already exists, which the random name makes
                        // unlikely.
                        long bytesWritten = Files.copy(is, tempFile);

                        if (bytesWritten > 0 ) {  // skip empty entries
                            // The returned Try is not inspected, so a failed nested scan leaves
                            // this task's result unchanged; the executor joins it before the next
                            // entry is read.
                            createJarScanningTask(tempFile.toString());
                        }
                    }
                }

                return true;

            } catch (IOException | InterruptedException ioe) {
                LOG.warn("Unexpected inner JAR processing issue: {}", ioe.getMessage());
                throw new RuntimeException(ioe);
            }
        });
    }

    private static Path generateTemporaryFileName()
    {
        // Builds a path such as <tmpdir>/sl-cd-build-tmp-<uuid>.zip; the file itself is created
        // later by Files.copy in compute.
        return Paths.get(System.getProperty("java.io.tmpdir"), "sl-cd-build-tmp-" + UUID.randomUUID() + ".zip");
    }

    private Try<Boolean> createJarScanningTask(String fileNamePath)
    {
        LOG.debug("scheduling new inner jar-processing task for file: {} / {} (temp: {}) ", parentZipFile, zipEntry, fileNamePath);

        var task = new JarScanningTask(scanConfigurationInfo, scanModeArguments, scanContext, fileNamePath, this.taskExecutor);

        return this.taskExecutor.execute(task);
    }
}
