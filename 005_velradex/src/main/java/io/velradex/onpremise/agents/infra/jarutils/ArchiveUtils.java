/*
 * Unpacks a zip archive by streaming its entries in order and resolving each name against the
 * destination folder. An entry whose canonical path falls outside that folder is refused, and any
 * IOException comes out as an UncheckedIOException.
 */
package io.velradex.onpremise.agents.infra.jarutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ArchiveUtils {

    private ArchiveUtils() {
    }

    /** Extracts every entry of the zip file into the folder, over files of the same name. */
    public static void unzip(String zipFilePath, String destinationFolder) {
        File destination = new File(destinationFolder);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFilePath))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File target = new File(destination, entry.getName());
                // Canonical paths resolve ".." parts, so an entry named "../x" lands beside the
                // folder and stops the whole extraction; entries written before it stay on disk.
                if (!target.getCanonicalFile().toPath().startsWith(destination.getCanonicalFile().toPath())) {
                    throw new IOException("Entry '" + entry.getName() + "' is outside the destination folder");
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // An archive may hold no entry for a file's folder, so the parent is created for
                // each file.
                target.getParentFile().mkdirs();
                // Copies only the current entry, since the zip stream reports end of data at the
                // end of each entry; an existing file is replaced.
                Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to unzip '" + zipFilePath + "' into '" + destinationFolder + "'", e);
        }
    }
}
