/*
 * Resolves which jar of a component should be used. It asks the version service for the
 * recommended version of the component's archive and validates the reply. In bootstrap mode it
 * stops when that version equals the embedded one. Otherwise it looks for "artifact-version.jar"
 * in the cache folder, downloads and unzips the archive if the jar is missing, and returns a
 * temporary copy of the jar. Failures are logged and raised as RuntimeException.
 */
package io.velradex.onpremise.agents.infra.upgrade;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.jarutils.ArchiveUtils;
import io.velradex.onpremise.agents.infra.jarutils.JarReader;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.version.AgentInfo;
import io.velradex.onpremise.agents.infra.serviceproxy.version.GetVersionResponse;
import io.velradex.onpremise.agents.infra.serviceproxy.version.VersionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.version.VersionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.version.Version;

import java.io.File;
import java.util.jar.JarFile;

public class ComponentUpgrader {
	public static final String CORE_AGENTS_RELATIVE_CACHE_FOLDER = "core-agents";
	public static final String MAVEN_PLUGIN_AGENTS_RELATIVE_CACHE_FOLDER = "maven-plugin";
	/**
	 * The cache path is files storage, then this folder, then the component subfolder.
	 */
	public static final String SL_RELATIVE_CACHE_FOLDER = "sl-cache";
	public static final String DOT_JAR = ".jar";
	public static final String DOT_ZIP = ".zip";
	/**
	 * An embedded version containing this marker is a development build, and bootstrap mode then
	 * refuses to upgrade.
	 */
	private static final String SNAPSHOT = "SNAPSHOT";

	/**
	 * Bootstrap obeys the enable flag, skips development builds and skips an already-matching
	 * version. Plugin always resolves and downloads.
	 */
	public enum UpgradeMode {
		bootstrap, plugin,
	}

	/**
	 * Not final, so setJarReader can replace it. Subclasses reach it through getJarReader.
	 */
	private JarReader jarReader = new JarReader();

	private final UpgradeConfiguration upgradeConfiguration;
	private final ConsoleLogger consoleLog;
	private final Component component;
	private final String componentSubFolder;
	private final UpgradeMode upgradeMode;
	/**
	 * Taken from the package's manifest implementation version. It is an empty string when that is
	 * absent, so the equals and contains checks never see null.
	 */
	private String embeddedVersion;
	private VersionServiceProxy versionServiceProxy;

	/**
	 * Defaults the cache subfolder to the maven-plugin folder.
	 */
	public ComponentUpgrader(Component componentName, UpgradeMode upgradeMode,UpgradeConfiguration upgradeConfiguration){
		this(componentName, MAVEN_PLUGIN_AGENTS_RELATIVE_CACHE_FOLDER, upgradeMode, upgradeConfiguration);
	}

	public ComponentUpgrader(Component componentName,
			String componentSubFolder,
			UpgradeMode upgradeMode,
			UpgradeConfiguration upgradeConfiguration){
		this.upgradeConfiguration = upgradeConfiguration;
		this.consoleLog = LogFactory.createConsoleLogger();
		String packageVersion = ComponentUpgrader.class.getPackage().getImplementationVersion();
		embeddedVersion = (packageVersion != null) ? packageVersion : "";
		this.component =componentName;
		this.componentSubFolder = componentSubFolder;
		this.upgradeMode = upgradeMode;
		// One proxy per instance. setVersionServiceProxy can swap it after construction.
		versionServiceProxy = new VersionServiceProxyHandler(upgradeConfiguration);

	}

	/**
	 * Returns null when upgrading is disabled, or in bootstrap mode when the version already
	 * matches. Any exception, including a RuntimeException thrown inside, is logged and rewrapped
	 * in a new RuntimeException.
	 */
	public JarFile resolveRecommendedJar() {
		if(!shouldTryUpgrade()){
			consoleLog.info("{} automatic upgrade is disabled", component);
			return null;
		}
		try {
			return getComponentByVersion();
		}
		catch (Exception e) {
			throw createRuntimeException(e);
		}
	}

	/**
	 * Maps the null result to an empty string, so callers get a path or "".
	 */
	public String resolveRecommendedJarPath() throws Exception {
		JarFile tempJar = resolveRecommendedJar();
		if(tempJar != null){
			return tempJar.getName();
		}

		return "";
	}

	public String getComponentName() {
		return getComponent().getComponentArtifact();
	}

	/**
	 * A response that fails validation is a hard error, not a null result.
	 */
	protected JarFile getComponentByVersion() throws Exception {
		GetVersionResponse upgradeResponse = versionServiceProxy.getRecommendedVersion(component.getComponentArchive());
		if (!isValidResponse(upgradeResponse)) {
			throw createRuntimeException();
		}

		String recommendedVersion = upgradeResponse.getAgent().getVersion();
		// Example: embedded "1.2.3" and recommended "1.2.3" returns null in bootstrap mode but
		// continues in plugin mode.
		if(recommendedVersion.equals(embeddedVersion)){
			if(!proceedUpgradeIfVersionAsRecommended()) {
				return null;
			}
		}

		return getComponentByVersion(upgradeResponse);
	}

