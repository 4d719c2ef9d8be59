/*
 * Scans a single class file from disk. The file name is normalized and checked against the
 * inclusion rules. Only an included file is opened, turned into a ClassSignature and passed to
 * processClassSignature.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ClassProcessingTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(ClassProcessingTask.class);

    private final String classToProcessName;

    public ClassProcessingTask(AgentEnvironment anAgentEnv,
                               ScanContext aScanContext,
                               String aClassToProcessFileName) {
        super(anAgentEnv, aScanContext);

        Assert.hasText(aClassToProcessFileName, "illegal class file name: ".concat(aClassToProcessFileName));
        this.classToProcessName = aClassToProcessFileName;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing CLASS file: " + this.classToProcessName);
        return Try.of(() -> {
            try {
                // The normalized name is used only for the inclusion check; the file itself is
                // opened by the original path.
                String filedPath = this.scanUtils.normalizeName(this.classToProcessName);
                if (this.scanUtils.isIncluded(filedPath)) {
                    try (InputStream classStream = Files.newInputStream(Paths.get(this.classToProcessName))) {
                        ClassSignature signature = this.scanUtils.createSignature(classStream);
                        ClassScanResult result = processClassSignature(signature);
                        // True means the signature was queued; a skipped generated or
                        // annotation-excluded class gives false.
                        return result == ClassScanResult.ADDED;
                    }
                }
            } catch (Exception e) {
                // Checked exceptions, including InterruptedException from the queue puts, are
                // rethrown unchecked inside the Try.of lambda.
                throw new RuntimeException(e);
            }

            // A file that is not included yields false without recording an ExcludedClass metric.
            return false;
        });
    }
}
