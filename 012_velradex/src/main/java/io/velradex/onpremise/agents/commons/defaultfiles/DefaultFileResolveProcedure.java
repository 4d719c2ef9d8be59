package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.onpremise.agents.infra.jarutils.JarHelper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileNameUtils;
import io.velradex.onpremise.agents.infra.utils.FilesCollector;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;
import lombok.Data;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Data
public class DefaultFileResolveProcedure {

    /**
     * Messages go to the console because resolution runs before the regular logging setup is
     * configured.
     */
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    public static final String WAR = "war";
    public static final String EAR = "ear";
    public static final String JAR = "jar";

    private static final String SUFFIX_SEPARATOR = "_";
    /* Resolved full path of default file name */
    private String resolvedFileName;
    /* Info whether the resolved file name is temporary and will be deleted by DefaultTempFilesHandler */
    private boolean resolvedFileTemporary;
    private String systemPropertyKey;
    private String defaultFileName;
    private JvmUtils jvmUtils;

    /**
     * Fixed at construction from DefaultTempFilesHandler, so that value must be set before any
     * procedure is created or extracted temp names will carry null.
     */
    private final String tempFileIndicator;

    public DefaultFileResolveProcedure(String systemPropertyKey, String defaultFileName) {
        this(systemPropertyKey, defaultFileName, new JvmUtils());
    }

    protected DefaultFileResolveProcedure(String systemPropertyKey, String defaultFileName, JvmUtils jvmUtils) {
        this.systemPropertyKey = systemPropertyKey;
        this.defaultFileName = defaultFileName;
        this.tempFileIndicator = DefaultTempFilesHandler.agentInstanceUniqueFileIndicator;
        this.jvmUtils = jvmUtils;
    }

    /**
     * Find default file name. Looks first in system property, then by the location of main class
     * This resolving logic applies for standalone scenarios.
     *
     * @return
     */
    public String execute() {
        // 1. System property
        if (lookInSysProp() == null) {
            // 2. By main class location
            return lookInMainClassLocation();
        } else {
            // A system property value is used as given; it is not checked for existence here.
            CONSOLE_LOG.info("File name is defined in system property:'{}'", this.resolvedFileName);
            return resolvedFileName;
        }
    }

    /**
     * A sequence of actions to resolve sl txt file for Tomcat scenario.
     *
     * @return
     */
    public String executeOnTomcat(List<String> webappLocations) {
        try {
            //1. System property
            if (lookInSysProp() != null)
                return resolvedFileName;

            //2. Resolve file within webapps
            for (String webappLocation : webappLocations) {
                // Passing true limits the archive search to war files; ear and jar files are
                // skipped for Tomcat.
                if (lookInWebappLocation(webappLocation, true) != null)
                    return getResolvedFileName();
            }
            if (getResolvedFileName() == null) {
                CONSOLE_LOG.warn("Failed to find the file '{}' for tomcat", getDefaultFileName());
            }
            return null;
        } finally {
            DefaultTempFilesHandler.handleTemporaryFile(this, getResolvedFileName());
        }
    }

    /**
     * This procedure looks for the file below the web-app root location. Applicable
     * when running over an application server.
     *
     * @return
     */
    public String executeWebApp(String webappLocation) {
        try {
            // 1. System property
            if (lookInSysProp() != null) {
                return resolvedFileName;
            }
            // Passing false lets the search fall back to ear and then jar archives when no war
            // holds the file.
            lookInWebappLocation(webappLocation, false);
            if (resolvedFileName == null) {
                CONSOLE_LOG.warn("Failed to find the file '{}' under webappLocation='{}'", getDefaultFileName(), webappLocation);
            }
            return resolvedFileName;
        } finally {
            DefaultTempFilesHandler.handleTemporaryFile(this, getResolvedFileName());
        }
    }

    protected String lookInWebappLocation(String webappLocation, boolean lookInWarOnly) {

        // Look for in the webapp sub folders, stop looking as soon as one was found
        if (lookInSubFolders(webappLocation) != null)
            return getResolvedFileName();


        // Otherwise, handle embedded file inside of webapp-locations war archives
        lookInWebAppArchives(webappLocation, WAR);

        // Sub-folder files win over archive contents, and war archives win over ear and jar.
        if (resolvedFileName == null && !lookInWarOnly) {
            //if the file is not found inside war files, check inside ear and jar files

            String[] otherArchTypes = {EAR, JAR};
            for (String type : otherArchTypes) {
                lookInWebAppArchives(webappLocation, type);
                if (resolvedFileName != null)
                    break;
            }
            return resolvedFileName;
        }

        return resolvedFileName;
    }

    /**
     * Looks for the file in archives, given by webAppLocation, ending with the
     * requested archExtention parameter. Recursively it looks for the file in embedded archives
     * of the archive file.
     *
     * @param webAppLocation
     * @param archExtention
     */
    protected void lookInWebAppArchives(String webAppLocation, String archExtention) {
        // Archives are searched in collection order and the first match stops the search.
        List<File> archs = new FilesCollector().collectByExactMatchEnding(webAppLocation, archExtention, true);
        for (File archive : archs) {
            lookInsideJar(archive);
            if (resolvedFileName != null)
                break;
        }
    }