	protected boolean shouldTryUpgrade() {
		// Only bootstrap has a case, so plugin falls through to true. Example: embedded
		// "2.0-SNAPSHOT" in bootstrap returns false even when the enable flag is on.
		switch (upgradeMode){
			case bootstrap:
				boolean isDevState = embeddedVersion.contains(SNAPSHOT);
				return upgradeConfiguration.isEnableUpgrade() && !isDevState;
		}
		// every other mode is always allowed to upgrade
		return true;
	}

	protected boolean proceedUpgradeIfVersionAsRecommended(){
		if(upgradeMode == UpgradeMode.bootstrap){
			consoleLog.info("Running '{}' has the recomended version '{}', upgrade is not needed", getComponentName(), embeddedVersion);
			return false;
		}
		return true;
	}

	protected JarFile getComponentByVersion(GetVersionResponse upgradeResponse) throws Exception {
		// Example: files storage "/data" with subfolder "maven-plugin" gives "/data", "sl-cache",
		// "maven-plugin" joined.
		String jarsFolder = FileAndFolderUtils.join(upgradeConfiguration.getFilesStorage(), SL_RELATIVE_CACHE_FOLDER, componentSubFolder);
		boolean isFolderExists = FileAndFolderUtils.verifyFolderExists(jarsFolder);
		if (!isFolderExists) {
			// A checked Exception here is wrapped by resolveRecommendedJar.
			throw new Exception("Could not verify that cache folder exists: '" + jarsFolder + "'.");
		}

		String recommendedVersion = upgradeResponse.getAgent().getVersion(); 

		// The local cache is tried first, so a jar that is already present avoids any network
		// call.
		JarFile jarFile = tryFindLocalFile(jarsFolder, recommendedVersion);
		if (jarFile != null) {
			consoleLog.info("Component '{}', version '{}' local version exists, no download is needed", getComponentName(), recommendedVersion);
			return jarFile;
		}

		consoleLog.debug("Component '{}', version '{}' not exists locally, will be get from remote.", getComponentName(), recommendedVersion);
		jarFile = tryDownloadFromServer(jarsFolder, upgradeResponse);
		if (jarFile != null) {
			consoleLog.info("'{}', version '{}' was downloaded successfully", getComponentName(), recommendedVersion);
			return jarFile;
		}
		// Reached only when both the local lookup and the download returned null.
		throw createRuntimeException();
	}


	/**
	 * Swallows all exceptions and returns null, so the caller raises the generic resolve error.
	 * The jar path is rebuilt from the version, so the archive must unpack "artifact-version.jar"
	 * directly into the folder.
	 */
	protected JarFile tryDownloadFromServer(String jarsFolder, GetVersionResponse upgradeResponse) {
		try {
			downloadRecommendedAgent(jarsFolder, upgradeResponse);
			File newAgent = buildPathToDownloadedAgent(jarsFolder, upgradeResponse.getAgent().getVersion());
			if (newAgent.exists()) {
				return createTmpJarFile(newAgent);
			} else {
				consoleLog.warning("Downloaded recommended agent file {} does not exist", newAgent.getName());
			}
		} catch (Exception e) {
			consoleLog.warning("Failed to download or use downloaded recommended agent version '{}' '", upgradeResponse.getAgent().getVersion());
		}
		return null;
	}

	protected JarFile tryFindLocalFile(String jarsFolder, String recommendedVersion) {
		// Example: artifact "sl-test-listener" and version "1.4.0" give
		// "sl-test-listener-1.4.0.jar".
		String jarNameToFind = getComponentNameDash() + recommendedVersion + DOT_JAR;
		try {
			File recommendedAgent = FileAndFolderUtils.findFileInFolder(jarsFolder, jarNameToFind, DOT_JAR);

			if (recommendedAgent == null) {
				consoleLog.info("Recommended agent '{}' not found in folder '{}'", jarNameToFind, jarsFolder);
				return null;
			}

			// A match that is not a regular file, such as a directory, is rejected rather than
			// copied.
			if (!recommendedAgent.isFile()) {
				consoleLog.warning("Found local recommended agent file '{}', but it is invalid and cannot be used", recommendedAgent.getAbsolutePath());
				return null;
			}

			consoleLog.info("Found local recommended agent '{}' in folder '{}'", jarNameToFind, jarsFolder);

			// Returns a temporary copy, not the cached file itself.
			return createTmpJarFile(recommendedAgent);
		} catch (Exception e) {
			consoleLog.info("Failed to use local recommended agent '{}' in folder '{}'", jarNameToFind, jarsFolder);
		}
		return null;
	}

	/**
	 * Overridable hook. TestListenerPluginUpgrader changes the target location.
	 */
	protected JarFile createTmpJarFile(File recommendedAgentFile) {
		return jarReader.copyJarToTmpJarFile(recommendedAgentFile, getComponentNameDash(), upgradeConfiguration.getFilesStorage(), false /*is not override path*/);
	}


