/*
 * Derives fallback `sl.appName` and `sl.includes` settings from the archives found under the
 * workspace. `resolveSettings` checks the workspace property and skips the work when both target
 * properties are already set. It then walks the workspace for archives whose names are not on the
 * known third-party list and reads their manifests. A single jar with a Main-Class attribute gives
 * manifest-based settings; otherwise a single jar found overall gives a name-based app name. All
 * other outcomes return the shared empty settings object.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.apache.commons.io.FilenameUtils;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.utils.FilesScannerUtils;
import io.velradex.onpremise.agents.commons.SlCollections;
import io.velradex.onpremise.agents.commons.utils.ManifestFileUtils;
import io.velradex.onpremise.agents.ftv.env.AgentSettings;
import io.velradex.onpremise.agents.ftv.env.Settings;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;

import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.experimental.UtilityClass;

@UtilityClass
public class JarFilesSettingsResolver {

    private final static Logger LOGGER = LogFactory.getLogger(JarFilesSettingsResolver.class);
    /**
     * One shared instance is returned on every path that resolves nothing, so callers may receive
     * the same object from several calls.
     */
    private static final Settings EMPTY_SETTINGS = new Settings("sl.settings.jar");

    public static Settings resolveSettings(AgentSettings agentSettings) {
        String workspaceValue = agentSettings.getProperty("sl.workspace");
        if (workspaceValue == null) {
            LOGGER.warn("'{}' property is undefined", "sl.workspace");
            return EMPTY_SETTINGS;
        }

        Path workspacePath = Paths.get(workspaceValue);
        if (!Files.exists(workspacePath)) {
            LOGGER.warn("workspace '{}' does not exist", workspacePath);
            return EMPTY_SETTINGS;
        }
        LOGGER.debug("workspacePath: {}", workspacePath);

        String appNameDefinedValue = agentSettings.getProperty("sl.appName");
        String includesDefinedValue = agentSettings.getProperty("sl.includes");
        // Resolving stops only when both properties are set. With just one set, it continues: the
        // manifest path keeps the defined value untouched, while the jar-name path writes
        // `sl.appName` without checking it.
        if (appNameDefinedValue != null && includesDefinedValue != null) {
            LOGGER.debug("'{}' and '{}' properties defined, skip resolving", "sl.appName", "sl.includes");
            return EMPTY_SETTINGS;
        }

        // An empty result here, from no matches or a failed walk, leads to zero manifests and zero
        // jars, so the final empty return is reached.
        List<Path> jars = findJars(workspacePath);
        LOGGER.debug("found jars: {}", jars);

        List<ManifestFileUtils.JarManifestInfo> jarManifestInfosWithMainClass = extractJarManifestInfosWithMainClass(jars);

        // Checked before the jar count, so exactly one executable jar wins even when several jars
        // were found; e.g. three jars with one Main-Class take this path.
        if (jarManifestInfosWithMainClass.size() == 1) {
            return createSettingsMapByJarManifestInfo(jarManifestInfosWithMainClass.get(0), appNameDefinedValue, includesDefinedValue);
        }

        // Reached with zero or several Main-Class manifests; with one jar overall, that jar has no
        // usable Main-Class, so only its file name is used.
        if (jars.size() == 1) {
            return createSettingsMapByJarName(jars.get(0));
        }

        // Several executable jars are ambiguous, so nothing is chosen and the candidates are
        // logged.
        if (jarManifestInfosWithMainClass.size() > 1) {
            List<Path> jarFiles = jarManifestInfosWithMainClass.stream()
                    .map(ManifestFileUtils.JarManifestInfo::getJarFilePath)
                    .collect(Collectors.toList());
            LOGGER.warn(SlMarkers.ALWAYS_PRINT, "Multiple jars contains Main-Class attribute in MANIFEST.MF ({})", jarFiles);
            return EMPTY_SETTINGS;
        }
        return EMPTY_SETTINGS;
    }

    @NotNull
    private static Settings createSettingsMapByJarManifestInfo(ManifestFileUtils.JarManifestInfo jarManifestInfo,
                                                               String appNameDefinedValue,
                                                               String includesDefinedValue) {
        LOGGER.info("define settings by MANIFEST.MF file from '{}' jar", jarManifestInfo.getJarFilePath());
        Map<String, String> map = SlCollections.newHashMap();

        // The Implementation-Title attribute is used only when no app name was defined and the
        // manifest actually carries that attribute.
        if (appNameDefinedValue == null && jarManifestInfo.getImplementationTitle() != null) {
            LOGGER.info("define app name as '{}' by '{}' manifest attribute", jarManifestInfo.getImplementationTitle(), ManifestFileUtils.IMPLEMENTATION_TITLE_ATTR);
            map.put("sl.appName", jarManifestInfo.getImplementationTitle());
        }

        String mainClass = jarManifestInfo.getResolvedMainClass();
        if (includesDefinedValue == null && mainClass != null) {
            // Worked example: main class "com.acme.app.Main" gives prefix "com.acme", so includes
            // becomes "*com.acme.*"; a main class with no dot, "Main", gives "*Main.*".
            String includesValue = "*" + extractPackagePrefix(mainClass, 2) + ".*";
            LOGGER.info("define include as '{}' by main class '{}'", includesValue, mainClass);
            map.put("sl.includes", includesValue);
        }
        return new Settings("sl.settings.jar", map);
    }

    private static Settings createSettingsMapByJarName(Path jarFilepath) {
        LOGGER.info("define settings by jar '{}' name", jarFilepath);
        // `Optional` keeps a null path or one with no file name from throwing. `getBaseName`
        // strips only the last extension, e.g. "app-1.0.jar" gives "app-1.0".
        String fileName = Optional.ofNullable(jarFilepath)
                .map(Path::getFileName)
                .map(Path::toString)
                .orElse(null);
        String baseName = FilenameUtils.getBaseName(fileName);
        return new Settings("sl.settings.jar", SlCollections.newHashMap("sl.appName", baseName));
    }

    /**
     * `fileAttrs` is unused but required by the `BiPredicate` shape that `Files.find` expects;
     * only the archive suffix and the third-party name list decide.
     */
    private static boolean filter(Path path, BasicFileAttributes fileAttrs) {
        return FilesScannerUtils.isJavaArchive(path.toString()) && ScanUtils.isNot3rdParty(path);
    }

    private static List<Path> findJars(Path directory) {
        // The walk has no depth limit and follows symbolic links. Any exception, including one
        // thrown while collecting the stream, yields an empty list rather than failing resolution.
        try (Stream<Path> stream = Files.find(directory, Integer.MAX_VALUE, JarFilesSettingsResolver::filter, FileVisitOption.FOLLOW_LINKS)) {
            return stream.collect(Collectors.toList());
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /**
     * Jars whose manifest cannot be extracted (empty `Optional`) are dropped, as are manifests
     * without a Main-Class attribute.
     */
    private static List<ManifestFileUtils.JarManifestInfo> extractJarManifestInfosWithMainClass(List<Path> jars) {
        return jars.stream()
                .map(ManifestFileUtils::extractManifest)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .filter(JarFilesSettingsResolver::hasMainClassAttr)
                .collect(Collectors.toList());
    }

    private static boolean hasMainClassAttr(ManifestFileUtils.JarManifestInfo jarManifestInfo) {
        return jarManifestInfo.getMainClass() != null;
    }

    /**
     * Returns the text before the levels-th dot. With fewer dots than levels, the text before the
     * last dot found is returned, or the whole name when it has no dot, e.g. "a.Main" gives "a".
     */
    static String extractPackagePrefix(String className, int levels) {
        int lastDotIndex = -1;
        for (int i = 0; i < levels; i++) {
            // Each search starts just past the previous dot. Trace for "a.b.c.Main" with levels 2:
            // the first dot is at 1, the second at 3, so the result is "a.b".
            int nextDotIndex = className.indexOf('.', lastDotIndex + 1);
            if (nextDotIndex < 0) {
                break;
            }
            lastDotIndex = nextDotIndex;
        }
        return lastDotIndex < 0 ? className : className.substring(0, lastDotIndex);
    }
}
