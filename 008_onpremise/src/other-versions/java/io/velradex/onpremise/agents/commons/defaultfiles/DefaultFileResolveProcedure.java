/*
 * Finds a named default file and returns its absolute path, the system property value, or null.
 * The answer is kept in resolvedFileName, which the lookup helpers both write and return. Each
 * entry point checks the system property first, then searches by deployment shape: the application
 * jar and its folder, web app folders plus wars for Tomcat, or wars then ears for one web app.
 * Files found inside archives are copied out to temp files and their paths returned. Because the
 * field persists, a reused instance can return a value set by an earlier call.
 */
package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.dependencies.lombok.Data;
import io.velradex.onpremise.agents.infra.jarutils.JarHelper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileNameUtils;
import io.velradex.onpremise.agents.infra.utils.FilesCollector;
import io.velradex.onpremise.agents.infra.utils.JvmUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Data
public class DefaultFileResolveProcedure
{
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public static final String WAR = "war";
    public static final String EAR = "ear";
    public static final String JAR = "jar";

    /**
     * Shared result of the last successful lookup; null until one succeeds, and cleared only at
     * the start of lookNextToClientJar.
     */
    private String resolvedFileName;
    private String systemPropertyKey;
    private String defaultFileName;

    public DefaultFileResolveProcedure(String systemPropertyKey, String defaultFileName)
    {
        this.systemPropertyKey = systemPropertyKey;
        this.defaultFileName = defaultFileName;
    }

    /*
     * 1) check system property
     * 2) In app jar
     * 3) next to app jar
     */
    public String execute()
    {
        if (lookInSysProp() != null)
        {
            CONSOLE_LOG.info("File name is defined in system property:'{}'", resolvedFileName);
            return resolvedFileName;
        }

        // Reached only when the property is unset or empty and no earlier result is held.
        return lookNextToClientJar();
    }

    public String executeOnTomcat(List<String> webappLocations)
    {
        if (lookInSysProp() != null)
        {
            return resolvedFileName;
        }
        // Locations are tried in list order and the first hit wins. Each one is scanned for
        // <name>.txt in its subfolders before its wars, and ears are never opened here.
        for (String path : webappLocations)
        {
            if (lookInWebappLocation(path, false, true) != null)
            {
                return getResolvedFileName();
            }
        }

        // The field is null whenever the loop ends without returning, so this warns on every miss,
        // including an empty list.
        if (getResolvedFileName() == null)
        {
            CONSOLE_LOG.warn("Failed to find the default file '{}' for tomcat", getDefaultFileName());
        }
        return null;
    }

    /*
     * 1) check system property
     * 2) In wars under the web app location
     * 3) In ears under the web app location
     */
    public String executeWebApp(String webappLocation)
    {
        if (lookInSysProp() != null)
        {
            return resolvedFileName;
        }

        // Wars are searched before ears, and folders are not scanned. The return value is ignored
        // because the field holds the outcome.
        lookInWebappLocation(webappLocation, true, false);
        if (resolvedFileName == null)
        {
            CONSOLE_LOG.warn("Failed to find the default file '{}' in wars/ears under folder '{}'", getDefaultFileName(), webappLocation);
        }
        return resolvedFileName;
    }

    protected String lookInWebappLocation(String webappLocation, boolean lookInEars, boolean lookInFolder)
    {
        if (lookInFolder)
        {
            if (lookInSubFolders(webappLocation) != null)
            {
                return getResolvedFileName();
            }
        }

        lookInWebAppArchives(webappLocation, WAR);
        // Ears are opened only when asked for and when no war held the file.
        if (resolvedFileName == null && lookInEars)
        {
            lookInWebAppArchives(webappLocation, EAR);
        }

        return resolvedFileName;
    }

    protected void lookInWebAppArchives(String webAppLocation, String archExtention)
    {
        List<File> archs = new FilesCollector().collectByExactMatchEnding(webAppLocation, archExtention, false);
        // Archives are opened in collector order, and the loop stops at the first one that yields
        // the file.
        for (File archive : archs)
        {
            lookInsideJar(archive);
            if (this.resolvedFileName != null)
            {
                CONSOLE_LOG.info("The file '{}' was found inside {}", this.getDefaultFileName(), archive.getName());
                break;
            }
        }
    }

    protected String lookInSysProp()
    {
        // An empty value counts as unset, so the file search runs instead. When the property is
        // unset, any earlier resolvedFileName is returned unchanged.
        if (!StringUtils.isNullOrEmpty(System.getProperty(getSystemPropertyKey())))
        {
            CONSOLE_LOG.info("Using file name from system property '{}'", getSystemPropertyKey());
            resolvedFileName = System.getProperty(getSystemPropertyKey());
        }
        return resolvedFileName;
    }

