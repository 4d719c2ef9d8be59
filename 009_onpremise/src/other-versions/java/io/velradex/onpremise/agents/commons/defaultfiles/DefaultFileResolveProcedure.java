/*
 * Resolves the absolute path of a file known by a default name, first from a system property and
 * otherwise by searching folders and archives. Each entry point, execute for a standalone
 * application jar, executeOnTomcat for several webapp locations and executeWebApp for one, tries
 * the system property and then its own search order. The lookup helpers share resolvedFileName:
 * each writes a hit there and callers test it for non-null to stop early. Matches inside archives
 * are copied to temporary files.
 */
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
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Data
public class DefaultFileResolveProcedure
{

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    /**
     * Archive extensions: WAR is searched for every webapp location, EAR and JAR only when the
     * search is not limited to war files.
     */
    public static final String WAR = "war";
    public static final String EAR = "ear";
    public static final String JAR = "jar";

    /**
     * Result shared by all lookup helpers; only lookNextToClientJar resets it, so lookInSysProp
     * also returns a value left by an earlier lookup.
     */
    private String resolvedFileName;
    private String systemPropertyKey;
    private String defaultFileName;

    /**
     * @param systemPropertyKey If this system property is set, its value is used as the file name
     * @param defaultFileName   Default file name
     */
    public DefaultFileResolveProcedure(String systemPropertyKey, String defaultFileName)
    {
        this.systemPropertyKey = systemPropertyKey;
        this.defaultFileName = defaultFileName;
    }

    public String execute()
    {
        if (lookInSysProp() != null) {
            CONSOLE_LOG.info("File name is defined in system property:'{}'", resolvedFileName);
            return resolvedFileName;
        }

        return lookNextToClientJar();
    }

    /**
     * Get the full path of the config file
     * If more than one was found, the first is taken
     * </p>
     *
     * @param webappLocations directories/jars where to look into
     * @return full path to the file that was found inside
     */
    public String executeOnTomcat(List<String> webappLocations)
    {
        if (lookInSysProp() != null) return resolvedFileName;

        // Locations are tried in list order and the first one yielding a file wins; passing true
        // skips the ear and jar searches.
        for (String path : webappLocations) {
            if (lookInWebappLocation(path, true) != null) return getResolvedFileName();
        }

        if (getResolvedFileName() == null) {
            CONSOLE_LOG.warn("Failed to find the file '{}' for tomcat", getDefaultFileName());
        }
        return null;
    }

    public String executeWebApp(String webappLocation)
    {
        if (lookInSysProp() != null) return resolvedFileName;

        lookInWebappLocation(webappLocation, false);

        if (resolvedFileName == null) {
            CONSOLE_LOG.warn("Failed to find the file '{}' under webappLocation='{}'", getDefaultFileName(), webappLocation);
        }
        return resolvedFileName;
    }

    /**
     * Get the full path of the config file
     *
     * @param webappLocation the folder inside of which the look up will be performed
     * @return full path to the file that was found inside
     */
    protected String lookInWebappLocation(String webappLocation, boolean lookInWarOnly)
    {
        // Loose .txt files in the folder tree take precedence over copies inside archives.
        if (lookInSubFolders(webappLocation) != null) return getResolvedFileName();

        lookInWebAppArchives(webappLocation, WAR);

        if (resolvedFileName == null && !lookInWarOnly) {
            String[] otherArchTypes = {EAR, JAR};

            // EAR is tried before JAR, and the loop stops as soon as one archive type resolves the
            // file.
            for (String type : otherArchTypes) {
                lookInWebAppArchives(webappLocation, type);
                if (resolvedFileName != null) break;
            }
            return resolvedFileName;
        }
        return resolvedFileName;
    }

    protected void lookInWebAppArchives(String webAppLocation, String archExtention)
    {
        FilesCollector fc = new FilesCollector();
        // Collects files whose names end with the extension, e.g. app.war for "war"; archives are
        // opened one by one until one supplies the file.
        List<File> archs = fc.collectByExactMatchEnding(webAppLocation, archExtention, true);
        for (File archive : archs) {
            lookInsideJar(archive);
            if (resolvedFileName != null) break;
        }
    }


    protected String lookInSysProp()
    {
        // An empty property value is treated like an unset one.
        if (!StringUtils.isNullOrEmpty(System.getProperty(getSystemPropertyKey()))) {
            CONSOLE_LOG.info("Using file name from system property '{}'", getSystemPropertyKey());
            resolvedFileName = System.getProperty(getSystemPropertyKey());
        }

        return resolvedFileName;
    }

