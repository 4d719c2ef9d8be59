/*
 * Scans one .class file on disk, given by its path. compute normalizes the path and runs the
 * inclusion filter, adding the CD-agent filter when scanning by CD agent. A passing file is
 * opened, turned into a ClassSignature and handed to processClassSignature. The result is true
 * only when the signature was queued, and false when the file was filtered out or skipped.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ScanContext;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Preconditions;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.velradex.dependencies.org.slf4j.Logger;
import lombok.var;

public class ClassProcessingTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(ClassProcessingTask.class);

    private final String classToProcessName;

    public ClassProcessingTask(ScanConfigurationInfo scanConfigurationInfo,
                               ScanModeArguments scanModeArguments,
				   ScanContext aScanContext,
                               String aClassToProcessFileName) {

        super(scanConfigurationInfo, scanModeArguments, aScanContext);

        // Rejects a file name that the Preconditions check finds to have no text, before any
        // filtering or file access.
        Preconditions.checkHasText(aClassToProcessFileName , "illegal class file name: " + aClassToProcessFileName);

        this.classToProcessName = aClassToProcessFileName;
    }

    @Override
    protected Try<Boolean> compute() {

        LOG.debug("processing CLASS file: " + classToProcessName);

        return Try.of(() -> {

            try {

                // The normalized form is used only for filtering; the original path is what gets
                // opened below.
                String filedPath = scanUtils.normalizeName(classToProcessName);

                // When not scanning by CD agent, only isClassIncluded decides.
                if (scanUtils.isClassIncluded(filedPath) && (!scanUtils.isScanByCdAgent() || scanUtils.isClassIncludedForCDAgentScan(filedPath))) {

                    try (InputStream classStream = Files.newInputStream(Paths.get(classToProcessName))) {
                        ClassSignature signature = scanUtils.createSignature(classStream);
                        var result = processClassSignature(signature);
                        return result == ClassScanResult.ADDED;
                    }
                }

                // A filtered-out file records no metric here.
                return false;

            } catch (Exception ie) {
                // Checked I/O and interrupt exceptions are wrapped so they can leave the Try.of
                // supplier.
                throw new RuntimeException(ie);
            }
        });
    }
}
