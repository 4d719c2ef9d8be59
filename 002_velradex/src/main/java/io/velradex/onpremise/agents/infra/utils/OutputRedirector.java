package io.velradex.onpremise.agents.infra.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class OutputRedirector {

  // Boolean for auto flush for output stream redirection.
  private static final boolean AUTO_FLUSH = true;

  public static void redirectIfNeeded() {
    String filename = System.getProperty("sl.redirectStreamsTo");
    // Redirection happens only when the system property is set and non-empty.
    if (!StringUtils.isNullOrEmpty(filename)) {
      redirectToFile(filename);
    }
  }

  /**
   * Redirect the output and error streams to file.
   *
   * @param filename the filename
   */
  public static void redirectToFile(String filename) {
    if (StringUtils.isNullOrEmpty(filename)) {
      throw new IllegalArgumentException("'filename' cannot be null or empty string.");
    }

    try {
      // The filename is a prefix. Output goes to "<name>.out" and "<name>.err", not to the name
      // itself.
      FileAndFolderUtils.verifyFolderExists(new File(filename));

      // Any failure after stdout is replaced leaves stdout redirected while stderr is still the
      // original.
      System.setOut(createFileStream(filename + ".out"));
      System.setErr(createFileStream(filename + ".err"));
    }
    catch (Exception e) {
      throw new RuntimeException("Failed redirecting output and error streams. Error:", e);
    }
  }

  /**
   * Creates the file stream.
   *
   * @param fileName the file name
   * @return the print stream
   * @throws FileNotFoundException thrown if the file is not found.
   */
  private static PrintStream createFileStream(String fileName) throws FileNotFoundException {
    // Opening truncates any existing file of the same name.
    FileOutputStream fos = new FileOutputStream(fileName);
    BufferedOutputStream bos = new BufferedOutputStream(fos);
    // Auto-flush writes on println and newline, so buffered output reaches the file without an
    // explicit flush.
    PrintStream stream = new PrintStream(bos, AUTO_FLUSH);

    return stream;
  }
}
