/*
 * Runs static bytecode instrumentation for one module. executeGoal returns OK without doing any
 * work when instrumentation is disabled, and fails when the build scanner has neither run nor had
 * its cache used. Otherwise it validates the directories, optionally copies the original classes
 * into a backup directory, and passes one directory input to the executor factory. When a backup
 * exists, the executor reads from the copy, so output written into classesDirectory never
 * overwrites the files being read. Any exception from these steps becomes a failure result instead
 * of propagating, and the build configuration comes from the shared execution data and general
 * parameters.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.instrumentation.StaticInstrumentationExecutor;
import io.velradex.onpremise.agents.instrumentation.configuration.BuildConfiguration;
import io.velradex.onpremise.agents.instrumentation.configuration.InstrumentationConfiguration;
import io.velradex.onpremise.agents.instrumentation.transform.TransformationInput;
import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.staticparams.StaticParamsNormalizer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Procedure that executes the static instrumentation goal.
 * It transforms bytecode of compiled classes.
 */
public class ExecuteStaticInstrGoalProc extends ExecutePluginGoalProc {

    /**
     * Factory interface for running the static instrumentation executor.
     */
    @FunctionalInterface
    public interface ExecutorFactory {
        /**
         * Receives the two configurations, the inputs to transform, the inputs to leave out and
         * the output directory; executeGoal always passes exactly one input and an empty exclusion
         * list, and any exception thrown here is reported by executeGoal as a failure.
         */
        void execute(
                InstrumentationConfiguration instrConfig,
                BuildConfiguration buildConfig,
                List<TransformationInput> inputs,
                List<TransformationInput> exclusions,
                File outputDir) throws Exception;
    }

    /**
     * Builds a new StaticInstrumentationExecutor on every call, so no executor state carries over
     * from one goal run to the next.
     */
    private static final ExecutorFactory DEFAULT_FACTORY = (instrConfig, buildConfig, inputs, exclusions, outputDir) -> {
        StaticInstrumentationExecutor executor = new StaticInstrumentationExecutor(instrConfig, buildConfig);
        executor.execute(inputs, exclusions, outputDir);
    };

    private final ExecutorFactory executorFactory;

    public ExecuteStaticInstrGoalProc(PluginGoal goal) {
        // Uses the real executor; the two-argument constructor lets callers supply their own
        // factory.
        this(goal, DEFAULT_FACTORY);
    }

    /**
     * Constructor with a custom executor factory.
     */
    public ExecuteStaticInstrGoalProc(PluginGoal goal, ExecutorFactory executorFactory) {
        super(goal);
        // The factory is stored unchecked and is only called once the disabled and scanner checks
        // have passed.
        this.executorFactory = executorFactory;
    }

    @Override
    public PluginExecResult executeGoal() {
        PluginExecResult result = new PluginExecResult();
        PluginParameters.StaticInstrParams params = getStaticInstrParams();
        
        // Check if static instrumentation is disabled
        if (!params.isEnabled()) {
            // A disabled goal is reported as OK, not as skipped.
            getGoalLogger().info("Static instrumentation is disabled");
            result.setOk();
            return result;
        }

        // Verify scanner has run
        if (!isBuildScannerReady()) {
            getGoalLogger().error("Build scanner must run before static instrumentation. Ensure 'scanner' goal runs before 'instrument' goal.");
            result.setFailure("Build scanner must run before static instrumentation");
            return result;
        }

        try {
            executeStaticInstrumentation(params);
            result.setOk();
            getGoalLogger().info("Static instrumentation completed successfully for module '{}'", getModuleName());
        } catch (Exception e) {
            getGoalLogger().error("Static instrumentation failed for module '{}'", getModuleName(), e);
            // Picks the failure text in this order: the exception message if non-empty, else the
            // cause's toString, else "Unhandled error"; e.g. an exception with no message wrapping
            // an IOException reports that IOException's text.
            String error = StringUtils.isNotEmpty(e.getMessage()) ? e.getMessage() : (e.getCause()!=null? e.getCause().toString() : "Unhandled error");
            result.setFailure(error);
        }
        return result;
    }