    /*
     * The default file can be in the application jar or next to the application jar
     */
    protected String lookNextToClientJar()
    {
        File jarFile = JvmUtils.getApplicationJarFile();
        // Cleared first so that a stale result cannot be taken for a hit by the checks below.
        resolvedFileName = null;

        if (jarFile == null)
        {
            CONSOLE_LOG.info("application jar was not found, cannot resolve '{}'", getDefaultFileName());
            return resolvedFileName;
        }

        if (lookInsideJar(jarFile) != null)
        {
            return resolvedFileName;
        }

        // Only reached when the jar held no match; the folder searched is the jar's parent
        // directory.
        if (lookInFolder(jarFile.getParent()) != null)
        {
            CONSOLE_LOG.info("Using '{}' found in client jar directory '{}'", resolvedFileName, jarFile.getParent());
        }

        if (resolvedFileName == null)
        {
            CONSOLE_LOG.info("The default file '{}' not found inside or near the client jar", getDefaultFileName());
        }

        return resolvedFileName;
    }

    protected String lookInFolder(String folder)
    {
        List<File> txtFiles = (new FilesCollector()).collect(folder, false, new FilesCollector.FileNameFilter()
        {
            @Override
            public boolean matches(File other)
            {
                String fileName = other.getName();
                // Suffix match: with default name sltoken, both sltoken and sltoken.txt match, and
                // so would a name such as old-sltoken.
                return fileName.endsWith(getDefaultFileName()) || fileName.endsWith(getDefaultFileName() + ".txt");
            }
        });

        return extractCollectedFile(txtFiles);
    }
    /*
     * Find exact match of fileName for recursive directory traversal.
     *
     */
    protected String lookInSubFolders(String root)
    {
        // Unlike lookInFolder, only the .txt form is accepted, e.g. buildSessionId.txt but not
        // buildSessionId.
        String fileNameWithExtension = this.getDefaultFileName() + ".txt";

        List<File> txtFiles = (new FilesCollector()).collectByExactMatchEnding(root, fileNameWithExtension, true);
        return extractCollectedFile(txtFiles);
    }

    private String extractCollectedFile(List<File> txtFiles)
    {
        Iterator<File> iterator = txtFiles.iterator();
        // Only the first collected file is used; when there are several, the collector's order
        // decides which one.
        if (iterator.hasNext())
        {
            File f = iterator.next();
            CONSOLE_LOG.info("The file '{}' was found in folder '{}'", f.getName(), f.getAbsolutePath());
            this.setResolvedFileName(f.getAbsolutePath());
            return getResolvedFileName();
        }

        return null;
    }

    /*
     * Searches the jar entries for the default file, descending into embedded wars/ears.
     */
    protected String lookInsideJar(File jarFile)
    {
        JarFile jar = null;
        try
        {
            jar = new JarFile(jarFile);
            List<JarEntry> entries = JarHelper.jarEntriesAsList(jar);

            for (JarEntry entry : entries)
            {
                if (entry.isDirectory())
                {
                    continue;
                }

                String name = entry.getName();
                // FileNameUtils decides whether an entry name counts as the default file, with
                // .txt passed as the extension.
                if (FileNameUtils.matchRequestedName(name, getDefaultFileName(), ".txt"))
                {
                    // the default file was found in the jar
                    this.resolvedFileName = JarHelper.createTempFile(jar, entry, normalizedRequestedFileName());
                    CONSOLE_LOG.info("Using file '{}' extracted from jar '{}'", nameWithoutPath(this.resolvedFileName), jarFile.getName());
                    return resolvedFileName;
                }
                else if (isArchive(name))
                {// nested war/ear, extracted and searched as well
                    CONSOLE_LOG.info("Looking for '{}' in embedded '{}'", getDefaultFileName(), name);
                    // The nested archive is extracted and searched recursively. The loop keeps
                    // going afterward, so a later entry can still replace the result.
                    String embeddedJarTempFileName = JarHelper.createTempFile(jar, entry, entry.getName());
                    this.resolvedFileName = lookInsideJar(new File(embeddedJarTempFileName));
                }
            }
        }
        catch (Exception e)
        {
            CONSOLE_LOG.info("Failed to get entries from '{}'. Error: '{}'.", jarFile.getPath(), e);
        }
        finally
        {
            // Runs in finally, so the jar is closed even after an early return on a match.
            JarHelper.closeJar(jar);
        }

        return this.resolvedFileName;
    }

    protected boolean isArchive(String jarEntryName)
    {
        // Plain suffix test without a dot, e.g. app.war and lib/x.ear both count.
        return jarEntryName.endsWith(WAR) || jarEntryName.endsWith(EAR);
    }

    private String nameWithoutPath(String nameAndPath)
    {
        return new File(nameAndPath).getName();
    }

    private String normalizedRequestedFileName()
    {
        return FileNameUtils.normalizeFileName(getDefaultFileName(), ".txt");
    }
}
