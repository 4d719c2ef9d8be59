package io.velradex.onpremise.agents.commons.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileAndFolderUtils {

    private FileAndFolderUtils() {
    }

    public static String readFile(String path, Charset encoding) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), encoding);
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFolderExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * Returns the paths that don't exist; with removeFromList they are also taken out of the given
     * list.
     */
    public static List<String> getAndFilterNonexistentFiles(List<String> paths, boolean removeFromList) {
        List<String> nonexistent = new ArrayList<>();
        for (Iterator<String> i = paths.iterator(); i.hasNext(); ) {
            String path = i.next();
            if (path == null || !new File(path).exists()) {
                nonexistent.add(path);
                if (removeFromList) {
                    i.remove();
                }
            }
        }
        return nonexistent;
    }

    /**
     * The absolute paths of the entries that are existing files; a null array gives an empty list.
     */
    public static List<String> getExistingFilesNames(File[] files) {
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getAbsolutePath());
                }
            }
        }
        return names;
    }

    public static String getThisJarAbsolutePath() throws URISyntaxException {
        return new File(FileAndFolderUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
    }

    public static String getFolderNameForCurrentJar() throws URISyntaxException {
        return new File(getThisJarAbsolutePath()).getParent();
    }

    /**
     * Writes the text as the single entry of a zip file; the entry is named after the file without
     * ".zip".
     */
    public static void writeAllTextToZipFile(String text, String zipFileName) throws IOException {
        String entryName = new File(zipFileName).getName().replaceAll("\\.zip$", "");
        try (OutputStream out = new FileOutputStream(zipFileName); ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }
}
