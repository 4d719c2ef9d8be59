package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.env.OsDetector;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;

import java.util.ArrayList;
import java.util.List;

/**
 * A factory that obtains installers for the app servers we handle
 */
public class InstallerFactory {

  /**
   * receives a folder to install to and the CMD args and uses it to
   * get a relevant installation.  If we do not have an installer compatible to the given
   * folder and application server, return a NullInstaller instead.
   * @param folder - The installation folder
   * @param arguments CMD arguments
   */
  public AppInstaller getInstaller(String folder, InstallArguments arguments) {
    // Installers are tried in list order, and the first whose identify() returns true is used.
    List<BaseAppInstaller> installers = getInstallers(arguments);
    for (BaseAppInstaller installer : installers) {
      if (installer.identify(folder)) {
        return installer;
      }
    }
    // Callers never receive null; the fallback reports the failure itself.
    return new NullInstaller(folder);
  }

  private List<BaseAppInstaller> getInstallers(InstallArguments arguments) {
    // New installer instances are built on each call, and the OS is detected each time.
    List<BaseAppInstaller> installers = new ArrayList<>();
    installers.add(new TomcatInstaller(arguments, OsDetector.isWindows())); // Install if installing on Tomcat
    return installers;
  }
}
