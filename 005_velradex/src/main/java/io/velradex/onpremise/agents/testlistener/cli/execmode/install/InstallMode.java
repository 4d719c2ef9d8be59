package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;
import io.velradex.onpremise.agents.testlistener.cli.execmode.AbstractMode;
import io.velradex.onpremise.agents.testlistener.cli.execmode.InvalidTokenException;

/**
 * Class that handles the installation of the agent in an application server
 */
public class InstallMode extends AbstractMode {

  private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
  private InstallArguments arguments;

  public InstallMode(InstallArguments arguments) {
    this.arguments = arguments;
  }

  /**
   * Returns the base CMD arguments
   *
   * @return Base CMD Arguments
   */
  @Override
  public BaseArguments getBaseArguments() {
    return arguments.getBaseArguments();
  }

  /**
   * Run the installation of velradex, by obtaining an auto-installer for the app server, and calling it
   */
  public void execute() {
    boolean result = false;
    try {
      // The token may come from a token file, so it must be resolved before it is validated.
      initAndValidateToken();
      result = install();
      if (!result) {
        CONSOLE_LOG.error("Failed to execute '" + getCommandName() + "' command.");
      }
    } catch (InvalidTokenException e) {
    } catch (Exception e) {
      String error = String.format("Failed to execute '%s'", getCommandName());
      CONSOLE_LOG.error(error, e);
    }
  }

  /**
   * Obtains an installer for the application server, then calls the installer, and returns the result as a boolean
   *
   * @return true if the installation was succesfull and false if not
   */
  private boolean install() {
    String folderPath = arguments.getFolder();
    // A missing folder, or a path that is a file, fails before any installer is looked up.
    if (!validateIsFolder(folderPath)) {
      return false;
    }

    InstallerFactory factory = new InstallerFactory();
    // Never null: unrecognised folders get a NullInstaller whose install() returns false.
    AppInstaller installer = factory.getInstaller(folderPath, arguments);

    return installer.install();
  }

  private void initAndValidateToken() {
    // The resolved value replaces the token in the base arguments, so later steps see the final
    // token.
    getBaseArguments().setToken(ArgumentFileReader.resolve(getBaseArguments().getToken(), getBaseArguments().getTokenFile()));
    validateToken();
  }

  @Override
  protected String getCommandName() {
    return "install";
  }

  private boolean validateIsFolder(String folderPath) {
    if (!FileAndFolderUtils.isFolderExists(folderPath)) {
      CONSOLE_LOG.error("Folder '" + folderPath + "' does not exist or it is not a folder.");
      return false;
    }

    return true;
  }
}
