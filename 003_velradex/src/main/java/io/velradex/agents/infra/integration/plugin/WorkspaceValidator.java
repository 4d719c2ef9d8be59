/*
 * Checks a workspace before integration by reading every build script found under it, for each
 * script language. Each script is scanned line by line by two checks. One turns plugin references
 * into errors, and the other turns JavaExec mentions into warnings. Results are merged into one
 * ValidationResult. Warnings are logged here, and errors are left for the caller to report.
 */
package io.velradex.agents.infra.integration.plugin;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.plugin.io.FilesFacade;
import io.velradex.agents.infra.integration.plugin.model.ScriptLanguage;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Scans every build script under the workspace, for all script languages. An existing VelraDex
 * plugin reference is an error and makes integration stop. A JavaExec task is only a warning.
 */
public class WorkspaceValidator {

    private static final Logger LOGGER = IntegrationLogger.getLogger();

    static final String VELRADEX_ALREADY_PRESENT_MSG_TEMPLATE = "VelraDex already present in file '%s', line(s): %s.";
    static final String JAVA_EXEC_WARNING_MSG_TEMPLATE = "It looks like a separate Java process is spawned in '%s', line(s): %s. VelraDex may not be applied to this new process.";
    static final String COULDNT_READ_FILE_MSG_TEMPLATE = "Couldn't read file '%s' for validation.";


    static final String WORKSPACE_MISSING_MSG_TEMPLATE = "Specified workspace directory '%s' doesn't exist.";
    private static final String JAVA_EXEC_TASK = "JavaExec";
    /**
     * Matches plain substrings, so any line with these markers counts, including commented-out
     * ones.
     */
    private static final ScriptLinesCheck VELRADEX_ALREADY_PRESENT_CHECK = new ScriptLinesCheck() {
        @Override
        protected boolean meetsCriterion(String line) {
            return line.contains("velradex-gradle-plugin")
                    || line.contains("io.velradex.on-premise.agents.plugin")
                    || line.contains("io.velradex.onpremise.agents.plugin");
        }

        @Override
        protected void handleErrors(List<Integer> affectedLinesNumbers, String filePath, ValidationResult validationResult) {
            String message = String.format(VELRADEX_ALREADY_PRESENT_MSG_TEMPLATE, filePath, affectedLinesNumbers);
            validationResult.addError(message);
        }
    };

    /**
     * Any line that contains the text JavaExec is flagged, and the outcome is only a warning, so
     * integration can still go ahead.
     */
    private static final ScriptLinesCheck SEPARATE_JAVA_PROCESS_SPAWNED_CHECK = new ScriptLinesCheck() {
        @Override
        protected boolean meetsCriterion(String line) {
            return line.contains(JAVA_EXEC_TASK);
        }

        @Override
        protected void handleErrors(List<Integer> affectedLinesNumbers, String filePath, ValidationResult validationResult) {
            String message = String.format(JAVA_EXEC_WARNING_MSG_TEMPLATE, filePath, affectedLinesNumbers);
            validationResult.addWarning(message);
        }
    };

    private final FilesFacade fileHandler;

    public WorkspaceValidator() {
        this(new FilesFacade());
    }

    public WorkspaceValidator(FilesFacade fileHandler) {
        this.fileHandler = fileHandler;
    }

    /**
     * Returns a single error at once when the path does not exist, and runs no script checks in
     * that case.
     */
    public ValidationResult validate(String path) {

        if (!fileHandler.exists(path)) {
            return new ValidationResult().addError(String.format(WORKSPACE_MISSING_MSG_TEMPLATE, path));
        }

        ValidationResult result = new ValidationResult();

        for (ScriptLanguage language : ScriptLanguage.values()) {

            // FilesFacade returns absolute paths, so the file names in messages are absolute.
            List<String> gradleScripts = fileHandler.collectFilePathsByExtentionRecursively
                    (path, language.getScriptExtension());

            for (String scriptPath: gradleScripts) {

                List<String> lines;
                try {
                    lines = fileHandler.readAllLines(scriptPath);
                } catch (Exception e) {
                    result.addError(String.format(COULDNT_READ_FILE_MSG_TEMPLATE, scriptPath));
                    LOGGER.error("Validation skipped for the file '{}'. There was an error when reading this file.", scriptPath);
                    // Leaves the inner loop, so the remaining scripts of this language are not
                    // checked. The next language is still scanned.
                    break;
                }
                result.add(VELRADEX_ALREADY_PRESENT_CHECK.check(lines, scriptPath));
                result.add(SEPARATE_JAVA_PROCESS_SPAWNED_CHECK.check(lines, scriptPath));
            }
        }

        // Only warnings are logged here. Errors reach the log through the caller.
        result.logWarnings(LOGGER);

        return result;
    }

    /**
     * Collects every matching line of one file and reports them in a single message. Numbering is
     * 1-based, so matches on the third and seventh lines read "line(s): [3, 7]". When nothing
     * matches, handleErrors is not called and the result stays empty.
     */
    private static abstract class ScriptLinesCheck {
        public ValidationResult check(List<String> lines, String filePath) {

            List<Integer> affectedLinesNumbers = new ArrayList<>();

            for (int lineNumber = 0; lineNumber < lines.size(); ++lineNumber) {
                String line = lines.get(lineNumber);
                if (meetsCriterion(line)) {
                    affectedLinesNumbers.add(lineNumber + 1);
                }
            }

            ValidationResult result = new ValidationResult();

            if (!affectedLinesNumbers.isEmpty()) {
                handleErrors(affectedLinesNumbers, filePath, result);
            }

            return result;
        }

        protected abstract boolean meetsCriterion(String line);

        protected abstract void handleErrors(List<Integer> affectedLinesNumbers, String filePath, ValidationResult validationResult);
    }
}
