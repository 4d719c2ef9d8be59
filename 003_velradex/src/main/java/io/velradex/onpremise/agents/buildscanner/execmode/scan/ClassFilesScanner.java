/*
 * Scans compiled Java classes and hands each one that passes the filters to a subclass, which
 * gathers them into a result of type T. scan() collects candidate files, sends archives to
 * handleArchive and loose .class files to handleClassFile, and both end in handleClassSignature.
 * handleClassSignature parses the class and applies a fixed chain of filters before calling
 * appendClassSignature. Failures are recorded in the shared errorsContainer instead of stopping
 * the scan, and are reported once after every file has been handled. The subclass supplies the
 * package filter, the parser and the skip rules.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.common.KotlinFileFilter;
import io.velradex.onpremise.agents.buildscanner.execmode.IncludeExcludeFilterFactory;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.utils.FilesScannerUtils;
import io.velradex.onpremise.agents.commons.filefilters.Constants;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;
import io.velradex.onpremise.agents.infra.utils.FilesCollector;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarInputStream;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.Data;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Lombok generates the getters used below, such as getPackagesFilter and getErrorsContainer;
 * kotlinFileFilter is final, so it gets a getter but no setter.
 */
@Data
public abstract class ClassFilesScanner<T> {

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static Logger LOG = LogFactory.getLogger(ClassFilesScanner.class);

    /**
     * Matched as a substring, so any annotation whose name contains this text counts as generated.
     */
    private static final String GENERATED = "Generated";

    private static final String NO_MATCHING_FILE_FOUND = "No matching files were found. ";
    private static final String EXACT_FILE_NAME_MSG = "The exact name is provided for included file, add the '*' before the file name and retry.";
    private static final String EXACT_FILE_PATH_NAME_MSG = "The exact path and name is provided for included file, validate that path is correct or add the '*' before the file name and retry.";
    private static final String CREATE_SIGNATURE_FAILURES = "Create class-signature failures: ";

    /**
     * Collects per-file failures over the whole scan so that one bad file does not abort the
     * others.
     */
    private FileErrorsContainer errorsContainer = new FileErrorsContainer();

    private ScanModeArguments scanArguments;

    private IncludeExcludeFilter packagesFilter;
    /**
     * Null unless the system property "sl.kotlin" is true; handleClassSignature skips the Kotlin
     * check when it is null.
     */
    private final KotlinFileFilter kotlinFileFilter;

    /**
     * createPackagesFilter is an abstract call made from this constructor, so it runs before the
     * subclass constructor body and cannot rely on fields that the subclass sets there.
     */
    public ClassFilesScanner(ScanModeArguments scanArguments) {
        this.scanArguments = scanArguments;
        this.packagesFilter = createPackagesFilter();
        this.kotlinFileFilter = SystemPropertiesHelper.getBoolProperty("sl.kotlin") ? new KotlinFileFilter() : null;
    }

    public T scan() {
        Set<String> collectedFiles = collectFilesNames4Scanning();

        if (collectedFiles.size() != 0) {
            // Backslashes become forward slashes so this path matches the file paths that
            // extractClassName normalises the same way.
            String workspacePath = scanArguments.getWorkspacePath().replace('\\', '/');
            for (String file : collectedFiles) {
                // Anything other than an archive or a .class file is logged and skipped; the else
                // branch below cannot be reached because of this check.
                if (!isArchive(file) && !isClassFile(file)) {
                    LOG.info("[Skipping file] - {} because it is not an archive or *.class file.", file);
                    continue;
                }

                if (isArchive(file))
                    handleArchive(file);
                else if (isClassFile(file))
                    handleClassFile(workspacePath, file);
                else
                    LOG.error("Not an archive or *.class file. We shouldn't get here.");
            }

            // Runs once after the loop, so all signature failures from every file are reported
            // together.
            errorsContainer.notifyErrors(CREATE_SIGNATURE_FAILURES);
        } else {
            LOG.warn("No files to scan.");
        }

        return getScannedData();
    }

    /**
     * Uses the explicit file arguments, or the workspace path when there are none, and expands
     * each through the files filter. The HashSet removes duplicate paths.
     */
    protected Set<String> collectFilesNames4Scanning() {
        IncludeExcludeFilter filesFilter = IncludeExcludeFilterFactory.createFilesFilter(scanArguments);

        Set<String> paths = new HashSet<>(scanArguments.getFilesFromArguments());
        if (paths.isEmpty()) {
            paths.add(scanArguments.getWorkspacePath());
        }

        LOG.info("Files and directories resolved from arguments to be scanned: " + paths);
        CONSOLE_LOG.info(SlMarkers.ALWAYS_PRINT, "Files and directories resolved from arguments to be scanned: " + paths);
        Set<String> collectedFiles = new HashSet<>();
        FilesCollector filesCollector = new FilesCollector();
        for (String path : paths) {
            // Only regular files that pass the include/exclude filter are kept; whether
            // subdirectories are walked depends on the recursive argument.
            for (File file : filesCollector.collect(path, scanArguments.isRecursive(), f -> f.isFile() && filesFilter.filter(f.getPath()))) {
                collectedFiles.add(file.getPath());
            }
        }

        // An empty result is explained on the console, because the most likely cause is an include
        // pattern that was too exact.
        if (collectedFiles.isEmpty()) {
            String msg = emptyScanReasonDiagnostic();
            CONSOLE_LOG.info(msg);
            LOG.warn(msg);
        } else {
            LOG.info("found {} files to be scanned (full print in DEBUG)", collectedFiles.size());
            LOG.debug("files to be scanned:\n{}", LogLevelToStringFormatter.toString(Level.DEBUG, collectedFiles));
        }
        return collectedFiles;
    }


