/*
 * Packs a directory tree into a zip. It first lists the tree's regular files, then streams each
 * one into its own entry.
 */
package io.velradex.onpremise.agents.commons.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a directory.
 */
public class ZipUtils {

    /**
     * Writes every file under sourceDir into zipFile, by its path relative to sourceDir.
     */
    public static void pack(Path sourceDir, Path zipFile) throws IOException {
        List<Path> files;
        try (Stream<Path> paths = Files.walk(sourceDir)) {
            // Directories are filtered out, so an empty directory gets no entry and the zip holds
            // files only.
            files = paths.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        try (OutputStream out = Files.newOutputStream(zipFile); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path file : files) {
                // Entry names use '/' whatever the platform separator is, e.g. a\b.txt on Windows
                // becomes a/b.txt.
                zip.putNextEntry(new ZipEntry(sourceDir.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
    }
}