	protected File buildPathToDownloadedAgent(String jarsFolder, String version) {
		String newAgentName = getComponentNameDash() + version + DOT_JAR;
		String pathToNewAgent = FileAndFolderUtils.join(jarsFolder, newAgentName);
		return new File(pathToNewAgent);
	}

	/**
	 * A failed download only logs a warning. The missing jar is then caught by the existence check
	 * in tryDownloadFromServer. On success, existing jars are rearranged before the new archive is
	 * unzipped into the same folder, and only then is the zip deleted.
	 */
	protected void downloadRecommendedAgent(String jarsFolder, GetVersionResponse upgradeResponse) {
		String version = upgradeResponse.getAgent().getVersion();
		String url = upgradeResponse.getAgent().getUrl();

		String zipFilePath = getZipFilePath(jarsFolder);
		boolean isValid = versionServiceProxy.downloadAgent(url, zipFilePath);
		if (isValid) {
			ComponentJarOrganizer organizer = new ComponentJarOrganizer(consoleLog.getPrefix());
			organizer.rearrangeJars(jarsFolder);
			ArchiveUtils.unzip(zipFilePath, jarsFolder);

			File zipFileToDelete = new File(zipFilePath);
			organizer.tryDeleteFile(zipFileToDelete, "agent zip file");
		} else {
			consoleLog.warning("Failed to download agent version '{}'", version);
		}

	}

	protected String getZipFilePath(String jarsFolder) {
		// Example: archive "velradex-java" gives "velradex-java.zip". Components sharing an
		// archive share this file name.
		String fileName = component.getComponentArchive() + DOT_ZIP;
		return FileAndFolderUtils.join(jarsFolder, fileName);
	}

	/**
	 * Checks run in order: response, agent, version format, agent name. The first failure logs a
	 * warning and returns false.
	 */
	protected boolean isValidResponse(GetVersionResponse upgradeResponse) {
		if (upgradeResponse == null) {
			consoleLog.printWarn("Got response 'null'.");
			return false;
		}
		AgentInfo agentInfo = upgradeResponse.getAgent();
		if (agentInfo == null) {
			consoleLog.printWarn("Got response with agent information 'null'.");
			return false;
		}
		if (!Version.isValidVersion(agentInfo.getVersion())) {
			consoleLog.printWarn("Got response with invalid version '" + agentInfo.getVersion() + "'.");
			return false;
		}
		if (!isValidAgentName(agentInfo.getName())) {
			consoleLog.printWarn("Got response with invalid agent name '" + agentInfo.getName() + "'.");
			return false;
		}
			return true;
	}

	/**
	 * Accepts the archive of any known component, not only this one. A null name matches none and
	 * returns false.
	 */
	protected boolean isValidAgentName(String agentName) {
		for (Component cn : Component.values()) {
			if (cn.getComponentArchive().equals(agentName)) {
				return true;
			}
		}
		return false;
	}

	protected String nameAndDash(String name) {
		final String DASH = "-";
		return name + DASH;
	}

	protected String getComponentNameDash() {
		return nameAndDash(getComponentName());
	}

	protected String getConsoleTag() {
		return consoleLog.getPrefix();
	}

	/**
	 * Logs only the message, which may be null, and keeps the cause attached.
	 */
	private RuntimeException createRuntimeException(Exception e) {
		consoleLog.error(e.getMessage());
		return new RuntimeException(e.getMessage(), e);
	}

	/**
	 * Used when validation, the local lookup and the download give no usable jar.
	 */
	private RuntimeException createRuntimeException() {
		String errorMsg = String.format("Failed to resolve the recommended version of '%s'", getComponentName());

		consoleLog.error(errorMsg);
		return new RuntimeException(errorMsg);
	}

	public JarReader getJarReader() {
		return jarReader;
	}

	public void setJarReader(JarReader jarReader) {
		this.jarReader = jarReader;
	}

	public UpgradeConfiguration getUpgradeConfiguration() {
		return upgradeConfiguration;
	}

	public ConsoleLogger getConsoleLog() {
		return consoleLog;
	}

	public Component getComponent() {
		return component;
	}

	public String getComponentSubFolder() {
		return componentSubFolder;
	}

	public UpgradeMode getUpgradeMode() {
		return upgradeMode;
	}

	public String getEmbeddedVersion() {
		return embeddedVersion;
	}

	/**
	 * Replaces the manifest-derived value and changes both the SNAPSHOT check and the
	 * matching-version check.
	 */
	public void setEmbeddedVersion(String embeddedVersion) {
		this.embeddedVersion = embeddedVersion;
	}

	public VersionServiceProxy getVersionServiceProxy() {
		return versionServiceProxy;
	}

	public void setVersionServiceProxy(VersionServiceProxy versionServiceProxy) {
		this.versionServiceProxy = versionServiceProxy;
	}
}
