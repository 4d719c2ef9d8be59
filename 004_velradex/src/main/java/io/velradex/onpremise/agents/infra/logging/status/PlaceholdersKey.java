/*
 * Enumerates the named placeholders that status messages can carry. Each constant wraps its bare
 * name in double braces, which gives both the literal token to look for in message text and an
 * escaped regular expression that matches exactly that token. Values for these keys are collected
 * in PlaceholdersValues.
 */
package io.velradex.onpremise.agents.infra.logging.status;

public enum PlaceholdersKey {

  AGENT_ID("agentId"),
  APP_NAME("appName"),
  BRANCH("branchName"),
  BUILD("buildName"),
  BUILD_SESSION_ID("buildSessionId"),
  COMMAND("command"),
  CODE("code"),
  COUNT("count"),
  CLASS_COUNT("classCount"),
  CLI_ARGS("cliArgs"),
  DATE_TIME("dateTime"),
  DURATION_SECONDS("durationSeconds"),
  EAR_COUNT("earCount"),
  ERROR("error"),
  EXECUTION_ID("executionId"),
  EXCLUDED_CLASSES_COUNT("excludedClassesCount"),
  EXCLUDED_JARS_COUNT("excludedJarsCount"),
  FAILED_COUNT("failedCount"),
  FILE_PATH("filePath"),
  FULL_FILE_PATH("fullFilePath"),
  FILES_SCANNED_COUNT("filesScannedCount"),
  FILES_EXCLUDED("filesExcluded"),
  FILES_INCLUDED("filesIncluded"),
  INCLUDED_CLASSES_COUNT("includedClassesCount"),
  INCLUDED_METHODS_COUNT("includedMethodsCount"),
  JAR_COUNT("jarCount"),
  LAB_ID("labId"),
  LATEST_COMMIT("latestCommit"),
  MODULE("module"),
  MODULES("modules"),
  NAME("name"),
  PACKAGES_INCLUDED("packagesIncluded"),
  PACKAGES_EXCLUDED("packagesExcluded"),
  PATH("path"),
  REPOSITORY_URL("repositoryUrl"),
  RESOLVED_FILE("resolvedFile"),
  PULL_REQUEST_NUMBER("pullRequestNumber"),
  SCAN_DIR("scanDir"),
  SKIP_COUNT("skipCount"),
  SUCCESS_COUNT("successCount"),
  TARGET_BRANCH("targetBranch"),
  TECHNOLOGY("technology"),
  TEST_FRAMEWORK("testFramework"),
  TEST_NAME("testName"),
  TESTS_EXECUTED("testsExecuted"),
  TESTS_FAILED("testsFailed"),
  TESTS_PASSED("testsPassed"),
  TESTS_SKIPPED("testsSkipped"),
  TEST_STAGE("testStage"),
  URL("url"),
  VERSION("version"),
  WAR_COUNT("warCount");

  private final String key;
  private final String keyRegex;

  /**
   * Both forms are built once per constant. For FULL_FILE_PATH the key becomes {{fullFilePath}}
   * and the regex becomes \{\{fullFilePath\}\}.
   */
  PlaceholdersKey(String key) {
    this.key = "{{" + key + "}}";
    // The braces are escaped because an unescaped { opens a quantifier in java.util.regex. The
    // name itself is left unquoted, which works because every name listed here is made of letters
    // only.
    keyRegex = "\\{\\{" + key + "\\}\\}";
  }

  /**
   * Use this form with regex-based replacement such as String.replaceAll; use getKey for a plain
   * text match.
   */
  public String getKeyRegex() {
    return keyRegex;
  }

  public String getKey() {
    return key;
  }
}
