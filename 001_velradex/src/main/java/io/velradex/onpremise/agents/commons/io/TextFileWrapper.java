package io.velradex.onpremise.agents.commons.io;

import io.velradex.onpremise.agents.commons.UserMessageHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;

/**
 * A text file (an application server's start script) edited by regular expressions: each edit is
 * written back at once. init() reads the content first.
 */
public class TextFileWrapper extends File {

    private static final String newLine = System.getProperty("line.separator");
    private final UserMessageHelper userMessageHelper;
    private final String backupExtension;
    private String content = "";
    private String commentPrefix = "#";

    public TextFileWrapper(String path, UserMessageHelper userMessageHelper, String backupExtension) {
        super(path);
        this.userMessageHelper = userMessageHelper;
        this.backupExtension = backupExtension;
    }

    public void init() throws IOException {
        content = new String(Files.readAllBytes(toPath()), StandardCharsets.UTF_8);
        String name = getName().toLowerCase();
        commentPrefix = name.endsWith(".bat") || name.endsWith(".cmd") ? "rem" : "#";
    }

    public String getCommentPrefix() {
        return commentPrefix;
    }

    public boolean contains(String regex) {
        return Pattern.compile(regex, Pattern.MULTILINE).matcher(content).find();
    }

    public String replaceAll(String regex, String replacement, boolean isMultiLine) {
        content = compile(regex, isMultiLine).matcher(content).replaceAll(replacement);
        write();
        return content;
    }

    public String insertBeforeSelector(String regex, String textToInsert, boolean isMultiLine) {
        content = compile("(" + regex + ")", isMultiLine).matcher(content).replaceFirst(textToInsert + newLine + "$1");
        write();
        return content;
    }

    public String insertAfterSelector(String regex, String textToInsert, boolean isMultiLine) {
        content = compile("(" + regex + ")", isMultiLine).matcher(content).replaceFirst("$1" + newLine + textToInsert);
        write();
        return content;
    }

    /**
     * Copies the file to {path}.{backupExtension}; an existing backup is kept and gives false.
     */
    public boolean backup() {
        File backup = new File(getAbsolutePath() + "." + backupExtension);
        if (backup.exists()) {
            userMessageHelper.printError("Did not create '" + backup + "' because backup file already exists.");
            return false;
        }
        try {
            Files.copy(toPath(), backup.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            userMessageHelper.println("Created '" + backup + "' as backup file for '" + getAbsolutePath() + "'");
            return true;
        } catch (IOException e) {
            userMessageHelper.printError("Unable to create backup to '" + getAbsolutePath() + "'. Error: ", e);
            return false;
        }
    }

    private static Pattern compile(String regex, boolean isMultiLine) {
        return isMultiLine ? Pattern.compile(regex, Pattern.MULTILINE) : Pattern.compile(regex);
    }

    private void write() {
        try {
            Files.write(toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("Failed to write '" + getAbsolutePath() + "'", e);
        }
    }
}
