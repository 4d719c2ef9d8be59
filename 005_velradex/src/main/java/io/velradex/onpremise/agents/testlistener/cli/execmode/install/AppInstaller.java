package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

/* Installer Interface that exposes a single method that installs the app */
public interface AppInstaller {

  /**
   * Returns false when nothing was installed; implementations log the reason.
   */
  boolean install();
  
}
