/*
 * Walks the workspace directory tree and starts one sub-task for each file that passes the scan
 * filter. Class files become ClassProcessingTask; every other match is treated as a jar and
 * becomes JarScanningTask unless it is excluded. Each sub-task runs through the
 * ForkJoinTaskExecutor, which waits for it to finish. All results are folded into one Try<Boolean>
 * with Try::reduce.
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
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class FilesScanningTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(FilesScanningTask.class);

    private final ForkJoinTaskExecutor taskExecutor;

    public FilesScanningTask(AgentEnvironment anAgentEnv,
                             ScanContext aScanContext,
                             ForkJoinTaskExecutor taskExecutor) {
        super(anAgentEnv, aScanContext);

        this.taskExecutor = taskExecutor;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.info("launching a file-scanning task");

        Path workspace = Paths.get(this.workspace);
        LOG.debug("Workspace PATH: " + workspace);

        // For each file visited: execute a new task to start scanning of the file accordingly
        try (Stream<Path> paths = Files.find(workspace, Integer.MAX_VALUE, this.scanUtils::fileFilter, FileVisitOption.FOLLOW_LINKS)) {
            // The fold starts from success(true), so a workspace with no matching files gives
            // success(true).
            return paths.map(Path::toString)
                        .map(fileNamePath -> fileNamePath.endsWith(ScanUtils.CLASS_SUFFIX) ? processClass(fileNamePath) : processJar(fileNamePath))
                        .reduce(Try.success(true), Try::reduce);
        } catch (IOException ioe) {
            // An IOException from opening the walk becomes a failed Try instead of propagating.
            return Try.failure(new RuntimeException(ioe));
        }
    }

    Try<Boolean> processClass(String fileName) {
        LOG.debug("scheduling new class-processing task for file: ".concat(fileName));
        ClassProcessingTask task = new ClassProcessingTask(this.agentEnv, this.scanContext, fileName);
        return taskExecutor.execute(task);
    }

    Try<Boolean> processJar(String fileNamePath) {
        if (this.scanUtils.isJarExcluded(fileNamePath)) {
            // Excluded jars are counted through addMetric and return success(true), so they leave
            // the folded result unchanged.
            this.scanContext.addMetric(new ScanMetric(ScanMetricType.ExcludedJar, 1));
            LOG.info("build scanner skipped known 3rd party jar: ".concat(fileNamePath));
            return Try.success(true);
        }

        LOG.debug("scheduling new jar-processing task for file: ".concat(fileNamePath));
        JarScanningTask task = new JarScanningTask(this.agentEnv, scanContext, fileNamePath, taskExecutor);
        return taskExecutor.execute(task);
    }
}
