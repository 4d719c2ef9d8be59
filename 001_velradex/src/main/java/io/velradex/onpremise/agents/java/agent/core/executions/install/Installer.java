/*
 * Template for installing the agent into an application server folder, with subclasses supplying
 * the script edit. The public install method runs a fixed sequence: init resolves the agent jar
 * path and the properties file location, then the subclass's modifyScript edits the start script.
 * Only if that succeeds and the arguments ask for it is a properties file written. Writing that
 * file goes through JVM system properties: the base arguments are copied into sl.* properties, and
 * PropertiesFileUtils then reads them back. Fields set by init, such as listenerJarPath and the
 * normalized rootFolder, are valid only once install has started.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.install;

import io.velradex.onpremise.agents.commons.PropertiesFileUtils;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.testlistener.cli.execmode.install.TextFileWrapper;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.InstallArguments;

import java.io.File;

public abstract class Installer implements IInstaller {
	protected InstallArguments arguments;
	protected UserMessageHelper userMessageHelper;
	protected String rootFolder;

	protected static final String lineSep = System.getProperty("line.separator");

	protected boolean isWindows;
	protected String listenerJarPath;
	protected String velradexPropertiesPath;

	public Installer(InstallArguments arguments, boolean isWindows, UserMessageHelper userMessageHelper) {
		this.arguments = arguments;
		this.userMessageHelper = userMessageHelper;
		this.rootFolder = arguments.getFolder();
		this.isWindows = isWindows;
	}

	@Override
	public final boolean install() {
		init();
		if (!modifyScript()) {
			return false;
		}
		// A failure while writing the properties file is only printed and does not change the true
		// result.
		if (arguments.isCreateProperties()) {
			createSLPropertiesFile();
		}
		return true;

	}

	private void init() {
		// Normalized before any subclass joins it with its own forward-slash script paths.
		rootFolder = PathUtils.toUnixSeparator(rootFolder);
		// An explicit jar location in this system property takes precedence; if it is null or
		// empty, the running jar's own path is used.
		listenerJarPath = System.getProperty("sl.bootstrapperJarLocation");
		String containingFolder;
		if (StringUtils.isNullOrEmpty(listenerJarPath)) {
			listenerJarPath = FileAndFolderUtils.getThisJarAbsolutePath();
			containingFolder = FileAndFolderUtils.getFolderNameForCurrentJar();
		} else {
			containingFolder = new File(listenerJarPath).getParent();
		}
		listenerJarPath = prepareAgentJarPath(listenerJarPath, isWindows);
		// The properties file always sits next to the agent jar, whichever way the jar was
		// located.
		velradexPropertiesPath = PathUtils.join(containingFolder, "velradex.properties");

	}

	private void createSLPropertiesFile() {
		try {
			// Must run first, because the properties file is built from the sl.* system properties
			// set here.
			baseArgumentsToSysProperties();
			PropertiesFileUtils propsFileUtils = new PropertiesFileUtils();
			propsFileUtils.createPropertiesFileFromSLSysProps(velradexPropertiesPath);
		} catch (Exception e) {
			userMessageHelper.printError("Failed to create velradex properties file.", e);
		}
	}

	private void baseArgumentsToSysProperties() {
		System.setProperty("sl.customerId", StringUtils.removeWrappingQuotes(arguments.getBaseArguments().getCustomerId()));
		System.setProperty("sl.server", StringUtils.removeWrappingQuotes(arguments.getBaseArguments().getServer()));
		System.setProperty("sl.appName", StringUtils.removeWrappingQuotes(arguments.getBaseArguments().getAppName()));
		// The proxy is only set when given, so no empty sl.proxy entry reaches the file.
		if (!StringUtils.isNullOrEmpty((arguments.getBaseArguments().getProxy()))) {
			System.setProperty("sl.proxy", StringUtils.removeWrappingQuotes(arguments.getBaseArguments().getProxy()));
		}
	}

	// ----------------------- Static public API -------------------------------------

	public static String prepareAgentJarPath(String agentPath, boolean isWindows) {
		// On Unix the path is returned unchanged.
		if(isWindows) {
			agentPath = PathUtils.toWindowsPathWithUnixSeparator(agentPath);
		}
		return agentPath;
	}
	
	// ----------------------- Internal Logic -------------------------------------

	protected abstract boolean isVelradexAlreadyInstalled(TextFileWrapper file);
	
	protected abstract boolean modifyScript();

	public abstract boolean identify(String folderPath);
}
