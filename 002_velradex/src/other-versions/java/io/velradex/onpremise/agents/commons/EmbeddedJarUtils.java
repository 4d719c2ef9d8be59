package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.infra.jarutils.JarReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.jar.JarFile;

public class EmbeddedJarUtils {


    private static JarReader jarReader = new JarReader();

    /**
     * Get an embedded Jar File that's located under the given jar path
     * @param jarNameWithoutExtension      jar name to extract and load ( without  ".jar" extension)
     * @param filesStorage          full path to extract jar so that it can be accessed locally
     * @return              loaded JarFile
     * @throws FileNotFoundException if the embedded jar was not found.
     * @throws IOException if couldn't extract the embedded jar.
     */
    public static JarFile loadEmbeddedJar(String jarNameWithoutExtension, String filesStorage) throws Exception {
        InputStream jarStream = getEmbeddedJarInputStream(jarNameWithoutExtension);
        // The jar is copied out of the agent's own jar into filesStorage because JarFile needs a
        // real file on disk.
        return jarReader.copyJarStreamToTmpJarFile(jarStream, jarNameWithoutExtension, filesStorage, false);
    }

    /**
     * Get an embedded Jar as a File instance, that's located under the given jar path
     * @param jarNameWithoutExtension      jar name to extract and load ( without  ".jar" extension)
     * @param filesStorage          full path to extract jar so that it can be accessed locally
     * @return              A File instance of the extracted and loaded Jar file.
     * @throws FileNotFoundException if the embedded jar was not found.
     * @throws IOException if couldn't extract the embedded jar.
     */
    public static File loadEmbeddedJarFile(String jarNameWithoutExtension, String filesStorage) throws Exception {
        InputStream jarStream = getEmbeddedJarInputStream(jarNameWithoutExtension);
        return jarReader.copyJarStreamToTmpFile(jarStream, jarNameWithoutExtension, filesStorage, false);
    }

    /**
     * Leading slash makes the lookup absolute from the classpath root rather than relative to this
     * class's package; ".jar" is always appended, so callers pass the bare name.
     */
    private static InputStream getEmbeddedJarInputStream(String jarNameWithoutExtension) throws FileNotFoundException {
        String jarNameWithExtension = jarNameWithoutExtension + ".jar";
        InputStream jarStream = EmbeddedJarUtils.class.getResourceAsStream("/" + jarNameWithExtension);

        // getResourceAsStream signals absence by null, turned here into FileNotFoundException so
        // both public loaders fail the same way.
        if (jarStream == null) {
            throw new FileNotFoundException(jarNameWithExtension);
        }

        return jarStream;
    }
}
