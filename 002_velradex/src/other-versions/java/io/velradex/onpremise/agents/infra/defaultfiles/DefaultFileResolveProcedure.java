/*
 * Finds the path of a default file, whose name is given at construction and normalized with a .txt
 * extension. Sources are tried in a fixed order and the first hit is stored in resolvedFileName. A
 * non-empty system property wins. Otherwise execute looks inside the jar passed to 'java -jar' and
 * then in that jar's folder, while the webapp entry points scan .war files and optionally .ear
 * files in a folder. Matches inside archives are extracted to temp files, and nested war or ear
 * entries are searched recursively. The lookup methods all read and write resolvedFileName, so a
 * result from one call can carry into the next call on the same instance.
 */
package io.velradex.onpremise.agents.infra.defaultfiles;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.FileNameUtils;
import io.velradex.onpremise.agents.infra.utils.JvmUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Data;

import java.io.File;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Data
public class DefaultFileResolveProcedure {
    private static Logger LOG = LogFactory.getLogger(DefaultFileResolveProcedure.class);

    public static final String WAR = "war";
    public static final String EAR = "ear";
    public static final String JAR = "jar";

    /**
     * Result shared by every lookup method, where null means nothing found so far. Each lookup
     * writes here and returns this field, so a value from an earlier step stays unless a later
     * step overwrites it.
     */
    private String resolvedFileName;

    private String systemProperyKey;

    private String defaultFileName;

    public DefaultFileResolveProcedure(String systemProperyKey, String defaultFileName) {
        this.systemProperyKey = systemProperyKey;
        this.defaultFileName = defaultFileName;
    }

    /**
     * Falls back to the client jar only when the property lookup yields null; lookNextToClientJar
     * then clears any earlier result before searching.
     */
    public String execute() {
        if (lookInSysProp() != null) {
            LOG.info("File name is defined in system property:'{}'", resolvedFileName);
            return resolvedFileName;
        }
        return lookNextToClientJar();
    }

    public String executeOnTomcat(String webappLocation) {
        return lookInWebappLocation(webappLocation, false);
    }

    public String executeWebApp(String webappLocation) {
        return lookInWebappLocation(webappLocation, true);
    }

    /**
     * Order is system property, then .war files in the folder, then .ear files, which are tried
     * only when lookInEars is true and no war matched.
     */
    protected String lookInWebappLocation(String webAppLocation, boolean lookInEars) {
        if (lookInSysProp() != null) {
            return resolvedFileName;
        }

        lookInWebAppArchives(webAppLocation, WAR);

        if ((resolvedFileName == null) &&  lookInEars) {
            lookInWebAppArchives(webAppLocation, EAR);
        }

        if (resolvedFileName == null) {
            DefaultFileResolver.CONSOLE_LOG.warning("Failed to find the default file '{}' in the wepapp location '{}'",
                    getDefaultFileName(), webAppLocation);
        }

        return resolvedFileName;
    }

    /**
     * Archives are tried in the order collectFolderFilesByExtention returns them, and the loop
     * stops at the first one after which resolvedFileName is set.
     */
    protected void lookInWebAppArchives(String webAppLocation, String archExtention) {
        List<File> archs = FileAndFolderUtils.collectFolderFilesByExtention(webAppLocation, archExtention);
        for (File archive : archs) {
            DefaultFileResolver.CONSOLE_LOG.info("Looking for '{}' in a '{}'", getDefaultFileName(), archive.getName());
            lookInsideJar(archive);
            if (resolvedFileName != null) {
                DefaultFileResolver.CONSOLE_LOG.info("The file '{}' was found in {}", getDefaultFileName(), archive.getName());
                break;
            }
        }
    }

    /**
     * Sets resolvedFileName only when the property is non-empty. Otherwise it returns whatever the
     * field already held, which is null on a fresh instance.
     */
    protected String lookInSysProp() {
        if (!StringUtils.isNullOrEmpty(System.getProperty(getSystemProperyKey()))) {
            DefaultFileResolver.CONSOLE_LOG.info("Using file name from system property '{}'", getSystemProperyKey());
            resolvedFileName = System.getProperty(getSystemProperyKey());
        }

        return resolvedFileName;
    }

