/*
 * Scans one class entry of an archive that is already open as a ZipFile. The entry name is
 * normalized and checked against the inclusion rules. An included entry is read into a
 * ClassSignature and passed to processClassSignature; an excluded entry is counted as
 * ExcludedClass and yields false.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetricType;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class InnerClassProcessingTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(InnerClassProcessingTask.class);
    /**
     * This task never closes the ZipFile, and the file has to stay open until compute has read the
     * entry from it.
     */
    private final ZipFile parentZipFile;
    private final ZipEntry zipEntry;


    public InnerClassProcessingTask(AgentEnvironment anAgentEnv,
                                    ScanContext aScanContext,
                                    ZipFile aParentZipFile,
                                    ZipEntry aZipEntry) {
        super(anAgentEnv, aScanContext);

        this.parentZipFile = aParentZipFile;
        this.zipEntry = aZipEntry;
    }


    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing CLASS file: " + this.zipEntry.getName());

        return Try.of(() -> {
            String filedPath = this.scanUtils.normalizeName(this.zipEntry.getName());
            if (this.scanUtils.isIncluded(filedPath)) {
                try (InputStream classStream = this.parentZipFile.getInputStream(this.zipEntry)) {
                    ClassSignature signature = this.scanUtils.createSignature(classStream);
                    ClassScanResult result = processClassSignature(signature);

                    // Only ADDED yields true; generated and annotation-excluded classes yield
                    // false.
                    return result == ClassScanResult.ADDED;
                } catch (IOException | InterruptedException ioe) {
                    // IO and interruption failures are rethrown unchecked inside the Try.of
                    // lambda.
                    throw new RuntimeException(ioe);
                }
            } else {
                scanContext.addMetric(new ScanMetric(ScanMetricType.ExcludedClass, 1));
                return false;
            }
        });
    }
}
