/*
 * Reads a jar's manifest into a JarManifestInfo value that holds the manifest with its Main-Class,
 * Start-Class and Implementation-Title values and a resolved main class. extractManifest opens the
 * jar, builds the info object and closes the jar; any failure on the way yields an empty Optional
 * instead of an exception.
 */
package io.velradex.onpremise.agents.commons.utils;

import java.nio.file.Path;
import java.util.Optional;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import lombok.Data;
import lombok.experimental.UtilityClass;

@UtilityClass
public class ManifestFileUtils {

    public static final Attributes.Name MAIN_CLASS_ATTR = Attributes.Name.MAIN_CLASS;
    public static final Attributes.Name IMPLEMENTATION_TITLE_ATTR = Attributes.Name.IMPLEMENTATION_TITLE;

    /**
     * Start-Class has no predefined Attributes.Name constant, so it is looked up by its literal
     * attribute name.
     */
    public static final Attributes.Name START_CLASS_ATTR = new Attributes.Name("Start-Class");

    @Data
    public static final class JarManifestInfo {
        private final Path jarFilePath;
        private final Manifest manifest;
        private final String mainClass;
        private final String startClass;
        private final String resolvedMainClass;
        private final String implementationTitle;

        public JarManifestInfo(Path jarFilePath, Manifest manifest){
            this.jarFilePath = jarFilePath;
            this.manifest = manifest;

            Attributes mainAttributes = manifest.getMainAttributes();
            this.mainClass = getManifestValue(mainAttributes, MAIN_CLASS_ATTR);
            this.implementationTitle = getManifestValue(mainAttributes, IMPLEMENTATION_TITLE_ATTR);
            this.startClass = getManifestValue(mainAttributes, START_CLASS_ATTR);
            // Must stay last: resolveMainClass reads mainClass and startClass through getters, so
            // both have to be assigned first.
            this.resolvedMainClass = resolveMainClass(this);
        }

        private String getManifestValue(Attributes attributes, Attributes.Name name){
            Object attributeValue = attributes.get(name);
            return (attributeValue != null) ? String.valueOf(attributeValue) : null;
        }

        // Start-Class takes precedence only when a Main-Class is present as well
        private String resolveMainClass(JarManifestInfo jarManifestInfo){
            // With only Start-Class set, mainClass is null and so is the result; with only
            // Main-Class set, the Main-Class value is returned.
            return (jarManifestInfo.getMainClass() != null && jarManifestInfo.getStartClass() != null) ?
                    jarManifestInfo.getStartClass() : jarManifestInfo.getMainClass();
        }
    }

    public static Optional<JarManifestInfo> extractManifest(Path jarFilePath) {
        JarManifestInfo jarManifestInfo;
        try (JarFile jarFile = new JarFile(jarFilePath.toFile())) {
            // JarFile.getManifest returns null for a jar without a manifest, which makes the
            // constructor throw and lands in the catch below.
            Manifest manifest = jarFile.getManifest();
            jarManifestInfo = new JarManifestInfo(jarFilePath, manifest);

            return Optional.of(jarManifestInfo);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

}
