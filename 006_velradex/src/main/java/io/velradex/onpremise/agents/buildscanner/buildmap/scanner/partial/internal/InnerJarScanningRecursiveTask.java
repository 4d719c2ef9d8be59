/*
 * Reads one archive nested inside an outer zip file by streaming that entry through a
 * JarInputStream rather than extracting it. It first records one JAR metric, then walks the
 * entries in order, builds a signature for each class file that passes the include check, and
 * hands it to processClassSignature. Archives nested one level deeper are only logged at debug and
 * never scanned. I/O errors and interruptions are rethrown unchecked from inside the Try.of
 * lambda.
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
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.velradex.dependencies.org.slf4j.Logger;

public class InnerJarScanningRecursiveTask extends AbstractScanningRecursiveTask {
    private static final Logger LOG = LogFactory.getLogger(InnerJarScanningRecursiveTask.class);

    private final ZipFile parentZipFile;
    private final ZipEntry zipEntry;
    private final ForkJoinTaskExecutor taskExecutor;

    public InnerJarScanningRecursiveTask(
            ScanConfigurationInfo scanConfigurationInfo,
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
        LOG.debug("processing JAR file: " + zipEntry + " from file " + parentZipFile);

        return Try.of(() -> {
            // The try block closes only the JarInputStream over the entry. The parent ZipFile
            // stays open, because it belongs to the task that created this one.
            try (JarInputStream is = new JarInputStream(parentZipFile.getInputStream(zipEntry))) {
                // The put call can throw InterruptedException, which is caught below together with
                // IOException.
                scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.JAR, 1L));

                JarEntry jarEntry;
                while ((jarEntry = is.getNextJarEntry()) != null) {
                    // Directory entries have no bytes to scan, so they are skipped before any
                    // suffix check.
                    if (jarEntry.isDirectory()) {
                        continue;
                    }

                    String fileName = jarEntry.getName();
                    if (fileName.endsWith(ScanUtils.CLASS_SUFFIX)) {
                        if (scanUtils.isClassIncluded(fileName)) {
                            LOG.debug("processing class file: " + fileName + " from jar: " + zipEntry.getName());
                            // createSignature reads from the stream while it is positioned at the
                            // current entry's data. The next getNextJarEntry call then skips
                            // whatever part of that entry is still unread.
                            ClassSignature signature = scanUtils.createSignature(is);
                            processClassSignature(signature);
                        }
                    } else if (FilesScannerUtils.isJavaArchive(fileName)) {
                        LOG.debug("skipped scanning archive " + fileName + " (it is inner in " +
                                zipEntry.getName() + " which is inner in " + parentZipFile.getName() + ")"
                        );
                    }
                }
                // This point is reached only after every entry has been read. An entry that is
                // neither a class nor an archive is passed over without a log line.
                return true;
            } catch (IOException | InterruptedException ioe) {
                // Both checked exceptions are wrapped in RuntimeException so they can leave the
                // lambda passed to Try.of.
                throw new RuntimeException(ioe);
            }
        });
    }
}
