/*
 * Loads a jar packaged as a classpath resource beside this class and hands its stream to a shared
 * JarReader. The reader writes it under the given storage location and returns it either as an
 * opened JarFile or as a plain File.
 */
package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.infra.jarutils.JarReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.jar.JarFile;

/**
 * Helper class to get embedded jar files inside the agent's jar
 */
public class EmbeddedJarUtils {

    /**
     * One reader instance is shared by both load methods.
     */
    private static JarReader jarReader = new JarReader();

    public static JarFile loadEmbeddedJar(String jarNameWithoutExtension, String filesStorage) throws Exception {
        InputStream jarStream = getEmbeddedJarInputStream(jarNameWithoutExtension);
        return jarReader.copyJarStreamToTmpJarFile(jarStream, jarNameWithoutExtension, filesStorage);
    }

    public static File loadEmbeddedJarFile(String jarNameWithoutExtension, String filesStorage) throws Exception {
        InputStream jarStream = getEmbeddedJarInputStream(jarNameWithoutExtension);
        return jarReader.copyJarStreamToTmpFile(jarStream, jarNameWithoutExtension, filesStorage);
    }

    /**
     * The name gets ".jar" appended and is looked up at the classpath root, so "agent-core"
     * resolves to "/agent-core.jar". A missing resource throws FileNotFoundException instead of
     * passing a null stream on.
     */
    private static InputStream getEmbeddedJarInputStream(String jarNameWithoutExtension) throws FileNotFoundException {
        String jarNameWithExtension = jarNameWithoutExtension + ".jar";
        InputStream jarStream = EmbeddedJarUtils.class.getResourceAsStream("/" + jarNameWithExtension);
        if (jarStream == null) {
            throw new FileNotFoundException(jarNameWithExtension);
        }
        return jarStream;
    }
}
