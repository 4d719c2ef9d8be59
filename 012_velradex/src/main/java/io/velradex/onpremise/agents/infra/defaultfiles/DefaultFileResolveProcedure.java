/*
 * Finds a configuration file by its default name, and records the path in resolvedFileName. It
 * looks in a system property, inside or beside the jar given to 'java -jar', or inside war and ear
 * archives under a webapp folder. Each look step writes that shared field and returns it, so
 * callers and subclasses chain steps by testing for non-null. Because the field carries over
 * between steps, an instance is meant for one resolution; DefaultFileResolver creates a fresh one
 * per call.
 */
package io.velradex.onpremise.agents.infra.defaultfiles;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.FileNameUtils;
import io.velradex.onpremise.agents.infra.utils.JvmUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Data;

import java.io.File;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Data
public class DefaultFileResolveProcedure {
	
	private static Logger LOG = LogFactory.getLogger(DefaultFileResolveProcedure.class);
	public static final String WAR = "war";
	public static final String EAR = "ear";
	public static final String JAR = "jar";
	
	/**
	 * Either a path in a folder or the path of a copy extracted into the OS temp folder; null
	 * while nothing is found.
	 */
	private String resolvedFileName;
	private String systemProperyKey;
	private String defaultFileName;
	
	public DefaultFileResolveProcedure(String systemProperyKey, String defaultFileName) {
		this.systemProperyKey = systemProperyKey;
		this.defaultFileName = defaultFileName;
	}

	/**
	 * A non-empty system property wins outright; otherwise the client jar and its folder are
	 * searched.
	 */
	public String execute() {
		if (this.lookInSysProp() != null) {
			LOG.info("File name is defined in system property:'{}'", resolvedFileName);
			return resolvedFileName;
		}
		
		return lookNextToClientJar();
	}
	
	/**
	 * Tomcat lookup searches only .war archives.
	 */
	public String executeOnTomcat(String webappLocation) {
		return lookInWebappLocation(webappLocation, false);
	}
	

	/**
	 * Web app lookup also searches .ear archives, but only when no war yielded the file.
	 */
	public String executeWebApp(String webappLocation) {
		return lookInWebappLocation(webappLocation, true);
	}
	
	protected String lookInWebappLocation(String webAppLocation, boolean lookInEars) {
		if (this.lookInSysProp() != null) {
			return resolvedFileName;
		}
		
		lookInWebAppArchives(webAppLocation, WAR);
		if (resolvedFileName == null && lookInEars) {
			lookInWebAppArchives(webAppLocation, EAR);
		}
		
		if (resolvedFileName == null) {
			DefaultFileResolver.CONSOLE_LOG.warning("Failed to find the default file '{}' in the wepapp location '{}'", this.getDefaultFileName(), webAppLocation);
		}
 
		return resolvedFileName;
	}
	
	
	/**
	 * Archives are scanned in the order collected; the first hit stops the loop, so later archives
	 * are never opened.
	 */
	protected void lookInWebAppArchives(String webAppLocation, String archExtention) {
		List<File> archs = FileAndFolderUtils.collectFolderFilesByExtention(webAppLocation, archExtention);
			
		for (File archive : archs) {
			DefaultFileResolver.CONSOLE_LOG.info("Looking for '{}' in a '{}'", this.getDefaultFileName(), archive.getName());
				
			lookInsideJar(archive);
			if (resolvedFileName != null) {
				DefaultFileResolver.CONSOLE_LOG.info("The file '{}' was found in {}", this.getDefaultFileName(), archive.getName());
				break;
			}
		}
	}
	
	/**
	 * An empty property counts as unset. The field is not cleared when the property is missing, so
	 * the return reflects any value set earlier.
	 */
	protected String lookInSysProp() {
		if (!StringUtils.isNullOrEmpty(System.getProperty(this.getSystemProperyKey()))) {
			DefaultFileResolver.CONSOLE_LOG.info("Using file name from system property '{}'", this.getSystemProperyKey());
			resolvedFileName = System.getProperty(this.getSystemProperyKey());
		}
		
		return resolvedFileName;
	}
	
	protected String lookNextToClientJar() {
		File jarFile = JvmUtils.getJarArgumentValue();
		// Reset needed because the later steps decide success by testing the field for null.
		resolvedFileName = null;
        
        if (jarFile == null) {
        	DefaultFileResolver.CONSOLE_LOG.info("'java -jar' argument was not found, cannot resolve '{}'", this.getDefaultFileName());
        	return resolvedFileName;
        }
        
        // 1) Try to load default file from within the jar. The file will be copied to os.temp folder.
        if (lookInsideJar(jarFile) != null) {
        	return resolvedFileName;
        }
        
        // 2) If not found inside the jar, try to look in the jar directory
        if (lookInFolder(jarFile.getParent()) != null) {
        	DefaultFileResolver.CONSOLE_LOG.info("Using '{}' found in client jar directory '{}'", this.resolvedFileName, jarFile.getParent());		
        }
 
        if (resolvedFileName == null) {
        	DefaultFileResolver.CONSOLE_LOG.info("The default file '{}' not found inside or near the client jar", this.getDefaultFileName());
        }

       return resolvedFileName;
	}
	