    /**
     * A value already resolved stays in place when the property is unset or empty, so calling this
     * again does not clear it.
     */
    protected String lookInSysProp() {
        if (!StringUtils.isNullOrEmpty(System.getProperty(getSystemPropertyKey()))) {
            CONSOLE_LOG.info("Using file name from system property '{}'", getSystemPropertyKey());
            this.resolvedFileName = System.getProperty(getSystemPropertyKey());
        }
        return this.resolvedFileName;
    }

    protected String lookInMainClassLocation() {

        File mainClassLocation = jvmUtils.getApplicationJarFile();

        // Cleared so that a stale value from an earlier lookup cannot be returned as a match.
        this.resolvedFileName = null;

        if (mainClassLocation == null) {
            CONSOLE_LOG.info("jar/main-lass location was not found, cannot resolve '{}'", getDefaultFileName());
            return null;
        }

        CONSOLE_LOG.info("looking by jar/main-class location:'{}' for '{}'", mainClassLocation, getDefaultFileName());


        //1. Try to look inside a jar (may be an embedded one):
        if (lookInsideJar(mainClassLocation) != null)
            return resolvedFileName;

        //2. Try the main class path
        if (lookInFolder(mainClassLocation.getParent()) != null)
            return resolvedFileName;

        //3. Try look down from main class path
        if (lookInSubFolders(mainClassLocation.getAbsolutePath()) != null)
            return resolvedFileName;

        CONSOLE_LOG.info("The file '{}' was not found", getDefaultFileName());

        return null;
    }

    protected String lookInFolder(String folder) {
        // Try to find files by known name, in the respective folder
        List<File> txtFiles = new FilesCollector().collect(folder, false, new FilesCollector.FileNameFilter() {
            @Override
            public boolean matches(File other) {
                String fileName = other.getName();
                return fileName.equals(getDefaultFileName() + ".txt");
            }
        });
        // With several matches, the first one returned by the collector is used.
        return extractCollectedFile(txtFiles);
    }

    protected String lookInSubFolders(String root) {
        String fileNameWithExtension = getDefaultFileName() + ".txt";

        CONSOLE_LOG.info("Looking for '{}' in subfolders of '{}'", getDefaultFileName(), root);
        List<File> txtFiles = new FilesCollector().collectByExactMatchEnding(root, fileNameWithExtension, true);
        return extractCollectedFile(txtFiles);
    }

    private String extractCollectedFile(List<File> txtFiles) {
        Iterator<File> iterator = txtFiles.iterator();
        if (iterator.hasNext()) {
            File f = iterator.next();
            CONSOLE_LOG.info("Using the file '{}' found in '{}'", f.getName(), f.getParent());
            setResolvedFileName(f.getAbsolutePath());
            return getResolvedFileName();
        }
        return null;

    }

    /**
     * Returns null at once for folders. Any failure to open or read the archive is logged and the
     * current resolvedFileName is returned, not an exception.
     */
    protected String lookInsideJar(File jarFileLocation) {
        if (jarFileLocation.isDirectory())
            return null;
        JarFile jar = null;

        try {
            jar = new JarFile(jarFileLocation);
            List<JarEntry> entries = JarHelper.jarEntriesAsList(jar);
            for (JarEntry entry : entries) {
                // Check if its a directory
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                // Look for the requested file
                if (FileNameUtils.matchRequestedName(name, getDefaultFileName(), ".txt")) {
                    // The matched entry is copied out to a temporary file whose name carries the
                    // instance indicator, and it is flagged for later deletion.
                    resolvedFileName = JarHelper.createTempFile(jar, entry, normalizedRequestedFileName());
                    setResolvedFileTemporary(true);
                    CONSOLE_LOG.info("Using the file '{}' from '{}' ", name, jarFileLocation.getName());
                    return resolvedFileName;
                } else if (isArchive(name)) {
                    CONSOLE_LOG.info("Looking for '{}' in embedded '{}'", getDefaultFileName(), name);
                    // A nested war or ear is copied out to a temp file and searched recursively.
                    // The loop does not stop when the nested search succeeds, so later entries can
                    // still replace the result.
                    String embeddedJarTempFileName = JarHelper.createTempFile(jar, entry, name);
                    this.resolvedFileName = lookInsideJar(new File(embeddedJarTempFileName));
                }
            }

        } catch (Exception e) {
            CONSOLE_LOG.info("Failed to get entries from '{}'. Error: '{}'.", jarFileLocation.getPath(), e);
        } finally {
            JarHelper.closeJar(jar);
        }

        return resolvedFileName;
    }

    protected boolean isArchive(String jarEntryName) {
        // Matches by name ending only, so "war" and "ear" suffixes without a dot also count; jar
        // entries are not searched recursively.
        return (jarEntryName.endsWith(WAR) || jarEntryName.endsWith(EAR));
    }

    private String normalizedRequestedFileName() {
        return addFileIndicator(defaultFileName);
    }

    private String addFileIndicator(String fileName) {

        // For the default name "buildSessionId" and indicator "abc" this gives
        // "buildSessionId_abc.txt"; other names get the indicator as a prefix.
        if ((fileName.equals(defaultFileName)) ||
                fileName.endsWith(".txt")) {
            String filenameWithoutExtension = FileNameUtils.resolveFilenameWithoutExtension(fileName, ".txt");
            return filenameWithoutExtension + SUFFIX_SEPARATOR + tempFileIndicator + ".txt";

        } else {
            return tempFileIndicator + fileName;
        }
    }

}
