/*
 * Splits a file name at the first occurrence of a given extension text, rebuilds names with a .txt
 * extension, and checks whether a full path ends with a requested file name. matchRequestedName
 * chains the others: it detects the path's extension and rejects a mismatch with the requested
 * pattern. It then strips that extension from the requested name and compares case-insensitively.
 */
package io.velradex.onpremise.agents.infra.utils;

import lombok.experimental.UtilityClass;

@UtilityClass
public class FileNameUtils
{
  private static final String FILE_WITH_EXTENTION_FMT = "%s%s";
  
  public static String resolveFilenameWithoutExtension(String file, String extentionPattern)
  {
    String name = file;
    
    if (StringUtils.isNullOrEmpty(file))
    {
      throw new RuntimeException("Cannot resolve file name. file cannot be null");
    }

    // indexOf finds the first occurrence, so "report.log.log" with ".log" becomes "report"; a
    // match at index 0, or no match, leaves the name whole.
    int lastDot = file.indexOf(extentionPattern);
    if(lastDot > 0) 
    {
      name = file.substring(0, lastDot);
    }

    return name;
  }

  public static String resolveFileExtension(String file, String extentionPattern)
  {
    String extension = file;

    if (StringUtils.isNullOrEmpty(file))
    {
      throw new RuntimeException("Cannot resolve file extension. file cannot be null");
    }

    int lastDot = file.indexOf(extentionPattern);
    if(lastDot > 0) 
    {
      extension = file.substring(lastDot);
    }

    return extension;
  }

  public static String normalizeFileName(String fileName, String extentionPattern)
  {
    String filenameWithoutExt = resolveFilenameWithoutExtension(fileName, extentionPattern);
    // Any extension text is replaced: "data.csv" with ".csv" becomes "data.txt".
    return String.format(FILE_WITH_EXTENTION_FMT, filenameWithoutExt, ".txt");
  }

  public static boolean matchRequestedName(String fullFilePath, String fileName, String extentionPattern) 
  {
    String fileExtention = detectFileExtention(fullFilePath);
    if(StringUtils.isNotEmpty(fileExtention) && !fileExtention.equals(extentionPattern))
    {
      // Extension requested doesn't match the extension of the current file name
      return false;
    }

    // When the path has no detected extension, indexOf of an empty pattern returns 0, which fails
    // the check above 0, so the requested name is kept unchanged apart from lowercasing.
    String matchingName = resolveFilenameWithoutExtension(fileName, fileExtention).toLowerCase();
    String lowerCaseFileName = fullFilePath.toLowerCase();

    return lowerCaseFileName.endsWith(matchingName) || lowerCaseFileName.endsWith(String.format(FILE_WITH_EXTENTION_FMT, matchingName, extentionPattern));
  }

  protected static String detectFileExtention(String fullFilePath)
  {
    String fileExtention = "";
    int lastDot = fullFilePath.lastIndexOf('.');
    if(lastDot > 0) 
    {
      fileExtention = fullFilePath.substring(lastDot).toLowerCase();
    }
    return fileExtention;
  }
}
