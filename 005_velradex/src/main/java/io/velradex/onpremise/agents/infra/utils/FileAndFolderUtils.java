package io.velradex.onpremise.agents.infra.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileAndFolderUtils {

    private FileAndFolderUtils() {
    }

    public static String join(String... parts) {
        return PathUtils.join(parts);
    }

    public static String resolveAbsolutePath(String path) {
        // A relative path is resolved against the working directory.
        return new File(path).getAbsolutePath();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFolderExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    /** Creates the folder with its parents when missing; true when it stands afterwards. */
    public static boolean verifyFolderExists(String path) {
        return path != null && verifyFolderExists(new File(path));
    }

    public static boolean verifyFolderExists(File folder) {
        // isDirectory is checked again because mkdirs returns false when another process created
        // the folder meanwhile.
        return folder.isDirectory() || folder.mkdirs() || folder.isDirectory();
    }

    public static void createFolder(String path) {
        if (!verifyFolderExists(path)) {
            throw new UncheckedIOException(new IOException("Could not create folder '" + path + "'"));
        }
    }

    public static File getOrCreateFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            // The result is not checked; createNewFile then fails with IOException if the folder
            // is still missing.
            verifyFolderExists(parent);
        }
        // An existing file is returned as it is, its content kept.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Could not create file '" + path + "'");
        }
        return file;
    }

    /** Writes the text (an empty file for null) over the file, creating its folder when missing. */
    public static void writeAllTextToFile(String text, String path) {
        try {
            TextFileUtils.writeToFile(path, text == null ? "" : text, false);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the text as the one entry of a zip file; the entry is named after the file, without ".zip". */
    public static void writeAllTextToZipFile(String text, String path) throws IOException {
        // FileOutputStream truncates an existing file, so the zip holds only this one entry; text
        // must not be null.
        File zipFile = getOrCreateFile(path);
        // e.g. "report.json.zip" gives the entry "report.json"; a name without ".zip" is used
        // whole.
        String entryName = zipFile.getName().endsWith(".zip")
                ? zipFile.getName().substring(0, zipFile.getName().length() - ".zip".length()) : zipFile.getName();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }

    public static String readFile(String path, Charset charset) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), charset);
    }

    /** Copies the file to path.extension and returns the backup's path. */
    public static String createBackupFile(String path, String extension) throws IOException {
        String backup = path + "." + extension;
        // Without REPLACE_EXISTING, an existing backup makes the copy fail with
        // FileAlreadyExistsException.
        Files.copy(new File(path).toPath(), new File(backup).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        return backup;
    }

    /** The file of that name directly in the folder, if it stands there and ends with the extension; else null. */
    public static File findFileInFolder(String folder, String fileName, String extension) {
        File[] files = new File(folder).listFiles();
        // listFiles returns null when the folder is missing, not a folder, or unreadable.
        if (files == null) {
            return null;
        }
        for (File file : files) {
            // The name must equal fileName exactly, so the extension is part of it, e.g. ("x.jar",
            // ".jar").
            if (file.isFile() && file.getName().equals(fileName) && file.getName().endsWith(extension)) {
                return file;
            }
        }
        return null;
    }

    public static List<File> collectFolderFilesByExtention(String folder, String extension) {
        List<File> result = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only the folder's own files, not its subfolders; the extension match is
                // case-sensitive.
                if (file.isFile() && file.getName().endsWith(extension)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    public static List<File> collectFilesByExtentionRecursively(String folder, String extension) {
        List<File> result = new ArrayList<>();
        collectRecursively(new File(folder), extension, result);
        return result;
    }

    private static void collectRecursively(File folder, String extension, List<File> result) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Descends into every subfolder; folders themselves are never added, whatever their
            // name.
            if (file.isDirectory()) {
                collectRecursively(file, extension, result);
            } else if (file.getName().endsWith(extension)) {
                result.add(file);
            }
        }
    }

    /**
     * Returns the paths of the list that don't stand on disk; when remove is true they are also
     * taken out of the list, which must then be modifiable.
     */
    public static List<String> getAndFilterNonexistentFiles(List<String> paths, boolean remove) {
        List<String> nonexistent = new ArrayList<>();
        for (Iterator<String> it = paths.iterator(); it.hasNext(); ) {
            String path = it.next();
            // A null entry counts as nonexistent; a folder counts as existing.
            if (path == null || !new File(path).exists()) {
                nonexistent.add(path);
                if (remove) {
                    // Removing through the iterator avoids ConcurrentModificationException; an
                    // unmodifiable list throws UnsupportedOperationException here.
                    it.remove();
                }
            }
        }
        return nonexistent;
    }

    public static List<String> getExistingFilesNames(File[] files) {
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    // Absolute paths, not bare names; folders are skipped.
                    names.add(file.getAbsolutePath());
                }
            }
        }
        return names;
    }

    /** The absolute path of the jar (or classes folder) this class was loaded from. */
    public static String getThisJarAbsolutePath() {
        try {
            return new File(FileAndFolderUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
        } catch (URISyntaxException | RuntimeException e) {
            return null;
        }
    }

    /** The folder that holds the jar this class was loaded from. */
    public static String getFolderNameForCurrentJar() {
        String jarPath = getThisJarAbsolutePath();
        // Null when the jar's path could not be found.
        return jarPath == null ? null : new File(jarPath).getParent();
    }

    public static String getContainingFolder() {
        return getFolderNameForCurrentJar();
    }
}