    /**
     * True as soon as the scanner was invoked in this build; otherwise, test-only and
     * functional-test runs never accept the scanner cache, and other runs are ready only if the
     * cache was used.
     */
    private boolean isBuildScannerReady() {
        if (BuildLifeCycle.isBuildScannerInvoked()) {
            return true;
        }

        if (getGeneralParams().isRunTestOnly() || getGeneralParams().isRunFunctionalTests()) {
            return false;
        }

        return BuildLifeCycle.getExecData().buildScannerCacheUsed();
    }

    private void executeStaticInstrumentation(PluginParameters.StaticInstrParams params) throws Exception {
        getGoalLogger().info("Starting static instrumentation for module '{}', classesDirectory: {}", getModuleName(), params.getClassesDirectory());

        // Validate required parameter classesDirectory
        if (params.getClassesDirectory() == null || params.getClassesDirectory().isEmpty()) {
            // classesDirectory is the only required parameter; the backup and generated
            // directories may be absent.
            throw new IllegalArgumentException("classesDirectory is required for static instrumentation");
        }

        // Validate generatedClassesDirectory parameter (optional, defaults to classesDirectory)
        String generatedDirPath = params.getGeneratedClassesDirectory();
        // With no generatedClassesDirectory the output goes back into classesDirectory, so the
        // instrumented classes take the place of the originals.
        if (generatedDirPath == null || generatedDirPath.isEmpty()) {
            // If generatedClassesDirectory not provided, default to classesDirectory
            generatedDirPath = params.getClassesDirectory();
        }

        File classesDir = new File(params.getClassesDirectory());
        // Only the input directory must exist here; the backup and output paths are not checked
        // before use.
        requireExistingDirectory(classesDir, "classesDirectory");

        // Determine backup directory
        File backupDir = params.getBackupDirectory() != null
            ? new File(params.getBackupDirectory()) : null;

        // Determine output directory
        File outputDir = new File(generatedDirPath);

        getGoalLogger().info("Static instrumentation parameters: classesDirectory='{}', backupDirectory='{}', " +
                            "generatedClassesDirectory='{}', packagesIncluded='{}', packagesExcluded='{}'",
                classesDir.getAbsolutePath(),
                backupDir != null ? backupDir.getAbsolutePath() : "null",
                outputDir.getAbsolutePath(),
                params.getPackagesIncluded(),
                params.getPackagesExcluded());

        // Backup strategy:
        // 1. Copy original classes to backup directory FIRST (if backupDirectory specified)
        // 2. Instrument from backup directory to working directory
        File sourceDir = classesDir;
        // The backup must be made before the executor runs so that it holds uninstrumented
        // bytecode, and it then becomes the read source.
        if (backupDir != null) {
            createBackup(classesDir, backupDir);
            sourceDir = backupDir;
            getGoalLogger().info("Using backup directory as source for instrumentation: {}", sourceDir.getAbsolutePath());
        }

        InstrumentationConfiguration instrConfig = new InstrumentationConfiguration(
                params.getPackagesIncluded(),
                params.getPackagesExcluded()
        );

        BuildConfiguration buildConfig = getBuildConfiguration();

        // Execute instrumentation into the generated classes directory
        getGoalLogger().info("Executing static bytecode instrumentation...");
        // The output directory is given both to the input and to the executor call, and the same
        // value goes to both.
        TransformationInput transformationInput = new TransformationInput(sourceDir, TransformationInput.Format.DIR, outputDir);

        executorFactory.execute(
            instrConfig,
            buildConfig,
            Collections.singletonList(transformationInput),
            Collections.emptyList(),                            // exclusions
            outputDir                                           // Output to generatedClassesDirectory
        );

        getGoalLogger().info("Static instrumentation completed successfully");
    }

