package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Resolves an argument that can be given either directly or through a file path. A non-empty
 * direct value always wins.
 */
public final class ArgumentFileReader {

  private static Logger LOG = LogFactory.getLogger(ArgumentFileReader.class);
  private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

  public static String resolve(String argument, String argumentFile) {
    if (!StringUtils.isNullOrEmpty(argument)){
      return argument;
    }

    return tryGetValueFromFile(argumentFile);
  }

  /**
   * Resolves a token like resolve; white space around it (such as the last line break of a token
   * file) is dropped, since the token goes into request headers as it is.
   */
  public static String resolveToken(String token, String tokenFile) {
    String value = resolve(token, tokenFile);
    return value == null ? null : value.trim();
  }

  /**
   * Returns null for an empty path, a missing file or a read failure. Only the last two are
   * logged, both to the log and to the console.
   */
  private static String tryGetValueFromFile(String argumentFile) {
    try {
      if (StringUtils.isNullOrEmpty(argumentFile)) {
        return null;
      }

      if (!new File(argumentFile).exists()) {
        String msg = "The provided file '" + argumentFile + "' does not exists.";
        logError(msg);
        return null;
      }

      return TextFileUtils.getContent(argumentFile);
    } catch (Exception e) {
      String msg = "Failed to get content of file '" + argumentFile + "'. Error: ";
      logError(msg);

      return null;
    }
  }

  private static void logError(String msg) {
    LOG.error(msg);
    CONSOLE_LOG.error(msg);
  }

  private ArgumentFileReader() {}
}
