/*
 * Inspects the running JVM: reads its command line from the sun.java.command property, locates the
 * application jar from it, resolves a java executable path and launches child JVMs.
 * getApplicationJarFile first treats the text up to the first ".jar" as a jar path. When that
 * yields nothing, it treats the first space-separated word as a main class name and asks that
 * class's code source for its location. runNewJvm blocks until the child exits and reports success
 * only for exit code zero.
 */
package io.velradex.onpremise.agents.infra.utils.jvm;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.slf4j.Logger;

public class JvmUtils {

	public static final String JAVA = "java";
	public static final String DOT_JAR = ".jar";
	
    private static final Logger LOGGER 			= LogFactory.getLogger(JvmUtils.class);
    private static final ConsoleLogger CONSOLE_LOG 	= LogFactory.createConsoleLogger();
    private static final char COMMANDLINE_SEPARATOR 	= ' ';
    private static final int CHAR_NOT_FOUND_INDEX = -1;

    /**
     * Returns null when the run command is absent or when neither detection strategy yields a
     * file, so callers must handle null.
     */
    public File getApplicationJarFile() {
    	String runCommand = getRunCommand();
    	
    	if(runCommand == null) {
    		CONSOLE_LOG.warn("Unexpected null run command. Is it Lambda execution?");
    		return null;
    	}

        File jarArgumentValue = getJarArgumentValue(runCommand);
        if (jarArgumentValue != null) {
            return jarArgumentValue;
        }

        return jarFileFromRunMainClassCommand(runCommand);
    }

	public static boolean runNewJvm(List<String> cliCommand) {
        try {
            ProcessBuilder pb = new ProcessBuilder(cliCommand);
            // With inheritIO the child writes to this process's own console, and with no piped
            // streams to drain, waitFor cannot stall on a full pipe buffer.
            pb.inheritIO();
            Process p = pb.start();
            // A non-zero exit code, an interrupt while waiting, and a launch failure all end in
            // false.
            return p.waitFor() == 0;
        } catch (Exception e) {
            LOGGER.error("Execution failed with error: ", e);
            return false;
        }
    }
    
    public static String getRunCommand() { 
    	String runCommand = System.getProperty("sun.java.command");
    	// The masked copy is used only for the console message; the unmasked command is returned
    	// because the jar and class detection parse it.
    	String commandWithMaskedToken = TokenTruncated.maskTokenInCommandLine(runCommand);
    	CONSOLE_LOG.info("Application run command: '" + commandWithMaskedToken + "'");
    	
    	return runCommand;
    }
    
    public static String resolveJavaPath() {
    	String javaPath = System.getProperty("java.home");
    	if (StringUtils.isNullOrEmpty(javaPath)) {
    		// Falls back to the sl.java.home property; if both properties are empty, the bare name
    		// "java" is returned and left to be resolved by whatever launches it.
    		javaPath = System.getProperty("sl.java.home");
    	}
    	
    	if (StringUtils.isNullOrEmpty(javaPath)) {
    		javaPath = JAVA;
    	} else {
    		// The executable is expected under the bin subdirectory of the home directory.
    		javaPath = PathUtils.join(javaPath, "bin", JAVA);
    	}
    	
    	LOGGER.info("current java path:'{}'", javaPath);
    	return javaPath;
    }

    private static File getJarArgumentValue(String runCommand) {
        int dotJarIndex = runCommand.indexOf(DOT_JAR);
        if (dotJarIndex == CHAR_NOT_FOUND_INDEX) {
        	CONSOLE_LOG.info("Jar-based execution not detected");
            return null;
        }

        // Example: for "/app/agent.jar --token x", ".jar" starts at index 10, so the candidate is
        // the first 14 characters, "/app/agent.jar". Only the first ".jar" counts, so a directory
        // name containing ".jar" would cut the path there.
        String jarLocationCandidate = runCommand.substring(0, dotJarIndex + DOT_JAR.length());
        File jarFile = new File(jarLocationCandidate);
        if (jarFile.exists()) {
            LOGGER.info("Detected jar location:'{}' (the '-jar' argument of 'java' run command) ", jarLocationCandidate);
            return jarFile;
        }
        else {
        	CONSOLE_LOG.info("Expected application JAR file do not exists: " + jarLocationCandidate);
        	return null;
        }
    }

    private static File jarFileFromRunMainClassCommand(String runCommand) {
        // Example: "org.example.Main arg1" has its first space at index 16, so className becomes
        // "org.example.Main"; with no space, the whole command is taken.
        int clSeparatorIdx = runCommand.indexOf(COMMANDLINE_SEPARATOR);  //cut from the first space
        int endOfClassNameIdx = (clSeparatorIdx == CHAR_NOT_FOUND_INDEX) ? runCommand.length() : clSeparatorIdx;
        String className = runCommand.substring(0, endOfClassNameIdx);
        try {
            Class<?> runClass = Class.forName(className);
            // A ClassNotFoundException, a null code source and a URI conversion error all land in
            // the catch below and yield null.
            URI jarLocation = runClass.getProtectionDomain().getCodeSource().getLocation().toURI();
            LOGGER.info("Detected jar location:'{}' (the jar containing the main class '{}')", jarLocation, className);
            return new File(jarLocation);
        } catch (Exception e) {
            LOGGER.warn("Couldn't get path of the containing jar based on the assumed main class: '{}'", className, e);
            CONSOLE_LOG.warn("Main class is not found in the classpath: " + className);
            return null;
        }
    }
}
