/*
 * Checks a workspace before integration: the directory must exist, and build scripts of each
 * ScriptLanguage found under it are scanned line by line. Lines naming the VelraDex plugin become
 * errors, and lines mentioning JavaExec become warnings. All of them are gathered in one
 * ValidationResult, which is returned after its warnings are logged here. Each check is an
 * instance of a small template class that collects matching 1-based line numbers and reports them
 * in one message per file.
 */
package io.velradex.agents.infra.integration.gradle;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.plugin.io.FilesFacade;
import io.velradex.agents.infra.integration.plugin.model.ScriptLanguage;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public class WorkspaceValidator {

  private final static Logger LOGGER = IntegrationLogger.getLogger();

  final static String VELRADEX_ALREADY_PRESENT_MSG_TEMPLATE = "VelraDex already present in file '%s', line(s): %s.";
  final static String JAVA_EXEC_WARNING_MSG_TEMPLATE = "It looks like a separate Java process is spawned in '%s', line(s): %s. VelraDex may not be applied to this new process.";
  final static String COULDNT_READ_FILE_MSG_TEMPLATE = "Couldn't read file '%s' for validation.";
  final static String WORKSPACE_MISSING_MSG_TEMPLATE = "Specified workspace directory '%s' doesn't exist.";

  private static final String JAVA_EXEC_TASK = "JavaExec";

  /**
   * Any line naming the plugin by artifact or either plugin id counts as an error, so a script
   * that already holds VelraDex is not integrated a second time.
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
   * Recorded as a warning rather than an error, listing the 1-based line numbers of each JavaExec
   * mention.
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

  public ValidationResult validate(String path) {
    if (!fileHandler.exists(path)) {
      // A missing directory returns at once with this single error and no script scan.
      return new ValidationResult().addError(String.format(WORKSPACE_MISSING_MSG_TEMPLATE, path));
    }

    ValidationResult result = new ValidationResult();

    for (ScriptLanguage language : ScriptLanguage.values()) {
      // Scripts are collected per language by that language's file extension, searching
      // subdirectories as well.
      List<String> gradleScripts = fileHandler.collectFilePathsByExtentionRecursively(path, language.getScriptExtension());

      for (String scriptPath : gradleScripts) {
        List<String> lines;
        try {
          lines = fileHandler.readAllLines(scriptPath);
        } catch (Exception e) {
          // An unreadable script adds an error naming its path instead of letting the exception
          // escape.
          result.addError(String.format(COULDNT_READ_FILE_MSG_TEMPLATE, scriptPath));
          LOGGER.error("Validation skipped for the file '{}'. There was an error when reading this file.", scriptPath);
          break;
        }

        // Both checks run over the same lines, and their results are merged into the workspace
        // result.
        result.add(VELRADEX_ALREADY_PRESENT_CHECK.check(lines, scriptPath));
        result.add(SEPARATE_JAVA_PROCESS_SPAWNED_CHECK.check(lines, scriptPath));
      }
    }

    // Only warnings are logged here; errors are left for the caller to report.
    result.logWarnings(LOGGER);

    return result;
  }

  /**
   * Template for a per-file check: subclasses decide which lines match and how the collected line
   * numbers are reported.
   */
  private static abstract class ScriptLinesCheck {

    public ValidationResult check(List<String> lines, String filePath) {
      List<Integer> affectedLinesNumbers = new ArrayList<>();

      for (int lineNumber = 0; lineNumber < lines.size(); lineNumber++) {
        String line = lines.get(lineNumber);
        if (meetsCriterion(line)) {
          affectedLinesNumbers.add(lineNumber + 1);
        }
      }

      ValidationResult result = new ValidationResult();
      // A file with no matching lines yields an empty result, and handleErrors is not called.
      if (!affectedLinesNumbers.isEmpty()) {
        handleErrors(affectedLinesNumbers, filePath, result);
      }

      return result;
    }

    protected abstract boolean meetsCriterion(String line);
    protected abstract void handleErrors(List<Integer> affectedLinesNumbers, String filePath, ValidationResult validationResult);
  }
}
