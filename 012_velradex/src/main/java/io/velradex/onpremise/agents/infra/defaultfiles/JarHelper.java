package io.velradex.onpremise.agents.infra.defaultfiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarHelper {
	
	/**
	 * Extracts entry from jar file and saves it as destFileName.
	 * 
	 * @param jar
	 * @param entry
	 * @param destFileName the path the entry is saved to
	 * @throws IOException
	 */
    public static void jarEntryToFile(JarFile jar, JarEntry entry, String destFileName) throws IOException {
    	// Any existing file at destFileName is overwritten.
    	File newEntryFile = new File(destFileName);
        
        InputStream in = null;
        OutputStream out = null;
		 
		try {
			in = jar.getInputStream(entry);
	        out = new FileOutputStream(newEntryFile);
	        byte[] buffer = new byte[1024];
	        int length;
	        // Stops on a non-positive read. Per InputStream, read returns -1 at end of stream.
	        while ((length = in.read(buffer)) > 0){
	            out.write(buffer, 0, length);
	        }
       } finally {
    	   // The output stream is closed first. If that close throws, the input stream is left
    	   // open.
    	   if (out != null) {
    	       out.close();
    	   }
    	   if (in != null) {
    		   in.close();
    	   }
        }
    }
    
    /**
     * Create list from jar entries.
     * 
     * @param jar
     * @throws Exception
     */
    public static List<JarEntry> jarEntriesAsList(JarFile jar) throws Exception {
        List<JarEntry> entriesList = new ArrayList<JarEntry>();
        Enumeration<JarEntry> entryEnumeration = jar.entries();
        while (entryEnumeration.hasMoreElements()) {
        	entriesList.add(entryEnumeration.nextElement());
        }
        
        return entriesList;
    }
    
    /**
     * 
     * @param jar
     * @param entry
     * @param name - the new file will have this name inside the os temp folder
     * @return the path of the new file, or null if it could not be written
     */
    public static String createTempFile(JarFile jar, JarEntry entry, String name) {
    	String tempDir = System.getProperty("java.io.tmpdir");
    	// The name may contain directories, as entry names like "lib/app.war" do, and these
    	// resolve under the temp folder.
    	String newFileName = tempDir + File.separatorChar + name;
    	try {
			// Rejects names that canonicalise outside the temp folder, for example "../x". The
			// check throws into the catch below, so the caller gets null.
			if (!isInsideFolder(new File(tempDir), new File(newFileName))) {
				throw new IOException("Entry '" + name + "' resolves outside of the temp folder");
			}
			new File(newFileName).getParentFile().mkdirs();
			JarHelper.jarEntryToFile(jar, entry, newFileName);
			return newFileName;
		} catch (Exception e) {
			DefaultFileResolver.CONSOLE_LOG.info("Error while trying to write  to file. Error: {}", e);
			return null;
		}
    }
    
    private static boolean isInsideFolder(File folder, File file) throws IOException {
    	String folderPath = folder.getCanonicalPath();
    	// The trailing separator stops a sibling like "/tmp2/x" from counting as inside "/tmp".
    	if (!folderPath.endsWith(File.separator)) {
    		folderPath = folderPath + File.separator;
    	}
    	return file.getCanonicalPath().startsWith(folderPath);
    }
    
    public static void closeJar(JarFile jar) {
    	if (jar != null) {
    		try {
				jar.close();
			} catch (IOException e) {
				DefaultFileResolver.CONSOLE_LOG.info("Error while trying to close jar '{}' ", jar.getName(), e);
			}
    	}
    }

}
