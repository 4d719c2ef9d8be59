/*
 * Stands in when no known installer identifies the install folder: install only prints an error
 * naming that folder and returns false, so the calling install command reports failure.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

/**
 * An Application Installer for unidentified applications that simply dummies out
 * the installation process
 */
public class NullInstaller implements AppInstaller {

  /**
   * Kept only to name the folder in the error message.
   */
  private String folder;
  private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

  public NullInstaller(String folder) {
    this.folder = folder;
  }

  /** {@inheritDoc} */
  @Override public boolean install() {
    CONSOLE_LOG.printError("The folder '" + this.folder + "' is not recognized as supported application folder. Velradex is not installed.");
    // A false result makes InstallMode log that the 'install' command failed.
    return false;
  }
}
