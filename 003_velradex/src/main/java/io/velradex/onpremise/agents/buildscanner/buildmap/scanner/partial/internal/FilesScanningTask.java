/*
 * Root scanning task: walks the workspace with Files.find, following links and keeping paths
 * accepted by scanUtils.fileFilter. Paths ending in the class suffix become a ClassProcessingTask.
 * Every other path goes through processJar, which skips non-archives and, when scanning by CD
 * agent, known third-party jars, and starts a JarScanningTask for the rest. Each child runs
 * through the shared ForkJoinTaskExecutor, which joins it before returning, and all child results
 * are folded with Try.reduce into one result.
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
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import io.velradex.dependencies.org.slf4j.Logger;
import lombok.var;

public class FilesScanningTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(FilesScanningTask.class);

    /**
     * Depth cap for recursive scans; Files.find counts the workspace itself as depth 0.
     */
    public static final int RECURSIVE_SCANNING_MAX_DEPTH = 127;

    /**
     * Passed on to every JarScanningTask so nested work runs through the same executor.
     */
    private final ForkJoinTaskExecutor taskExecutor;

    public FilesScanningTask(ScanConfigurationInfo scanConfigurationInfo,
                             ScanModeArguments scanModeArguments,
                             ScanContext aScanContext,
                             ForkJoinTaskExecutor taskExecutor) {

        super(scanConfigurationInfo, scanModeArguments, aScanContext);

        this.taskExecutor = taskExecutor;
    }

    @Override
    protected Try<Boolean> compute() {

        LOG.info("launching a file-scanning task");

        Path workspace = Paths.get(this.workspace);
        LOG.debug("Workspace PATH: " + workspace);

        // A non-recursive scan uses depth 1, which reaches only entries directly inside the
        // workspace.
        int maxDepth =  scanModeArguments.isRecursive() ? RECURSIVE_SCANNING_MAX_DEPTH : 1;

        // The stream holds open directory handles, so try-with-resources closes it.
        try (Stream<Path> paths = Files.find(workspace, maxDepth, scanUtils::fileFilter, FileVisitOption.FOLLOW_LINKS)) {

            // The stream is lazy, so children run one at a time as reduce pulls them; an empty
            // match yields the identity success(true).
            return paths.map(Path::toString)
                    .map(fileNamePath -> fileNamePath.endsWith(ScanUtils.CLASS_SUFFIX) ?
                            processClass(fileNamePath) : processJar(fileNamePath))
                    .reduce(Try.success(true), Try::reduce);

        }
        catch(IOException ioe) {
            return Try.failure(new RuntimeException(ioe));
        }

    }

    private Try<Boolean> processClass(String fileName)
    {
        LOG.debug("scheduling new class-processing task for file: " + fileName);

        var task = new ClassProcessingTask(scanConfigurationInfo, scanModeArguments, scanContext, fileName);

        return this.taskExecutor.execute(task);
    }

    private Try<Boolean> processJar(String fileNamePath)
    {
        // verify the file is indeed a jar
        if (!FilesScannerUtils.isJavaArchive(fileNamePath))
        {
            // Files that are neither classes nor archives count as success, so they never fail the
            // scan.
            return Try.success(true);
        }

        // The known third-party exclusion applies only when scanning by CD agent.
        if (scanUtils.isScanByCdAgent() && Known3rdPartyScanUtils.isJarExcludedAsKnown3rdParty(fileNamePath))
        {
            scanContext.addMetric(new ScanMetric(ScanMetricType.EXCLUDED_JAR, 1));
            LOG.info("build scanner skipped known 3rd party jar: " + fileNamePath);
            return Try.success(true);
        }

        LOG.debug("scheduling new jar-processing task for file: " + fileNamePath);

        var task = new JarScanningTask(scanConfigurationInfo, scanModeArguments, scanContext, fileNamePath, this.taskExecutor);

        return this.taskExecutor.execute(task);
    }
}