    /**
     * Creates a backup of the original (non-instrumented) classes to the specified backup directory.
     * This should be called BEFORE instrumentation to ensure we back up original bytecode.
     *
     * @param classesDirectory Source directory containing original classes
     * @param backupDirectory Target backup directory
     * @throws IOException if backup fails
     */
    private void createBackup(File classesDirectory, File backupDirectory) throws IOException {
        getGoalLogger().info("Creating backup of original classes...");
        getGoalLogger().info("  Source: {}", classesDirectory.getAbsolutePath());
        getGoalLogger().info("  Target: {}", backupDirectory.getAbsolutePath());

        // An existing backup is removed first so that class files left from an earlier run do not
        // survive into the new copy.
        if (backupDirectory.exists()) {
            getGoalLogger().warn("Backup directory already exists, cleaning: {}", backupDirectory.getAbsolutePath());
            deleteDirectory(backupDirectory);
        }

        copyDirectory(classesDirectory, backupDirectory);
        getGoalLogger().info("Backup created successfully");
    }

    /**
     * Recursively deletes a directory.
     */
    private void deleteDirectory(File directory) throws IOException {
        if (directory.exists()) {
            try (Stream<Path> paths = Files.walk(directory.toPath())) {
                // Files.walk lists a directory before its contents, and sorting in reverse puts
                // every child ahead of its parent, so each directory is already empty when it is
                // deleted; e.g. b, b/x, b/x/A.class are deleted as A.class, x, b.
                paths.sorted((a, b) -> b.compareTo(a))
                        .forEach(path -> {
                            try {
                                Files.delete(path);
                            } catch (IOException e) {
                                // The lambda cannot throw a checked IOException, so the error is
                                // wrapped; it still reaches executeGoal's catch and becomes the
                                // failure message.
                                throw new RuntimeException("Failed to delete: " + path, e);
                            }
                        });
            }
        }
    }

    /**
     * Recursively copies a directory.
     */
    private void copyDirectory(File sourceDir, File targetDir) throws IOException {
        Path sourcePath = sourceDir.toPath();
        Path targetPath = targetDir.toPath();

        try (Stream<Path> paths = Files.walk(sourcePath)) {
            paths.forEach(source -> {
                try {
                    // Maps each walked path to the same relative spot under the target; e.g.
                    // source c, target b: c/com/A.class goes to b/com/A.class, and c itself maps
                    // to b.
                    Path target = targetPath.resolve(sourcePath.relativize(source));
                    if (Files.isDirectory(source)) {
                        Files.createDirectories(target);
                    } else {
                        Files.createDirectories(target.getParent());
                        // REPLACE_EXISTING lets the copy overwrite files already in the target.
                        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    throw new RuntimeException("Failed to copy: " + source, e);
                }
            });
        }
    }

    // ==================== VALIDATION METHODS ====================

    private void requireExistingDirectory(File directory, String paramName) {
        if (!directory.exists()) {
            throw new IllegalArgumentException(paramName + " does not exist: " + directory.getAbsolutePath());
        }
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(paramName + " is not a directory: " + directory.getAbsolutePath());
        }
    }

    private BuildConfiguration getBuildConfiguration() {
        // Falls back to the build session id when no lab id is configured.
        String labId = StringUtils.isNullOrEmpty(getGeneralParams().getLabId())
                ? getExecData().getBuildSessionId()
                : getGeneralParams().getLabId();

        // Serialize normalized static parameters to JSON
        // Stays null if no static parameters are configured
        String staticParamsJson = null;
        Map<String, String> normalizedParams = StaticParamsNormalizer.normalize(getStaticInstrParams().getStaticParams());
        // staticParamsJson stays null when normalization returns null or an empty map, so no JSON
        // is sent for an empty configuration.
        if (normalizedParams != null && !normalizedParams.isEmpty()) {
            staticParamsJson = JsonObjectMapper.toJson(normalizedParams);
        }

        return BuildConfiguration.builder()
                .buildSessionId(getExecData().getBuildSessionId())
                .token(getExecData().getToken())
                .appName(getExecData().getAppName())
                .branchName(getExecData().getBuildSessionData().getBranchName())
                .buildName(getExecData().getBuildSessionData().getBuildName())
                .labId(labId)
                .server(getExecData().getServer())
                .customerId(getExecData().getCustomerId())
                .moduleName(getModuleName())
                .staticParams(staticParamsJson)
                .build();
    }
}