    /**
     * Picks a hint from the include argument. "MyApp.jar" has no '*' and no separator, so it gets
     * the exact-name hint. "build/libs/MyApp.jar" gets the exact-path hint on a system whose
     * separator is '/'. "*.jar" gets only the generic message.
     */
    private String emptyScanReasonDiagnostic() {
        String filesIncluded = scanArguments.getFilesIncluded();
        if (StringUtils.isNotEmpty(filesIncluded)) { // have files in explicit include arg
            boolean exactMatch = filesIncluded.indexOf('*') == -1;
            boolean fileNameOnly = filesIncluded.indexOf(File.separatorChar) == -1;

            if (exactMatch && fileNameOnly) {
                return NO_MATCHING_FILE_FOUND + EXACT_FILE_NAME_MSG;
            } else if (exactMatch && !fileNameOnly) { //have specific path but there is typo, wrong dir
                return NO_MATCHING_FILE_FOUND + EXACT_FILE_PATH_NAME_MSG;
            }
        }

        return NO_MATCHING_FILE_FOUND;
    }

    /**
     * A missing file is only logged as a warning, while a read or parse failure is recorded as a
     * file error. try-with-resources closes the stream in both the success and the failure case.
     */
    protected void handleClassFile(String workspacePath, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            LOG.warn("File not found:'{}'", filePath);
            return;
        }

