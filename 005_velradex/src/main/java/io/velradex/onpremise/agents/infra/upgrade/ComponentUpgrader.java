/*
 * Chooses which jar of a component to run. When upgrades are allowed, it asks the version service
 * for the recommended version and validates the reply. It then returns a JarFile built from either
 * a jar already cached under the configured file storage or a freshly downloaded and unzipped
 * archive. resolveRecommendedJar gates on shouldTryUpgrade and calls getComponentByVersion(),
 * which checks the reply and compares it with the manifest's embedded version; the overload taking
 * the response does the cache lookup, then the download. Errors become logged RuntimeExceptions,
 * while a null result means no upgraded jar is to be used.
 */
package io.velradex.onpremise.agents.infra.upgrade;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.jarutils.ArchiveUtils;
import io.velradex.onpremise.agents.infra.jarutils.JarReader;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.version.AgentInfo;
import io.velradex.onpremise.agents.infra.serviceproxy.version.GetVersionResponse;
import io.velradex.onpremise.agents.infra.serviceproxy.version.VersionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.version.VersionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.version.Version;

import java.io.File;
import java.util.jar.JarFile;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ComponentUpgrader 
{
    private static final Logger LOGGER = LogFactory.getLogger(ComponentUpgrader.class);
    public static final String CORE_AGENTS_RELATIVE_CACHE_FOLDER = "core-agents";
    public static final String MAVEN_PLUGIN_AGENTS_RELATIVE_CACHE_FOLDER = "maven-plugin";
    public static final String SL_RELATIVE_CACHE_FOLDER = "sl-cache";
    public static final String DOT_JAR = ".jar";
    public static final String DOT_ZIP = ".zip";
    private static final String SNAPSHOT = "SNAPSHOT";
    

    /**
     * Non-final, so Lombok also generates a setter for it; it turns a chosen cached jar into the
     * JarFile that is returned.
     */
    private JarReader jarReader = new JarReader();
    private final ConsoleLogger consoleLog = LogFactory.createConsoleLogger();
    private final UpgradeConfiguration upgradeConfiguration;
    private final Component component;
    private final String componentSubFolder;
    private final UpgradeMode upgradeMode;
    /**
     * Implementation-Version from this class's package manifest, or an empty string when absent;
     * it is checked for SNAPSHOT and compared with the recommended version.
     */
    private String embeddedVersion;
    /**
     * Built from the configuration in the constructor; non-final, so it also gets a Lombok setter.
     */
    private VersionServiceProxy versionServiceProxy;
    
    /**
     * bootstrap honours the configuration's enable flag, skips SNAPSHOT builds and stops when
     * already at the recommended version; plugin tries in every case and proceeds even at the same
     * version.
     */
    public static enum UpgradeMode
    {
        bootstrap,
        plugin;
    }
    
    public ComponentUpgrader( Component componentName, UpgradeMode upgradeMode, UpgradeConfiguration upgradeConfiguration ) 
    {
    	this(componentName, MAVEN_PLUGIN_AGENTS_RELATIVE_CACHE_FOLDER, upgradeMode, upgradeConfiguration);
    }
    
    public ComponentUpgrader( Component componentName, String componentSubFolder, 
    							UpgradeMode upgradeMode, 
    							UpgradeConfiguration upgradeConfiguration ) 
    {
		this.upgradeConfiguration = upgradeConfiguration;
        // getImplementationVersion returns null when the manifest carries no such attribute, so
        // the fallback below keeps later contains and equals calls off null.
        String packageVersion = ComponentUpgrader.class.getPackage().getImplementationVersion();
        this.embeddedVersion = packageVersion != null ? packageVersion : "";
        component = componentName;
        this.componentSubFolder = componentSubFolder;
        this.upgradeMode = upgradeMode;
        versionServiceProxy = new VersionServiceProxyHandler(upgradeConfiguration);
    }
    
    /**
     * Returns null when shouldTryUpgrade is false, or in bootstrap mode when already at the
     * recommended version; any exception during resolution is logged and rethrown wrapped, keeping
     * its message.
     */
    public JarFile resolveRecommendedJar() 
	{ 
		if (!shouldTryUpgrade()) 
		{
			LOGGER.info("{} automatic upgrade is disabled", component);
			return null;
		}
		
		try
		{
			return getComponentByVersion();
		}
		catch(Exception e) 
		{
			throw createRuntimeException(e);
		}
	}
    
    /**
     * Gives the returned JarFile's path name, or an empty string when resolveRecommendedJar
     * returned null; its unchecked exceptions still propagate.
     */
    public String resolveRecommendedJarPath() throws Exception
	{
    	JarFile tempJar = resolveRecommendedJar();
    	if (tempJar != null) {
    		return tempJar.getName(); 
    	}
    	return "";
	}
    
    public String getComponentName() 
    {    	
		return getComponent().getComponentArtifact();
	}
    
    protected JarFile getComponentByVersion() 
	{
		LOGGER.info("Getting recommended version of component {} from repository {}", 
				component.getComponentArtifact(), 
				component.getComponentArchive());
		
		// The service is queried by the component's archive name, not its artifact name.
		GetVersionResponse upgradeResponse = versionServiceProxy.getRecommendedVersion(component.getComponentArchive());

		// An invalid reply throws here; resolveRecommendedJar catches it and wraps it a second
		// time.
		if(!isValidResponse(upgradeResponse))
		{
			throw createRuntimeException();
		}

		final String recommendedVersion = upgradeResponse.getAgent().getVersion();

		// Avoid upgrade if the recommended version is also the embedded version
		if(recommendedVersion.equals(embeddedVersion)) 
		{
			// Only bootstrap mode stops here; plugin mode still goes through the cache and
			// download steps for the same version.
			if (!proceedUpgradeIfVersionAsRecommended()) 
		    {
				return null;
			}
		}

		return getComponentByVersion(upgradeResponse);
	}

    protected boolean shouldTryUpgrade() 
    {
    	switch (upgradeMode) 
    	{
    		case bootstrap:
    			// For example, an embedded version of "1.2.0-SNAPSHOT" disables the upgrade
    			// whatever the configuration says.
    			boolean isDevState = embeddedVersion.contains(SNAPSHOT);
    			return upgradeConfiguration.isEnableUpgrade() && !isDevState;

    		// plugin mode ignores the configuration's enable flag.
    		default: return true;
    	}
	}
    
    protected boolean proceedUpgradeIfVersionAsRecommended() 
    {
    	if (upgradeMode == UpgradeMode.bootstrap) 
    	{
    		LOGGER.info("Running '{}' has the recomended version '{}', upgrade is not needed", 
    				getComponentName(), embeddedVersion);
    		return false;
    	}
    	return true;
	}
    
    
    /**
     * Synchronized on this instance, so concurrent calls on one upgrader do not overlap the
     * lookup, download and unzip; separate instances sharing the folder are not serialized by it.
     */
    protected synchronized JarFile getComponentByVersion(GetVersionResponse upgradeResponse) 
    {
		String fileStorage = upgradeConfiguration.getFileStorage();
		LOGGER.debug("Using dir {} as cache for SL components", fileStorage);

		// The cache folder is file storage, then sl-cache, then the sub folder, which defaults to
		// maven-plugin.
		String jarsFolder = FileAndFolderUtils.join(fileStorage, SL_RELATIVE_CACHE_FOLDER, componentSubFolder);
		String jarsFolderAbsolutePath = new File(jarsFolder).getAbsolutePath();

		if(!FileAndFolderUtils.verifyFolderExists(jarsFolderAbsolutePath))
		{
			throw createRuntimeException("Could not verify that cache folder exists: '" + jarsFolderAbsolutePath + "'.");
		}

		String recommendedVersion = upgradeResponse.getAgent().getVersion();
		// The local cache is tried first; the server is contacted only on a miss.
		JarFile jarFile = tryFindLocalFile(jarsFolderAbsolutePath, recommendedVersion);

		if (jarFile != null) {
			LOGGER.info("Component '{}', version '{}' local version exists, no download is needed", 
					getComponentName(), recommendedVersion);
			return jarFile;
		}

		LOGGER.debug("Component '{}', version '{}' not exists locally, will be get from remote.", 
				getComponentName(), recommendedVersion);


		jarFile = tryDownloadFromServer(jarsFolderAbsolutePath, upgradeResponse);
		if(jarFile != null) {
			LOGGER.info("'{}', version '{}' was downloaded successfully", getComponentName(), recommendedVersion);
			return jarFile;
		}

		// Reached only when the cache and the download both yield no jar.
		throw createRuntimeException();
	}
    

	/**
	 * Swallows every exception and returns null so the caller raises one generic error. The jar is
	 * looked up by its expected name, so the unzipped archive must place
	 * "<artifact>-<version>.jar" directly in jarsFolder.
	 */
	protected JarFile tryDownloadFromServer(String jarsFolder, GetVersionResponse upgradeResponse) 
	{
		try
		{
			downloadRecommendedAgent(jarsFolder, upgradeResponse);
			File newAgent = buildPathToDownloadedAgent(jarsFolder, upgradeResponse.getAgent().getVersion());

			if(newAgent.exists())
			{
				return createTmpJarFile(newAgent);
			}
			LOGGER.warn("Downloaded recommended agent file {} does not exist", newAgent.getName());
		}
		catch (Exception e)
		{
			LOGGER.warn("Failed to download or use downloaded recommended agent version '{}' '", 
					upgradeResponse.getAgent().getVersion());
		}

		return null;
	}
	
	
    protected JarFile tryFindLocalFile(String jarsFolder, String recommendedVersion) 
	{
	
		// For an artifact "agent" and version "1.2.3" this is "agent-1.2.3.jar".
		String jarNameToFind = getComponentNameDash() + recommendedVersion + DOT_JAR;
		try
		{
			File recommendedAgent = FileAndFolderUtils.findFileInFolder(jarsFolder, jarNameToFind, DOT_JAR);

			if(recommendedAgent == null)
			{
				LOGGER.info("Recommended agent '{}' not found in folder '{}'", jarNameToFind, jarsFolder);
				return null;
			}

			// An entry with the right name that is not a regular file, such as a directory, is
			// treated as a miss.
			if(!recommendedAgent.isFile())
			{
				LOGGER.warn("Found local recommended agent file '{}', but it is invalid and cannot be used", 
						recommendedAgent.getAbsolutePath());
				return null;
			}
			LOGGER.info("Found local recommended agent '{}' in folder '{}'", jarNameToFind, jarsFolder);

			return createTmpJarFile(recommendedAgent);
		}
		catch (Exception e)
		{
			// Failures, including while copying the jar, count as a miss, so the download path
			// runs next.
			LOGGER.info("Failed to use local recommended agent '{}' in folder '{}'", jarNameToFind, jarsFolder);
		}

		return null;
	}
    
    protected JarFile createTmpJarFile(File recommendedAgentFile) 
    {
		// The "<artifact>-" prefix and the storage root are passed to JarReader, which produces
		// the returned JarFile.
		return jarReader.copyJarToTmpJarFile(recommendedAgentFile, 
									getComponentNameDash(), 
									upgradeConfiguration.getFileStorage());
	}
	
    
    protected File buildPathToDownloadedAgent(String jarsFolder, String version) 
    {
		// Uses the same "<artifact>-<version>.jar" name that tryFindLocalFile searches for, so a
		// later run finds this download in the cache.
		String newAgentName = getComponentNameDash() + version + DOT_JAR;
		String pathToNewAgent = FileAndFolderUtils.join(jarsFolder, newAgentName);
		return new File(pathToNewAgent);
	}
    
	
	protected void downloadRecommendedAgent(String jarsFolder, GetVersionResponse upgradeResponse) 
	{
		String version = upgradeResponse.getAgent().getVersion();

		String url = upgradeResponse.getAgent().getUrl();
		// The archive is saved as "<archive>.zip" inside the cache folder itself.
		String zipFilePath = getZipFilePath(jarsFolder);

		if(versionServiceProxy.downloadAgent(url, zipFilePath)) {
			// The existing jars are rearranged before the new archive is unzipped over the folder,
			// and the zip is deleted last.
			ComponentJarOrganizer organizer = new ComponentJarOrganizer();
			organizer.rearrangeJars(jarsFolder);

			ArchiveUtils.unzip(zipFilePath, jarsFolder);

			File zipFileToDelete = new File(zipFilePath);
			organizer.tryDeleteFile(zipFileToDelete, "agent zip file");
		}
		else {
			// A failed download only logs; tryDownloadFromServer then finds no jar and returns
			// null.
			LOGGER.warn("Failed to download agent version '{}'", version);
		}
	}

    
    protected String getZipFilePath(String jarsFolder) 
    {
		String fileName = component.getComponentArchive() + DOT_ZIP;
		return FileAndFolderUtils.join(jarsFolder, fileName);
	}
    
    protected boolean isValidResponse(GetVersionResponse upgradeResponse) 
    {
		// Checks run in order (response, agent, version format, agent name), and the first failure
		// logs a warning and returns false.
		if (upgradeResponse == null) {
			LOGGER.warn("Got response 'null'.");
			return false;
		}

		AgentInfo agentInfo = upgradeResponse.getAgent();

		if (agentInfo == null) {
			LOGGER.warn("Got response with agent information 'null'.");
			return false;
		}

		if (!Version.isValidVersion(agentInfo.getVersion())) {
			LOGGER.warn("Got response with invalid version '" + agentInfo.getVersion() + "'.");
			return false;
		}
		
		if (!isValidAgentName(agentInfo.getName())) {
			LOGGER.warn("Got response with invalid agent name '" + agentInfo.getName() + "'.");
			return false;
		}
		return true;
	}
    
    protected boolean isValidAgentName(String agentName) 
    {
		// Accepts the archive name of any Component, not only this upgrader's own component.
		for (Component cn : Component.values()) {
			if (cn.getComponentArchive().equals(agentName)) {
				return true;
			}
		}
		return false;
	}
    
    
    protected String nameAndDash(String name)
    {
    	final String DASH = "-";
		return name + DASH;
	}

    protected String getComponentNameDash() 
    {
        return nameAndDash(getComponentName());
	}

    
    private RuntimeException createRuntimeException(Exception e)
    {
    	// Only the message is logged; the original exception is kept as the cause.
    	LOGGER.error(e.getMessage());
		return new RuntimeException(e.getMessage(), e);
    }

	private RuntimeException createRuntimeException(String errorMsg) 
	{
		LOGGER.error(errorMsg);
		return new RuntimeException(errorMsg);
	}
	
	private RuntimeException createRuntimeException() 
	{
		// For the generic case the message names the component's artifact.
		String errorMsg = String.format("Failed to resolve the recommended version of '%s'", getComponentName());
		return createRuntimeException(errorMsg);
	}
    
}