    protected String lookNextToClientJar()
    {
        File jarFile = JvmUtils.getApplicationJarFile();

        // Cleared first so the result reflects only this search, not an earlier lookup on the same
        // instance.
        resolvedFileName = null;
        if (jarFile == null) {
            CONSOLE_LOG.info("application jar was not found, cannot resolve '{}'", getDefaultFileName());
            return resolvedFileName;
        }

        if (lookInsideJar(jarFile) != null) return resolvedFileName;

        if (lookInFolder(jarFile.getParent()) != null) {
            CONSOLE_LOG.info("Using '{}' found in client jar directory '{}'", resolvedFileName, jarFile.getParent());
        }

        if (resolvedFileName == null) {
            CONSOLE_LOG.info("The file '{}' not found inside or near the client jar", getDefaultFileName());
        }
        return resolvedFileName;
    }

    protected String lookInFolder(String folder)
    {
        List<File> txtFiles = new FilesCollector().collect(folder, false, new FilesCollector.FileNameFilter()
        {
            @Override
            public boolean matches(File other)
            {
                String fileName = other.getName();
                // Matches by suffix, so with default name settings the files settings,
                // settings.txt and mysettings.txt all match.
                return fileName.endsWith(getDefaultFileName()) || fileName.endsWith(getDefaultFileName() + ".txt");
            }
        });

        return extractCollectedFile(txtFiles);
    }

    protected String lookInSubFolders(String root)
    {
        // Unlike lookInFolder, only names ending in the default name plus .txt count here, e.g.
        // settings.txt.
        final String fileNameWithExtension = getDefaultFileName() + ".txt";

        CONSOLE_LOG.info("Looking for '{}' in subfolders of '{}'", getDefaultFileName(), root);
        List<File> txtFiles = new FilesCollector().collectByExactMatchEnding(root, fileNameWithExtension, true);

        return extractCollectedFile(txtFiles);
    }

    private String extractCollectedFile(List<File> txtFiles)
    {
        // Only the first collected file is used, in FilesCollector's order; an empty list returns
        // null and leaves the field unchanged.
        for (File f : txtFiles) {
            CONSOLE_LOG.info("The file '{}' was found in folder '{}'", f.getName(), f.getAbsolutePath());

            setResolvedFileName(f.getAbsolutePath());
            return getResolvedFileName();
        }
        return null;
    }

    /**
     * Look inside a jar for the config file or war/ear archives with the config file in them.
     * For each embedded archive the same procedure is recursively applied.
     *
     * @param jarFile jar file to look for the config file entries in
     * @return full path of the config file whether it was part of jarFile, or it was in an embedded war/ear file
     */
    protected String lookInsideJar(File jarFile)
    {
        JarFile jar = null;
        try {
            // The jar is closed in the finally block even when reading entries or extracting
            // fails.
            jar = new JarFile(jarFile);

            List<JarEntry> entries = JarHelper.jarEntriesAsList(jar);
            for (JarEntry entry : entries) {
                if (entry.isDirectory()) continue;

                String name = entry.getName();

                // FileNameUtils decides whether the entry is the requested file, with .txt as
                // extension; a hit is extracted to a temporary file under the normalized name.
                if (FileNameUtils.matchRequestedName(name, getDefaultFileName(), ".txt")) {
                    resolvedFileName = JarHelper.createTempFile(jar, entry, normalizedRequestedFileName());
                    CONSOLE_LOG.info("Using the file '{}' from '{}' ", entry.getName(), jarFile.getName());
                    return resolvedFileName;
                }

                // Embedded war or ear entries are extracted under their entry name and searched by
                // this same method, so a file nested several archives deep is still found.
                if (isArchive(name)) {
                    CONSOLE_LOG.info("Looking for '{}' in embedded '{}'", getDefaultFileName(), name);
                    String embeddedJarTempFileName = JarHelper.createTempFile(jar, entry, entry.getName());
                    resolvedFileName = lookInsideJar(new File(embeddedJarTempFileName));
                }
            }
        } catch (Exception e) {
            // A failure to open or read the archive is only logged, and the method then returns
            // whatever the field holds.
            CONSOLE_LOG.info("Failed to get entries from '{}'. Error: '{}'.", jarFile.getPath(), e);
        } finally {
            JarHelper.closeJar(jar);
        }
        return resolvedFileName;
    }

    protected boolean isArchive(String jarEntryName)
    {
        // Jar entries are not descended into: lib/a.war and x.ear match, lib/b.jar does not.
        return jarEntryName.endsWith(WAR) || jarEntryName.endsWith(EAR);
    }

    private String normalizedRequestedFileName()
    {
        return FileNameUtils.normalizeFileName(getDefaultFileName(), ".txt");
    }

}
