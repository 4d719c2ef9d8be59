/*
 * Keeps a text file's content in memory and edits it with regular expressions, writing the whole
 * file back after each change. init must run first to load the content and comment prefix; before
 * it the content is empty, so an edit would overwrite the file with only the edited text. Edits
 * throw IllegalStateException when the write fails, while updateFileContent reports failure as
 * false. backup copies the file aside once and refuses when a backup already exists.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFileWrapper extends File {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private String path;
    private String content = "";
    private String commentPrefix = "#";
    private static final String newLine = System.getProperty("line.separator");
    private String backupExtension = "slbak";


    public TextFileWrapper(String path, String backupFileExtension) {
        super(path);
        // Absolute path fixed at construction; all reads, writes and backup names use it.
        this.path = super.getAbsolutePath();
        this.backupExtension = backupFileExtension;
    }

    public void init() throws IOException {
        this.content = TextFileUtils.getContent(this.path);
        this.commentPrefix = TextFileUtils.getCommentPrefix(this.path);
    }

    public String getCommentPrefix(){
        return this.commentPrefix;
    }

    public boolean contains(String regex) {
        if (this.content != null) {
            // MULTILINE lets ^ and $ match at each line; null content yields false.
            Pattern p = Pattern.compile(regex, Pattern.MULTILINE);
            Matcher m = p.matcher(this.content);
            if (m.find()){
                return true;
            }
        }
        return false;
    }

    private String replaceFirst(String regex, String replacement, boolean isMultiLine){
        Pattern p;
        if (isMultiLine){
            p = Pattern.compile(regex, Pattern.MULTILINE);
        }
        else {
            p = Pattern.compile(regex);
        }
        Matcher m = p.matcher(this.content);
        // Only the first match changes, and the replacement follows Matcher syntax, so $ and
        // backslash in it are treated specially.
        this.content = m.replaceFirst(replacement);
        writeContentOrFail();
        return this.content;
    }

    public String replaceAll(String regex, String replacement){
        return this.replaceAll(regex, replacement, true);
    }

    public String replaceAll(String regex, String replacement, boolean isMultiLine){
        Pattern p;
        if (isMultiLine){
            p = Pattern.compile(regex, Pattern.MULTILINE);
        }
        else {
            p = Pattern.compile(regex);
        }
        Matcher m = p.matcher(this.content);
        this.content = m.replaceAll(replacement);
        writeContentOrFail();
        return this.content;
    }

    public String insertBeforeSelector(String regex, String textToInsert, boolean isMultiLine){
       // The selector is wrapped in a group and put back as $1; for example regex "^java" with
       // text "# x" turns the first line "java -jar a" into "# x", a line break, then "java -jar
       // a". Without a match the content is unchanged.
       this.content = this.replaceFirst("(" + regex + ")",textToInsert + newLine + "$1", isMultiLine);
       writeContentOrFail();
       return this.content;
    }

    public String insertAfterSelector(String regex, String textToInsert, boolean isMultiLine){
        // Same grouping, but the text goes after the first match, on a new line.
        this.content = this.replaceFirst("(" + regex + ")","$1" + newLine + textToInsert, isMultiLine);
        writeContentOrFail();
        return this.content;
    }

    public void append(String text){
        // The line separator goes before the text, so it starts on a new line; on empty content
        // the file begins with a blank line.
        this.content += newLine + text;
        writeContentOrFail();
    }


    public boolean backup(){
        try{
            // An existing backup is left untouched and reported as failure, so re-running never
            // overwrites the first copy.
            if (FileAndFolderUtils.isFileExists(this.path + "." + this.backupExtension)){
                CONSOLE_LOG.error("Did not create '" + this.path + "." + this.backupExtension +
                        "' because backup file already exists.");
                return false;
            }
            String backup = FileAndFolderUtils.createBackupFile(this.path, this.backupExtension);
            CONSOLE_LOG.info("Created '" + backup + "' as backup file for '" + this.path + "'");
            return true;
        }
        catch (Exception e){
            CONSOLE_LOG.error("Unable to create backup to '" + this.path + "'. Error: " , e);
            return false;
        }
    }

    public void setContent(String content){
        // Only the in-memory content changes; nothing is written until updateFileContent or an
        // edit runs.
        this.content = content;
    }

    /**
     * The file is truncated and rewritten in full on each call; a failed write is logged and
     * reported as false, and the editing methods throw on it.
     */
    public boolean updateFileContent() {
        try{
            BufferedWriter out = new BufferedWriter(new FileWriter(this.path));
            out.write(this.content);
            out.close();
            return true;
        }
        catch (IOException e){
            CONSOLE_LOG.error("Failed writing file to disk.", e);
            return false;
        }
    }

    private void writeContentOrFail() {
        if (!updateFileContent()) {
            throw new IllegalStateException("Failed writing file to disk: " + this.path);
        }
    }
}
