/*
 * Copies entries out of an open JarFile onto disk, lists a jar's entries, and closes jars.
 * createTempFile builds a path under the java.io.tmpdir system property, creates its parent
 * directories, then streams the entry through jarEntryToFile. Its failures, and those of closeJar,
 * are logged to the console rather than thrown.
 */
package io.velradex.onpremise.agents.infra.jarutils;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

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
	
	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

	/**
	 * Streams the entry in 1024-byte chunks to destFileName, overwriting any existing file, so the
	 * caller must keep the jar open until this returns.
	 */
	public static void jarEntryToFile(JarFile jar, JarEntry entry, String destFileName) throws IOException {
		File newEntryFile = new File(destFileName);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = jar.getInputStream(entry);
			out = new FileOutputStream(newEntryFile);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, and the loop also stops on a zero-length read.
			while ((length = in.read(buffer)) > 0){
				out.write(buffer, 0, length);
			}
		} finally {
			// Closing in finally releases both streams even when a read or write throws, with the
			// output closed first.
			if (out != null) out.close();
			if (in != null) in.close();			
		}
	}

	public static List<JarEntry> jarEntriesAsList(JarFile jar) throws Exception {
		List<JarEntry> entriesList = new ArrayList<JarEntry>();
		Enumeration<JarEntry> entryEnumeration = jar.entries();
		while (entryEnumeration.hasMoreElements()) {
			entriesList.add(entryEnumeration.nextElement());
		}
		return entriesList;
	}	
		
	/**
	 * Creates a temporary file in the Temp prop folder.
	 * @param jar
	 * @param entry
	 * @param name
	 * @return path of the new file
	 */
	public static String createTempFile(JarFile jar, JarEntry entry, String name) {
	    String tempDir = System.getProperty("java.io.tmpdir");
		// A name with subdirectories, such as "lib/a.so", lands under tmpdir/lib, which is why the
		// parent directories are created next.
		String newFileName = tempDir + File.separatorChar + name;
		try {
			new File(newFileName).getParentFile().mkdirs();
			jarEntryToFile(jar, entry, newFileName);
		} catch (Exception e) {
			CONSOLE_LOG.info("Error while trying to write  to file. Error: {}", e);
			// On failure this returns null instead of throwing, so callers must check the result.
			return null;
		}
		return newFileName;
	}
	
	public static void closeJar(JarFile jar) {
		try {
			if (jar != null) {
				jar.close();
			}
		} catch (IOException e) {
			// jar is non-null here because close is only reached after the null check.
			CONSOLE_LOG.info("Error while trying to close jar '{}' ", jar.getName(), e);
		}
	}
}
