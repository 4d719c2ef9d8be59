/*
 * Scans one class entry inside an already open ZipFile. compute normalizes the entry name and
 * applies only isClassIncluded. It then reads the entry, builds a ClassSignature and hands it to
 * processClassSignature, returning true only when the signature was queued. A filtered-out entry
 * records an EXCLUDED_CLASS metric and returns false.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ScanContext;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetricType;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.velradex.dependencies.org.slf4j.Logger;
import lombok.var;

public class InnerClassProcessingTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(InnerClassProcessingTask.class);

    /**
     * Owned by the caller: this task opens and closes only the entry's stream, never the ZipFile,
     * so it must stay open until compute runs.
     */
    private final ZipFile parentZipFile;
    private final ZipEntry zipEntry;

    public InnerClassProcessingTask(ScanConfigurationInfo scanConfigurationInfo,
                                    ScanModeArguments scanModeArguments,
                                    ScanContext aScanContext,
                                    ZipFile aParentZipFile,
                                    ZipEntry aZipEntry) {

        super(scanConfigurationInfo, scanModeArguments, aScanContext);

        this.parentZipFile = aParentZipFile;
        this.zipEntry = aZipEntry;
    }


    @Override
    protected Try<Boolean> compute() {

        LOG.debug("processing CLASS file: " + zipEntry.getName());

        return Try.of(() -> {

            String filedPath = scanUtils.normalizeName(zipEntry.getName());

            if (scanUtils.isClassIncluded(filedPath)) {

                // The entry stream is closed after parsing, whether or not parsing succeeds.
                try (InputStream classStream = parentZipFile.getInputStream(zipEntry)) {
                    ClassSignature signature = scanUtils.createSignature(classStream);
                    var result = processClassSignature(signature);
                    return result == ClassScanResult.ADDED;

                } catch (IOException | InterruptedException ioe) {
                    throw new RuntimeException(ioe);
                }
            }

            // Counted here only for entries rejected by the inclusion filter; generated or
            // annotation-excluded classes are counted in processClassSignature.
            scanContext.addMetric(new ScanMetric(ScanMetricType.EXCLUDED_CLASS, 1));

            return false;
        });
    }
}
