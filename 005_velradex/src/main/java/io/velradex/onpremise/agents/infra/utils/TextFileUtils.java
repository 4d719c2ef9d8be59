/*
 * Whole-file text helpers. Reading and writing use UTF-8 whatever the platform default is, and
 * writing first creates missing parent folders, then overwrites the file or, on request, appends
 * to it.
 */
package io.velradex.onpremise.agents.infra.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class TextFileUtils {

    private TextFileUtils() {
    }

    public static String getContent(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    public static void writeToFile(String path, String content) throws IOException {
        writeToFile(path, content, false);
    }

    public static void writeToFile(String path, String content, boolean append) throws IOException {
        // Resolving to an absolute file first gives a bare name such as out.txt the working
        // directory as its parent, instead of null.
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folder cannot be made, opening the stream below throws FileNotFoundException.
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8)) {
            writer.write(content);
        }
    }

    /** The prefix that starts a comment line in a script: "rem" in Windows batch files, "#" elsewhere. */
    public static String getCommentPrefix(String path) {
        // Lower-casing lets RUN.BAT and run.Cmd match too.
        String lower = path.toLowerCase();
        return lower.endsWith(".bat") || lower.endsWith(".cmd") ? "rem" : "#";
    }
}
