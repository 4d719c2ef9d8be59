package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An Application Installer for Tomcat.
 */
public class TomcatInstaller extends BaseAppInstaller {

  /**
   * These are appended to rootFolder by plain concatenation, so they start with "/".
   */
  private final String CATALINA_SCRIPT = "/bin/catalina";
  private final String BAT_SCRIPT_PATH = CATALINA_SCRIPT + ".bat";
  private final String SH_SCRIPT_PATH = CATALINA_SCRIPT + ".sh";
  private String backupFileExtension = "slbak";


  /**
   * Constructor taking CMD Arguments
   *
   * @param arguments CMD arguments
   */
  public TomcatInstaller(InstallArguments arguments, boolean isWindows) {
    super(arguments, isWindows);
  }

  /**
   * Check the catalina script for the existence of the Velradex entries. If not found,
   * then add the necessary lines to the script.
   *
   * @return Whether the operation was successful
   */
  protected boolean modifyScript() {
    try {
      // The script is chosen by the OS flag, not by which file exists.
      String scriptPath = rootFolder + getRegularCatalinaScript();
      // Throws when the script is missing. The catch below turns that into a false result.
      TextFileWrapper script = createTextFileWrapper(scriptPath);

      if(!script.exists()) {
        CONSOLE_LOG.printError("Unable to find Tomcat start script. Velradex will not be installed.");
        return false;
      }

      return modify(script);
    } catch (Exception e) {
      CONSOLE_LOG.error("Unable to install Velradex. Error: ", e);
    }
    return false;
  }

  /**
   * Try to modify the file
   * @param script WHich file to modify.
   * @return False if modification was not possible.
   */
  private boolean modify(TextFileWrapper script) {
    try {
      // An existing installation counts as success, so rerunning adds no second switch and still
      // lets the properties file be written.
      if(isVelradexAlreadyInstalled(script))
      {
        CONSOLE_LOG.warn("Velradex is already installed in requested folder.");
        return true;
      }
      return tryModifyScript(script);
    } catch (Exception e) {
      CONSOLE_LOG.error("Unable to install Velradex.", e);
    }

    return false;
  }

  /**
   * Tries to backup a file and add velradex lines to it.
   * @param script File to modify.
   * @return True if successful.
   */
  private boolean tryModifyScript(TextFileWrapper script) {
    String slAgentLines = getSlAgentLines(script.getCommentPrefix());
    // The selector must be present before the backup is made. A script without it is neither
    // backed up nor changed.
    if (script.contains(getRegularCatalinaSelector())) {
      boolean backupSuccess = script.backup();
      if (!backupSuccess) {
        CONSOLE_LOG.error("Unable to backup file '" + script.getAbsolutePath() + "'. Velradex will not install");
        return false;
      }
      return installInRegularCatalinaScript(script, slAgentLines);
    }

    CONSOLE_LOG.error("Failed to add Velradex lines to the script.");
    return false;
  }

  private TextFileWrapper createTextFileWrapper(String fullPathToScript) throws IOException {
    TextFileWrapper script = new TextFileWrapper(fullPathToScript, backupFileExtension);
    if (!script.exists()) {
      throw new FileNotFoundException("Unable to find Tomcat startup script in '" + script.getAbsolutePath() + "'.");
    }
    script.init();
    return script;
  }

  private String getRegularCatalinaSelector() {
    if(isWindows) {
      // On Windows the selector is the line that adds the logging config to JAVA_OPTS.
      return "^set \"JAVA_OPTS=%JAVA_OPTS% %LOGGING_CONFIG%\"";
    }
    else {
      return "^# OS specific support(.*)$";
    }
  }

  private String getAgentSettings() {
    // The \\$ in the literal becomes \$, which the regex replacement writes out as a plain $.
    // Example: jar /opt/sl/sl-test-listener.jar gives CATALINA_OPTS="$CATALINA_OPTS
    // -javaagent:/opt/sl/sl-test-listener.jar"; export CATALINA_OPTS.
    String unixSwitch = "CATALINA_OPTS=\"\\$CATALINA_OPTS -javaagent:" + listenerJarPath + "\"; export CATALINA_OPTS" + lineSep;
    String winSwitch = "set \"JAVA_OPTS=%JAVA_OPTS% -javaagent:" + listenerJarPath + " %LOGGING_CONFIG%\"" + lineSep;
    return isWindows ? winSwitch : unixSwitch;
  }

  @Override
  protected boolean isVelradexAlreadyInstalled(TextFileWrapper file) {
    return file.contains(isVelradexInstalledRegx());
  }

  private String isVelradexInstalledRegx() {
    if(isWindows) {
      // On Windows any -javaagent added to JAVA_OPTS counts as installed. On Unix only one naming
      // sl-test-listener.jar counts.
      return "^(SET|set) \\\"JAVA_OPTS=%JAVA_OPTS% \\-javaagent:(.*)$";
    }
    else {
      return "^(export )?CATALINA_OPTS=(.*)\\-javaagent:(.*)sl-test-listener.jar(.*)$";
    }
  }

  private String getRegularCatalinaScript() {
    if(isWindows) {
      return BAT_SCRIPT_PATH;
    }
    else {
      return SH_SCRIPT_PATH;
    }
  }
  /**
   * Formats the agent lines in the proper format
   *
   * @return the agent lines, formatted, with a comment
   */
  private String getSlAgentLines(String scriptComment) {
    // Produces a blank line, then the comment line, then the switch line. Example: "<newline>#
    // Velradex was auto installed here<newline><switch><newline>".
    return lineSep + scriptComment + getCommentForAgentSwitch() + lineSep + getAgentSettings();
  }

  /**
   * Inserts the jar and java agent variable into the tomcat startup script
   * @param script The startup script
   * @param fullSwitch The full line to insert into the script
   * @return Whether it was successful
   */
  private boolean installInRegularCatalinaScript (TextFileWrapper script, String fullSwitch) {
    if(isWindows) {
      // The inserted line carries %LOGGING_CONFIG% itself, so the original line is removed
      // afterwards. Insertion must come first, because the original line is its anchor.
      script.insertAfterSelector(getRegularCatalinaSelector(), fullSwitch, true);
      // The inserted line contains -javaagent, so it does not match the selector and survives this
      // removal.
      script.replaceAll(getRegularCatalinaSelector(),"", true);
    } else {
      // On Unix the switch goes just before the "# OS specific support" line.
      script.insertBeforeSelector(getRegularCatalinaSelector(), fullSwitch, true);
    }
    CONSOLE_LOG.info("Successfully installed Velradex in '" + script.getAbsolutePath() + "' script");
    return true;
  }

  /**
   * Get the comment for the -javaagent switch added to the script.
   *
   * @return The comment for the -javaagent switch added to the script.
   */
  private String getCommentForAgentSwitch() {
    return " Velradex was auto installed here";
  }

  @Override
  public boolean identify(String folder) {
    // The folder counts as a Tomcat installation when lib/catalina.jar exists under it.
    String tomcatSince6Path = PathUtils.join(folder, "lib", "catalina.jar");
    return  (FileAndFolderUtils.isFileExists(tomcatSince6Path));
  }

  /**
   * Overrides the default backup extension.
   * @param backupFileExtension The default backup extension.
   */
  public void setBackupFileExtension(String backupFileExtension) {
    // Takes effect only for script wrappers created after this call.
    this.backupFileExtension = backupFileExtension;
  }
}
