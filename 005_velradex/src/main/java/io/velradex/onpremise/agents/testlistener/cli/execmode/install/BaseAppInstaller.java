package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.commons.PropertiesFileUtils;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;

import java.io.File;

/**
 * Base class for installer. A base class for auto installation of agent in an application
 */
public abstract class BaseAppInstaller implements AppInstaller {

  protected InstallArguments arguments;

  protected static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

  /**
   * Root folder of the application to install into
   */
  protected String rootFolder;

  protected static final String lineSep = System.getProperty("line.separator");

  protected boolean isWindows;

  /**
   * Path to the SL agent jar
   */
  protected String listenerJarPath;

  /**
   * Path to the velradex properties file. Used to configure the agent
   */
  protected String velradexPropertiesPath;

  /**
   * Constructor taking CMD Arguments
   *
   * @param arguments CMD arguments
   */
  public BaseAppInstaller(InstallArguments arguments, boolean isWindows) {
    this.arguments = arguments;
    this.rootFolder = arguments.getFolder();
    this.isWindows = isWindows;
  }

  /** {@inheritDoc} */
  public final boolean install() {
    init();
    if (!modifyScript()) {
      return false;
    }
    if (arguments.isCreateProperties()) {
      createSLPropertiesFile();
    }
    return true;
  }

  private void init() {
    this.rootFolder = PathUtils.toUnixSeparator(rootFolder);
    // A non-empty "sl.bootstrapperJarLocation" system property overrides the jar location. When it
    // is unset or empty, the running jar and its folder are used.
    listenerJarPath = System.getProperty("sl.bootstrapperJarLocation");
    String containingFolder;

    if (StringUtils.isNullOrEmpty(listenerJarPath)) {
      listenerJarPath = FileAndFolderUtils.getThisJarAbsolutePath();
      containingFolder = FileAndFolderUtils.getFolderNameForCurrentJar();
    } else {
      containingFolder = new File(listenerJarPath).getParent();
    }
    // The Windows conversion happens after the containing folder is taken, so the properties path
    // is built from the unconverted jar path.
    listenerJarPath = prepareAgentJarPath(listenerJarPath, isWindows);
    // The properties file always sits next to the agent jar.
    velradexPropertiesPath = PathUtils.join(containingFolder, "velradex.properties");
  }

  private void createSLPropertiesFile() {
    try {
      // Arguments are copied into system properties first, because the writer builds the file from
      // system properties.
      baseArgumentsToSysProperties();
      new PropertiesFileUtils().createPropertiesFileFromSLSysProps(velradexPropertiesPath);
    } catch (Exception e) {
      CONSOLE_LOG.error("Failed to create velradex properties file.", e);
    }
  }

  private void baseArgumentsToSysProperties() {
    // The app name is always set. The proxy is set only when given, so an existing "sl.proxy"
    // system property is kept otherwise.
    System.setProperty("sl.appName", StringUtils.removeWrappingQuotes(arguments.getBaseArguments().getAppName()));
    if (!StringUtils.isNullOrEmpty(arguments.getBaseArguments().getProxy())) {
      System.setProperty("sl.proxy", StringUtils.removeWrappingQuotes(arguments.getBaseArguments().getProxy()));
    }
  }

  /**
   * Updates the jar path on the windows environment to contain the windows path separator
   *
   * @param agentPath The src agent path
   * @param isWindows true if this is a windows environment
   * @return Agent path aligned with the installed client OS
   */
  public static String prepareAgentJarPath(String agentPath, boolean isWindows) {
    if (isWindows) {
      agentPath = PathUtils.toWindowsPathWithUnixSeparator(agentPath);
    }
    return agentPath;
  }

  /**
   * Modifies the appropriate script of the app server
   *
   * @return Whether the operation was successful
   */
  abstract protected boolean modifyScript();

  /**
   * Determine if this app is installed in the given folder
   *
   * @param folder Install folder
   * @return true if so
   */
  abstract public boolean identify(String folder);

  /**
   * Tries to detect that velradex is already installed.
   * @param file Must not be null.
   * @return True if so.
   */
  abstract protected boolean isVelradexAlreadyInstalled(TextFileWrapper file);
}
