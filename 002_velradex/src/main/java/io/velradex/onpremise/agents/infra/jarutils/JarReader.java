package io.velradex.onpremise.agents.infra.jarutils;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import org.apache.commons.io.FileUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;
import java.util.jar.JarFile;

/**
 * Copies jar content into files that are marked for deletion when the JVM exits.
 */
public class JarReader {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public JarFile copyJarToTmpJarFile(File binaryCodeFile, String jarNameWithoutExtension, String filesStorage) {
        return copyJarToTmpJarFile(binaryCodeFile, jarNameWithoutExtension, filesStorage, false);
    }

    /**
     * Any failure, including a missing input file, is wrapped in a RuntimeException that names the
     * jar.
     */
    public JarFile copyJarToTmpJarFile(File binaryCodeFile, String jarNameWithoutExtension, String filesStorage, boolean isOverridePath) {
        try {
            InputStream jarStream = new FileInputStream(binaryCodeFile);
            return copyJarStreamToTmpJarFile(jarStream, jarNameWithoutExtension, filesStorage, isOverridePath);
        } catch (Exception e) {
            throw new RuntimeException("Failed to load external jar: jarNameWithoutExtension:'" + jarNameWithoutExtension + "'. Error:", e);
        }
    }

    public File copyJarStreamToTmpFile(InputStream jarStream, String jarNameWithoutExtension, String storageFolderOrFile) throws Exception {
        return copyJarStreamToTmpFile(jarStream, jarNameWithoutExtension, storageFolderOrFile, false);
    }

    public JarFile copyJarStreamToTmpJarFile(InputStream jarStream, String jarNameWithoutExtension, String storageFolderOrFile) throws Exception {
        return copyJarStreamToTmpJarFile(jarStream, jarNameWithoutExtension, storageFolderOrFile, false);
    }

    public File copyJarStreamToTmpFile(InputStream jarStream, String jarNameWithoutExtension, String storageFolderOrFile, boolean overridePath) throws Exception {
        // The target is always a newly created file, so an existing file at the storage path is
        // never overwritten. Creation falls back to a temporary file instead.
        File file = createTempFile(jarNameWithoutExtension, storageFolderOrFile, overridePath);
        if (file != null) {
            FileUtils.copyInputStreamToFile(jarStream, file);
            return file;
        }
        throw new RuntimeException(String.format("Cannot copy jar to file '%s': temporary file is 'null'", jarNameWithoutExtension));
    }

    public JarFile copyJarStreamToTmpJarFile(InputStream jarStream, String jarNameWithoutExtension, String storageFolderOrFile, boolean overridePath) throws Exception {
        File file = copyJarStreamToTmpFile(jarStream, jarNameWithoutExtension, storageFolderOrFile, overridePath);

        if (file != null) {
            return new JarFile(file);
        }
        throw new RuntimeException(String.format("Failed to create temporary file for jar '%s'", jarNameWithoutExtension));
    }

    /**
     * Create temporary file of jar
     *
     * @param jarNameWithoutExtension jar name without '.jar' suffix
     * @param storageFolderOrFile     folder path or the full path to file
     * @param isOverridePath          if it is TRUE, the given storage path is created as the file itself;<br/> otherwise (or if that fails) a new temporary jar file with the prefix of the given name is created
     * @return the created temporary file
     */
    protected File createTempFile(String jarNameWithoutExtension, String storageFolderOrFile, boolean isOverridePath) throws Exception {
        // With an empty file name, the storage path itself is the file to create. If it already
        // exists or cannot be created, a fresh temporary jar file is used instead.
        if (isOverridePath) {
            File overrideFile = createFileOnStorage(storageFolderOrFile, "");
            if (overrideFile != null) {
                return setFileDeleteOnExit(overrideFile);
            }
        }
        File file = createTempJarFile(jarNameWithoutExtension, storageFolderOrFile);
        return file;
    }

    /**
     * Create temporary file for jar on local storage.
     *
     * @param jarNameWithoutExtension The name prefix of file path. When no fileStorage provided, will be also the prefix for the temporary JVM file where created on
     * @param fileStorage             local folder path to create the file in, or null to use default JVM temporary folder
     * @return new temporary file. "*.jar" suffix will be added anyway
     */
    protected File createTempJarFile(String jarNameWithoutExtension, String fileStorage) throws Exception {
        // check if recognized as valid folder or files
        if (StringUtils.isNotEmpty(fileStorage)) {
            // The random UUID keeps repeated copies of the same jar in one folder from colliding.
            // For example, name "agent" gives "agent_<uuid>.jar".
            String tempFileName = jarNameWithoutExtension + "_" + UUID.randomUUID() + ".jar";
            // A null result, such as for an unusable folder, falls through to the JVM temporary
            // folder below.
            File file = createFileOnStorage(fileStorage, tempFileName);
            if (file != null) {
                // delete the file when the JVM exits
                return setFileDeleteOnExit(file);
            }
        }
        // File.createTempFile needs a prefix of at least three characters, otherwise it throws an
        // IllegalArgumentException.
        File file = File.createTempFile(jarNameWithoutExtension, ".jar");
        // delete the file when the JVM exits
        return setFileDeleteOnExit(file);
    }

    /**
     * Create new file in the given storage folder
     *
     * @param filesStorage folder path where the file will be stored
     * @param fileName     The file name
     * @return the created file or NULL if failed
     */
    protected File createFileOnStorage(String filesStorage, String fileName) {
        File file = new File(filesStorage, fileName);
        try {
            // A path with no parent folder makes getParentFile return null. The exception is
            // caught and null is returned.
            if ((file.getParentFile().exists() || file.getParentFile().mkdirs())) {
                // createNewFile returns false when the file already exists, so an existing file
                // yields null rather than being reused.
                if (file.createNewFile()) {
                    CONSOLE_LOG.info("Created temporary file '{}'", file);
                    return file;
                }
            }
        } catch (Exception e) {
            CONSOLE_LOG.error("Failed to create file '{}'", fileName, e);
        }
        return null;
    }

    /**
     * Mark temporary file for deletion on exit of JVM if file is not NULL
     *
     * @param file temporary file
     * @return the same instance
     */
    private File setFileDeleteOnExit(File file) {
        if (file != null) {
            file.deleteOnExit();
        }
        return file;
    }
}
