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

/**
 * A wrapper class for a text file to allow easy regex-based text manipulation
 */
public class TextFileWrapper extends File {

  private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
  private String path;
  /**
   * The content stays empty and the comment prefix stays "#" until init() runs.
   */
  private String content = "";
  private String commentPrefix = "#";
  private static final String newLine = System.getProperty("line.separator");
  private String backupExtension = "slbak";

  /**
   * Constructor that takes a filepath as a string
   *
   * @param path - path to file
   * @param backupFileExtension extension of the backup file.
   */
  public TextFileWrapper(String path, String backupFileExtension) {
    super(path);
    // The absolute path is kept so that backups and writes target the same file whatever the
    // working directory is.
    this.path = super.getAbsolutePath();
    this.backupExtension = backupFileExtension;
  }

  /**
   * Sets the file content
   * @throws IOException If an error occurs while reading the content
   */
  public void init() throws IOException {
    // Must run before any edit. Without it, an edit would write the empty content over the file.
    content = TextFileUtils.getContent(path);
    commentPrefix = TextFileUtils.getCommentPrefix(path);
  }

  /**
   * Retrieves the comment prefix used by the file.
   *
   * @return The comment prefix used by the file.
   */
  public String getCommentPrefix() {
    return commentPrefix;
  }

  /**
   * Determines whether the script contains the given regex
   *
   * @param regex - regex to check for
   * @return true if and only if the regex is found in the file
   */
  public boolean contains(String regex) {
    if(content != null) {
      // MULTILINE makes ^ and $ match at every line break, so selectors anchor to single lines.
      Pattern p = Pattern.compile(regex, Pattern.MULTILINE);
      Matcher m = p.matcher(content);

      if(m.find()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Helper method for replacement. Replaces the first instance of regex with replacement
   * @param regex Replacement selector
   * @param replacement Replacement
   * @param isMultiLine Is the selector for multi line text.
   * @return The replaced string
   */
  private String replaceFirst(String regex, String replacement, boolean isMultiLine) {
    Pattern p;
    if (isMultiLine) {
      p = Pattern.compile(regex, Pattern.MULTILINE);
    }
    else {
      p = Pattern.compile(regex);
    }
    Matcher m = p.matcher(content);
    // The replacement string treats $n as a group reference and backslash as an escape. A literal
    // dollar sign must be passed as \$.
    content = m.replaceFirst(replacement);
    writeContentOrFail();
    return content;
  }

  /**
   * Return a string of the text of this file, with all matches of the given regex replaced by the given replacement
   * @param regex Replacement selector
   * @param replacement Replacement
   * @return The replaced string
   */
  public String replaceAll(String regex, String replacement)
  {
    return replaceAll(regex, replacement, true);
  }

  /**
   * Return a string of the text of this file, with all matches of the given regex replaced by the given replacement
   * @param regex Replacement selector
   * @param replacement Replacement
   * @param isMultiLine Is the selector for multi line text.
   * @return The replaced string
   */
  public String replaceAll(String regex, String replacement, boolean isMultiLine)
  {
    Pattern p;
    if (isMultiLine) {
      p = Pattern.compile(regex, Pattern.MULTILINE);
    }
    else {
      p = Pattern.compile(regex);
    }
    Matcher m = p.matcher(content);
    content = m.replaceAll(replacement);
    writeContentOrFail();
    return content;
  }

  /**
   * Return a string of the text of this file, with the given text inserted just before the first lines that match the given regex
   * @param regex Replacement selector
   * @param textToInsert Text to insert before the selector.
   * @param isMultiLine Is the selector for multi line text.
   * @return The replaced string
   */
  public String insertBeforeSelector(String regex, String textToInsert, boolean isMultiLine) {
    // The selector is wrapped in a group so that $1 puts the matched line back after the new text.
    // Groups inside the selector are shifted by one. Example: "# OS specific support." becomes
    // "<text><newline># OS specific support.".
    content = replaceFirst("(" + regex + ")", textToInsert + newLine + "$1", isMultiLine);
    writeContentOrFail();
    return content;

  }

  /**
   * Return a string of the text of this file, with the given text inserted just after the first lines that match the given regex
   * @param regex Replacement selector
   * @param textToInsert Text to insert after the selector.
   * @param isMultiLine Is the selector for multi line text.
   * @return The replaced string
   */
  public String insertAfterSelector(String regex, String textToInsert, boolean isMultiLine) {
    // Same grouping as above, with the new text placed after the match.
    content = replaceFirst("(" + regex + ")", "$1" + newLine + textToInsert, isMultiLine);
    writeContentOrFail();
    return content;
  }

  /**
   * Adds the given text at the end of the file
   * @param text - Text to add
   */
  public void append(String text) {
    // A separator is added before the text, so the file does not end with a newline.
    content += newLine + text;
    writeContentOrFail();
  }

  /**
   * Backs up the original file by appending the backup extension to the file name, if the backup doesn't already exist
   *
   * @return True if backup completed successfully and false if backup failed or the backup file already exists
   */
  public boolean backup() {
    try {
      // An existing backup is never overwritten, which keeps the earliest original. Running again
      // after an earlier backup therefore returns false.
      if (FileAndFolderUtils.isFileExists(path + "." + backupExtension)) {
        CONSOLE_LOG.error("Did not create '" + path + "." + backupExtension + "' because backup file already exists.");
        return false;
      } else {
        String backup = FileAndFolderUtils.createBackupFile(path, backupExtension);
        CONSOLE_LOG.info("Created '" + backup + "' as backup file for '" + path + "'");
        return true;
      }
    } catch (Exception e) {
      CONSOLE_LOG.error("Unable to create backup to '" + path + "'. Error: ", e);
      return false;
    }
  }

  /**
   * A setter for the file content
   *
   * @param content - to set
   */
  public void setContent(String content) {
    // Does not write to disk; call updateFileContent() to persist.
    this.content = content;
  }

  /**
   * write the string content in content to the file
   * @return true if the writing succeeded
   */
  public boolean updateFileContent() {
    try {
      // FileWriter truncates the file and uses the platform default encoding.
      BufferedWriter out = new BufferedWriter(new FileWriter(path));
      out.write(content);
      out.close();
      return true;
    } catch (IOException e) {
      // Failures are logged here. The editing methods throw when this returns false.
      CONSOLE_LOG.warn("Failed writing file to disk.", e);
      return false;
    }
  }

  private void writeContentOrFail() {
    if (!updateFileContent()) {
      throw new IllegalStateException("Failed writing file to disk: " + path);
    }
  }
}