	/**
	 * Builds two candidates in the folder: the normalized name and that name with ".txt" stripped.
	 * If both exist, the stripped one wins because it is assigned last. If neither exists, the
	 * field is left as it was.
	 */
	protected String lookInFolder(String folder) {
		if (StringUtils.isNullOrEmpty(folder)) return null;
		
		String normalized = normalizedRequestedFileName();
		String fileWithoutExtPath = PathUtils.join(folder, FileNameUtils.resolveFilenameWithoutExtension(normalized, ".txt"));
		String fileWithExtPath	  = PathUtils.join(folder, normalized);
		
		File fileWithExt 	 = new File(fileWithExtPath);
		File fileWithoutExt  = new File(fileWithoutExtPath);
		
		// assign first file with extention, if needed, then assign file without extention.
		// the objective of this code is to always assign the file without extention,  if exists, in spite of sequence of files
		if (fileWithExt.exists()) {
			this.resolvedFileName = fileWithExt.getPath();
		}
		if (fileWithoutExt.exists()) {
			this.resolvedFileName = fileWithoutExt.getPath();
		}
		
		return this.resolvedFileName;
	}
	
	/**
	 * The method may invoke itself in case a jar contains embedded wars or ears.
	 */
	protected String lookInsideJar(File jarFile) {
	    // Declared outside the try so the finally block can close it even when opening or reading
	    // fails.
	    JarFile jar = null;
	    	
        try {
        	jar = new JarFile(jarFile);
            List<JarEntry> entries = JarHelper.jarEntriesAsList(jar);
            for (JarEntry entry : entries) {
                if (entry.isDirectory()) continue;
                
                String name = entry.getName();
                // Any entry ending in "sltoken" matches only when the requested file is itself a
                // token file.
                if ((name.endsWith("sltoken") && isTokenRequested()) || FileNameUtils.matchRequestedName(name, this.getDefaultFileName(), ".txt")) {
                	// The entry is copied into the temp folder under the normalized name;
                	// createTempFile yields null if the copy fails.
                	resolvedFileName = JarHelper.createTempFile(jar, entry, normalizedRequestedFileName());
                	DefaultFileResolver.CONSOLE_LOG.info("Using file '{}' extracted from jar '{}'", nameWithoutPath(this.resolvedFileName), jarFile.getName());
                	break;
                }
                
                // The client jar may contain embedded wars or ears, and the file may be found in one of them.
                // In this case the embedded archive is extracted and searched for the default file.
                if (isArchive(name)) {
                	DefaultFileResolver.CONSOLE_LOG.info("Looking for '{}' in embedded '{}'", this.getDefaultFileName(), name);
                	// The embedded archive is extracted under its entry name and searched
                	// recursively; the recursive result is stored in the field.
                	String embeddedJarTempFileName = JarHelper.createTempFile(jar, entry, entry.getName());
                	resolvedFileName = lookInsideJar(new File(embeddedJarTempFileName));
                }
            }
        } catch (Exception e) {
        	// Errors are logged and swallowed, so the method returns whatever the field holds at
        	// this point.
        	DefaultFileResolver.CONSOLE_LOG.info("Failed to get entries from '{}'. Error: '{}'.", jarFile.getPath(), e);
        } finally {
        	JarHelper.closeJar(jar);
        }
        
        return resolvedFileName;
	}
	
	/**
	 * A plain suffix test on the entry name; nested jars are not searched.
	 */
	protected boolean isArchive(String jarEntryName) {
		return jarEntryName.endsWith(WAR) || jarEntryName.endsWith(EAR);
	}
	
	private String nameWithoutPath(String nameAndPath) {
    	return new File(nameAndPath).getName();
    }
	
	/**
	 * True only when the normalized name, minus its ".txt" ending, ends in "sltoken".
	 */
	private boolean isTokenRequested() {
		return FileNameUtils.resolveFilenameWithoutExtension(normalizedRequestedFileName(), ".txt").endsWith("sltoken");
	}
	
	/**
	 * Shared by the folder lookup and jar extraction so both use the same file name.
	 */
	private String normalizedRequestedFileName() {
		return FileNameUtils.normalizeFileName(this.getDefaultFileName(), ".txt");
	}
}