    protected String lookNextToClientJar() {
        File jarFile = JvmUtils.getJarArgumentValue();
        // Cleared here, so an earlier property or webapp result cannot leak into this lookup.
        resolvedFileName = null;
        if (jarFile == null) {
            DefaultFileResolver.CONSOLE_LOG.info("'java -jar' argument was not found, cannot resolve '{}'",
                    getDefaultFileName());
            return resolvedFileName;
        }

        if (lookInsideJar(jarFile) != null) {
            return resolvedFileName;
        }

        // getParent is null for a bare name such as 'agent.jar', and lookInFolder treats that as
        // not found.
        if (lookInFolder(jarFile.getParent()) != null) {
            DefaultFileResolver.CONSOLE_LOG.info("Using '{}' found in client jar directory '{}'", resolvedFileName, jarFile.getParent());
        }

        if (resolvedFileName == null) {
            DefaultFileResolver.CONSOLE_LOG.info("The default file '{}' not found inside or near the client jar", getDefaultFileName());
        }
        return resolvedFileName;
    }

    /**
     * Builds two candidate paths in the folder from the normalized name: the name itself and the
     * result of resolveFilenameWithoutExtension. A match on the second overrides a match on the
     * first.
     */
    protected String lookInFolder(String folder) {
        if (StringUtils.isNullOrEmpty(folder)) {
            return null;
        }

        String normalized = normalizedRequestedFileName();
        String fileWithoutExtPath = PathUtils.join(folder, FileNameUtils.resolveFilenameWithoutExtension(normalized, ".txt"));
        String fileWithExtPath = PathUtils.join(folder, normalized);

        File fileWithExt = new File(fileWithExtPath);
        File fileWithoutExt = new File(fileWithoutExtPath);

        if (fileWithExt.exists()) {
            resolvedFileName = fileWithExt.getPath();
        }

        // the file without extension takes precedence when both exist
        if (fileWithoutExt.exists()) {
            resolvedFileName = fileWithoutExt.getPath();
        }

        // If neither candidate exists, resolvedFileName is left unchanged, so the return value
        // reflects earlier lookups.
        return resolvedFileName;
    }

    /**
     * Scans non-directory entries in order. The first entry whose name ends with 'sltoken' or
     * matches the default name is extracted to a temp file named after the normalized name, and
     * that path is returned at once. A war or ear entry is extracted and searched recursively.
     * After a nested hit the scan continues, so a later direct match replaces it.
     */
    protected String lookInsideJar(File jarFile) {
        JarFile jar = null;
        try {
            jar = new JarFile(jarFile);
            List<JarEntry> entries = JarHelper.jarEntriesAsList(jar);
            for (JarEntry entry : entries) {
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                if (name.endsWith("sltoken") || FileNameUtils.matchRequestedName(name, getDefaultFileName(), ".txt")) {
                    resolvedFileName = JarHelper.createTempFile(jar, entry, normalizedRequestedFileName());
                    DefaultFileResolver.CONSOLE_LOG.info("Using file '{}' extracted from jar '{}'", nameWithoutPath(resolvedFileName), jarFile.getName());
                    return resolvedFileName;
                }

                if (isArchive(name)) {
                    DefaultFileResolver.CONSOLE_LOG.info("Looking for '{}' in embedded '{}'", getDefaultFileName(), name);
                    String embeddedJarTempFileName = JarHelper.createTempFile(jar, entry, entry.getName());
                    // The recursive call shares this instance's resolvedFileName, so a miss in the
                    // nested archive returns, and keeps, the earlier value.
                    resolvedFileName = this.lookInsideJar(new File(embeddedJarTempFileName));
                }
            }
        } catch (Exception e) {
            // Any failure to open or read the archive is logged, and the current resolvedFileName
            // is returned. The finally block still closes the jar.
            DefaultFileResolver.CONSOLE_LOG.info("Failed to get entries from '{}'. Error: '{}'.", jarFile.getPath(), e);
        } finally {
            JarHelper.closeJar(jar);
        }

        return resolvedFileName;
    }

    /**
     * A plain suffix test with no dot required: 'app.war' qualifies, and so does any entry name
     * ending in the letters 'ear', such as 'year'.
     */
    protected boolean isArchive(String jarEntryName) {
        return jarEntryName.endsWith(WAR) || jarEntryName.endsWith(EAR);
    }

    private String nameWithoutPath(String nameAndPath) {
        return new File(nameAndPath).getName();
    }

    /**
     * Used both as the temp-file name for extracted entries and as the base for the folder lookup.
     */
    private String normalizedRequestedFileName() {
        return FileNameUtils.normalizeFileName(getDefaultFileName(), ".txt");
    }

}