        try (InputStream classStream = new FileInputStream(filePath)) {
            String className = extractClassName(workspacePath, filePath);
            handleClassSignature(className, classStream);
        } catch (Exception e) {
            addFileError(filePath, e);
        }
    }

    protected void handleArchive(String archivePath) {
        LOG.info("Handling archive '{}'", archivePath);
        ZipFile zipFile;
        Enumeration<? extends ZipEntry> entries;
        // If the archive cannot be opened, the problem is printed to the console and the method
        // returns without adding a file error.
        try {
            zipFile = new ZipFile(archivePath);
            entries = zipFile.entries();
        } catch (Exception e) {
            String errorMsg = String.format("Invalid file '%s'; error:%s", archivePath, e.getMessage());
            CONSOLE_LOG.println(errorMsg);
            return;
        }

        // Any exception here stops the walk over the remaining entries of this archive and records
        // the whole archive as failed.
        try {
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String entryName = zipEntry.getName();
                if (entryName.endsWith(".class")) {
                    LOG.debug("Handling zip class-entry '{}'", entryName);
                    InputStream classStream = zipFile.getInputStream(zipEntry);
                    handleClassSignature(entryName, classStream);
                } else if (entryName.endsWith(".jar") && isEmbeddedJarRelevant(entryName)) {
                    handleEmbedJar(zipEntry, zipFile);
                }
            }

            zipFile.close();
        } catch (Exception e) {
            addFileError(archivePath, e);
        }
    }

    /**
     * Reads the inner jar as a stream, so there is no random access. After getNextJarEntry the
     * same stream is limited to that entry's bytes, which is why it can be passed straight to
     * handleClassSignature.
     */
    protected void handleEmbedJar(ZipEntry zipEntry, ZipFile parentZipFile) {
        LOG.info("Handling embedded jar '{}'", zipEntry.getName());
        ZipEntry jarEntry;
        try (JarInputStream is = new JarInputStream(parentZipFile.getInputStream(zipEntry))) {
            while ((jarEntry = is.getNextJarEntry()) != null) {
                if (jarEntry.isDirectory())
                    continue;

                if (jarEntry.getName().endsWith(".class")) {
                    LOG.debug("Handling jar-embedded class '{}'", jarEntry.getName());
                    handleClassSignature(jarEntry.getName(), is);
                }
            }

        } catch (Exception e) {
            addFileError(zipEntry.getName(), e);
        }
    }


    /**
     * Turns a file path into a workspace-relative path. For workspace "ws/out" and file
     * "/home/u/ws/out/com/A.class", the substring gives "ws/out/com/A.class", the replace gives
     * "/com/A.class", and the leading slash is dropped to give "com/A.class". The ".class" suffix
     * is kept.
     */
    private String extractClassName(String workspacePath, String filePath) {
        filePath = filePath.replace('\\', '/');

        int indexOfWorkspacePath = filePath.indexOf(workspacePath);
        if (indexOfWorkspacePath > -1) { //alternate calculation to sometimes get the workspace path from file path instead of from arguments.
            filePath = filePath.substring(indexOfWorkspacePath);
        }

        // replace removes every occurrence of the workspace path, not just the leading one.
        String className = filePath.replace(workspacePath, "");
        if (className.indexOf('/') == 0) {
            className = className.substring(1);
        }
        return className;
    }

    /**
     * The filter order matters. The name-based exclusions run before parsing, so excluded entries
     * are never parsed. The later checks need the parsed signature. Any failure is recorded under
     * the stripped name.
     */
    private void handleClassSignature(String classFileName, InputStream classStream) {
        try {
            // The following deals with a case where a jar is incorrectly packaged as a war:
            // war/
            //   WEB-INF/
            //     classes/     << Here, the next line will remove this prefix to the class
            //       some/
            //         package/
            //           MyClass.class
            //     lib/
            //       *.jar
            classFileName = stripWebInfPrefix(classFileName);

            for (Pattern pattern : Constants.ALWAYS_EXCLUDED_FROM_SCAN) {
                if (pattern.matcher(classFileName).matches()) {
                    LOG.debug("Class '{}' was skipped, it is always excluded", classFileName);
                    return;
                }
            }

            // The parser reads from the caller's stream, which is a file, a zip entry or the
            // current entry of an embedded jar.
            ClassSignature classSignature = createClassSignature(classStream);

            if (skipAutogenerated()) {
                if (isGeneratedClass(classSignature)) {
                    LOG.debug("Class '{}' was skipped as generated", classFileName);
                    return;
                }

            }

            if (skipByClassAnnotationsExcluded(classSignature)) {
                LOG.info("Class '{}' was skipped as annotated with one of classAnnotationsExcluded", classFileName);
                return;
            }

            // The package filter tests the class name taken from the bytecode, not the file or
            // entry path.
            if (!getPackagesFilter().filter(classSignature.getClassName())) {
                LOG.debug("Class '{}' was skipped due to filter:'{}'", classFileName, getPackagesFilter());
                return;
            }


            if (getKotlinFileFilter() != null) {
                if (!getKotlinFileFilter().filter(classSignature.getClassName())) {
                    LOG.debug("Class '{}' was skipped due to kotlin filter", classFileName);
                    return;
                }
            }

            appendClassSignature(classSignature);

        } catch (Exception e) {
            addFileError(classFileName, e);
        }
    }

    /**
     * For example, an annotation named "javax.annotation.Generated" matches, and so does any other
     * name that contains "Generated".
     */
    private boolean isGeneratedClass(ClassSignature classSignature) {
        for (AnnotationInfo annotationInfo : classSignature.getAnnotations()) {
            if (annotationInfo.getName().contains(GENERATED))
                return true;
        }

        return false;
    }

    /**
     * Only a leading "WEB-INF/classes/" is removed, so "WEB-INF/classes/a/B.class" becomes
     * "a/B.class" and other names pass through unchanged.
     */
    private String stripWebInfPrefix(String classFileName) {
        final String webInfPrefix = "WEB-INF/classes/";
        if (classFileName.startsWith(webInfPrefix))
            return classFileName.substring(webInfPrefix.length());

        return classFileName;
    }

    /**
     * These abstract methods are package-private, so only subclasses in this package can implement
     * them.
     */
    abstract void appendClassSignature(ClassSignature classSignature);


    abstract boolean skipAutogenerated();

    abstract boolean skipByClassAnnotationsExcluded(ClassSignature classSignature);

    /**
     * Turns slash-separated names into dotted ones: "com/a/B" becomes "com.a.B".
     */
    protected static String asPackage(String file) {
        return file.replace("/", ".");
    }

    /**
     * By default every embedded jar is scanned; subclasses can override this to skip some by name.
     */
    protected boolean isEmbeddedJarRelevant(String jarName) {
        return true;
    }


    private boolean isArchive(String file) {
        return FilesScannerUtils.isJavaArchive(file);
    }

    /**
     * The check ignores case here, but the archive and embedded-jar paths compare ".class"
     * case-sensitively.
     */
    private boolean isClassFile(String file) {
        String fileNameLowerCase = file.toLowerCase();
        return fileNameLowerCase.endsWith(".class");
    }

    /**
     * Records the failure for the final report and logs it with its stack trace.
     */
    private void addFileError(String fileName, Exception error) {
        getErrorsContainer().addFileError(fileName, error);
        LOG.error("Failed to scan '{}', e", fileName, error);
    }

    /**
     * Called at the end of scan(), even when no files were found.
     */
    abstract public T getScannedData();

    /**
     * Called from the constructor, before the subclass has been fully initialised.
     */
    abstract protected IncludeExcludeFilter createPackagesFilter();

    /**
     * Must read the class from the given stream; exceptions it throws are caught and recorded by
     * handleClassSignature.
     */
    abstract protected ClassSignature createClassSignature(InputStream classStream);

}
