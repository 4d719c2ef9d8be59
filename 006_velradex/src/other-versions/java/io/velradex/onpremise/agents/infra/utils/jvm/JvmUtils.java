/*
 * Finds the jar the running application was launched from, and can start and wait for a child
 * process. getApplicationJarFile reads the launch command from the sun.java.command property,
 * first trying the text up to the first ".jar" as a file path, then loading the first
 * space-separated token as the main class and taking its code source location. resolveJavaPath
 * builds the java executable path from system properties.
 */
package io.velradex.onpremise.agents.infra.utils.jvm;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.slf4j.Logger;

/**
 *
 * A helper class for inspecting the runtime JVM process<br>
 *
 */
public class JvmUtils {
	public static final String JAVA = "java";
	public static final String DOT_JAR = ".jar";
	private static final Logger LOGGER = LogFactory.getLogger(JvmUtils.class);
	private static final char COMMANDLINE_SEPARATOR = ' ';
	private static final int CHAR_NOT_FOUND_INDEX = -1;

	/**
	 * Returns null when the launch command is unknown or neither strategy finds a jar.
	 */
	public File getApplicationJarFile() {
		String runCommand = getRunCommand();
		if (runCommand == null) {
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
			pb.inheritIO();
			Process p = pb.start();

			// Blocks until the child exits and succeeds only on exit code 0; inheritIO makes the
			// child use this process's console, and any launch error or interruption gives false.
			return p.waitFor() == 0;
		} catch (Exception e) {
			LOGGER.error("Execution failed with error: ", e);
			return false;
		}
	}

	public static String getRunCommand() {
		return System.getProperty("sun.java.command");
	}
	
	/**
	 * resolve java path.
	 * @return current running java path
	 */
	public static String resolveJavaPath() {
    String javaPath = System.getProperty("java.home");
    if(StringUtils.isNullOrEmpty(javaPath) ) {
      javaPath = System.getProperty("sl.java.home");
    }

    // With neither property set, the bare "java" is left for the operating system to find on the
    // PATH; otherwise the result is home/bin/java.
    if(StringUtils.isNullOrEmpty(javaPath) ) {
      javaPath = JAVA;
    } else {
      javaPath = PathUtils.join(javaPath, "bin", JAVA);
    }

    LOGGER.info("current java path:'{}'", javaPath);

    return javaPath;
	}
	
// ** Private **
	
	private static File getJarArgumentValue(String runCommand) {
		   int dotJarIndex =  runCommand.indexOf(DOT_JAR);
		   if(dotJarIndex == CHAR_NOT_FOUND_INDEX){
		       return null;
		   }
		   
		   // Example: for "/opt/app/agent.jar --port 8080" the candidate is "/opt/app/agent.jar";
		   // for "com.example.Main lib.jar" it is "com.example.Main lib.jar", which normally
		   // doesn't exist, so the main-class route is tried next.
		   String jarLocationCandidate = runCommand.substring(0, dotJarIndex + DOT_JAR.length());
		   
		   File jarFile = new File(jarLocationCandidate);
		   if (jarFile.exists()) {
			   LOGGER.info("Detected jar location:'{}' (the '-jar' argument of 'java' run command) ", jarLocationCandidate);
			   return jarFile;
		   }
		   else {
			   return null;
		   }
	}

	private static File jarFileFromRunMainClassCommand(String runCommand) {
		int clSeparatorIdx = runCommand.indexOf(COMMANDLINE_SEPARATOR);
		
		// With no space, the whole command is taken as the class name, for example
		// "com.example.Main".
		int endOfClassNameIdx = (clSeparatorIdx == CHAR_NOT_FOUND_INDEX) ? runCommand.length() : clSeparatorIdx;
		
		String className = runCommand.substring(0, endOfClassNameIdx);
		
		try {

			// A class that can't be loaded or a missing code source throws into the catch below,
			// and the method returns null.
			Class<?> runClass = Class.forName(className);
			URI jarLocation = runClass.getProtectionDomain().getCodeSource().getLocation().toURI();
			LOGGER.info("Detected jar location:'{}' (the jar containing the main class '{}')", jarLocation, className);
			return new File(jarLocation);
		} catch (Exception e) {
			LOGGER.warn("Couldn't get path of the containing jar based on the assumed main class: '{}'", className, e);
		}
		
		return null;
	}


}
