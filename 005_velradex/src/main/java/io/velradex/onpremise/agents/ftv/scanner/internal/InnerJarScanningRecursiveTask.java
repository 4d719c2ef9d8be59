package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetricType;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a jar nested inside another archive as a stream, and scans each class entry it contains
 * from that stream.
 */
public class InnerJarScanningRecursiveTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(InnerJarScanningRecursiveTask.class);

    private final ZipFile parentZipFile;
    private final ZipEntry zipEntry;

    private final ForkJoinTaskExecutor taskExecutor;

    public InnerJarScanningRecursiveTask(AgentEnvironment anAgentEnv,
                                         ScanContext aScanContext,
                                         ZipFile aParentZipFile,
                                         ZipEntry aZipEntry,
                                         ForkJoinTaskExecutor taskExecutor) {
        super(anAgentEnv, aScanContext);

        this.parentZipFile = aParentZipFile;
        this.zipEntry = aZipEntry;
        this.taskExecutor = taskExecutor;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing JAR file: " + this.zipEntry + " from file " + this.parentZipFile);

        return Try.of(() -> {
            // Closing the JarInputStream also closes the entry stream of the parent zip. The
            // parent ZipFile itself stays open.
            try (JarInputStream jarInputStream = new JarInputStream(this.parentZipFile.getInputStream(this.zipEntry))) {
                // The jar is counted once it opens, even if reading fails later.
                scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Jar, 1));

                JarEntry jarEntry;
                while ((jarEntry = jarInputStream.getNextJarEntry()) != null) {
                    if (jarEntry.isDirectory()) continue;

                    String fileName = jarEntry.getName();
                    if (fileName.endsWith(ScanUtils.CLASS_SUFFIX)) {
                        // The results of the classes are ignored, so a failing class does not
                        // fail this jar. Nested jars inside this jar are not scanned.
                        processClass(jarEntry, jarInputStream);
                    }
                }
                return true;
            } catch (IOException | InterruptedException ioe) {
                throw new RuntimeException(ioe);
            }
        });
    }

    Try<Boolean> processClass(JarEntry entry, JarInputStream jarInputStream) {
        // The entry belongs to the nested stream, not to parentZipFile, so the class is read from
        // the stream, which stands on the entry. Excluded entries count as ExcludedClass.
        return Try.of(() -> {
            if (!scanUtils.isIncluded(scanUtils.normalizeName(entry.getName()))) {
                scanContext.addMetric(new ScanMetric(ScanMetricType.ExcludedClass, 1));
                return false;
            }
            return processClassSignature(scanUtils.createSignature(jarInputStream)) == ClassScanResult.ADDED;
        });
    }
}
