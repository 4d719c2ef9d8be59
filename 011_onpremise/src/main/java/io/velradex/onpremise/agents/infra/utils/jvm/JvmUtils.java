package io.velradex.onpremise.agents.infra.utils.jvm;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.net.URI;
import java.util.List;

public class JvmUtils {

	/**
	 * Simple name of java executable, used instead of full path in case we can't figure out the java path as currently running
	 */
	public static final String JAVA = "java";

	/**
	 * When launched with the jar using the '-jar' parameter, System property 'sun.java.command' will contain the full jar name
	 */
	public static final String DOT_JAR = ".jar";

	/*
	 * A lookup string to determine whether we are running on a Tomcat server (System property 'sun.java.command' will contain this string)
	 */
	private static final String TOMCAT_CATALINA_PACKAGE = ".catalina.startup.Bootstrap";

	/*
	 * A lookup string to determine whether we are running on a Tomcat server (when System property 'sun.java.command' contains it)
	 */
	private static final String START = " start";

	/*
	 * A lookup string to determine whether we are running on a Tomcat server (when System property 'sun.java.command' contains it)
	 */
	private static final String STOP = " stop";

	/*
	 * A lookup string to determine whether we are running on JBoss (System property 'sun.java.command' will contain this string)
	 */
	private static final String JBOSS_LOOKUP = "jboss";

	public static final String[] RUN_TOMCAT_CMDS = {TOMCAT_CATALINA_PACKAGE+START, TOMCAT_CATALINA_PACKAGE+STOP};
	
    private static final Logger LOGGER = LogFactory.getLogger(JvmUtils.class);    

	private static final char COMMANDLINE_SEPARATOR = ' ';
	
	private static final int CHAR_NOT_FOUND_INDEX = -1;
	

	/**
	 * Returns the jar context of this application, whether running normally (from bin dir) or from jar (the '-jar' option) 
	 */
	public static File getApplicationJarFile(){

		// The property is set by the JVM and may be absent, in which case no jar can be derived
		// and null is returned.
		String runCommand = getRunCommand();
		if (runCommand == null) {
			return null;
		}
		
		// The '-jar' form is tried first. The main-class form below is used only when no existing
		// jar path is found.
		File jarArgumentValue = getJarArgumentValue(runCommand);
		if (jarArgumentValue != null) {
			return jarArgumentValue;
		}
		
		return jarFileFromRunMainClassCommand(runCommand);
	}
	
	public static boolean isRunningOnTomcat() {

		String runCommand = getRunCommand();
		if (runCommand != null) {
			for (String cmd : RUN_TOMCAT_CMDS) {
				// Matches the Bootstrap class followed by its start or stop argument, e.g.
				// "org.apache.catalina.startup.Bootstrap start".
				if (runCommand.indexOf(cmd) != CHAR_NOT_FOUND_INDEX) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isRunningOnJBoss() {

		String runCommand = getRunCommand();
		if (runCommand != null) {
			// Case-insensitive and anywhere in the command, so "jboss" inside an argument also
			// counts.
			return runCommand.toLowerCase().contains(JBOSS_LOOKUP);
		}
		return false;
	}
	
	/**
	 * This method executes a command in a new JVM.
	 * @param cliCommand The command to run.
	 * @return Was the run successful.
	 */
	public static boolean runNewJvm(List<String> cliCommand) {
		
		try {
			ProcessBuilder pb = new ProcessBuilder(cliCommand);
			// The child writes to this process's own stdin, stdout and stderr.
			pb.inheritIO();
			Process p = pb.start();
			// Blocks until the child exits. Only exit code 0 counts as success.
			return p.waitFor() == 0;			
		} catch (Exception e) {
			LOGGER.error("Execution failed with error: ", e);
			return false;
		}
	}
	
	public static String getRunCommand() {
		return System.getProperty("sun.java.command");
	}
    
    public static String resolveJavaPath(){
    	String javaPath = System.getProperty("java.home");
    	if(StringUtils.isNullOrEmpty(javaPath)){
    		javaPath = System.getProperty("sl.java.home");
    	}
		// With no home known, the bare name relies on the executable being found on the PATH.
		if(StringUtils.isNullOrEmpty(javaPath)){
			javaPath = JAVA;
		}
		else{
			javaPath = PathUtils.join(javaPath, "bin", "java");
		}
		
		LOGGER.info("current java path:'{}'", javaPath);
    	return javaPath;
    }
        
	private static File getJarArgumentValue(String runCommand) {
		int dotJarIndex = runCommand.indexOf(DOT_JAR);
		
		if (dotJarIndex == CHAR_NOT_FOUND_INDEX) {
			return null;
		}
		
		// Keeps everything up to and including the first ".jar", e.g. "lib/app.jar --port 80"
		// gives "lib/app.jar". Spaces inside the path are kept.
		String jarLocationCandidate = runCommand.substring(0, dotJarIndex + DOT_JAR.length());
		File jarFile = new File(jarLocationCandidate);
		// Rejects candidates where ".jar" came from an argument rather than the launched jar.
		if (jarFile.exists()) {
		    LOGGER.info("Detected jar location:'{}' (the '-jar' argument of 'java' run command) ",jarLocationCandidate);
			return jarFile;
		}
		return null;
	}


	private static File jarFileFromRunMainClassCommand(String runCommand) {

		int clSeparatorIdx = runCommand.indexOf(COMMANDLINE_SEPARATOR);
		// The first space-delimited token is taken as the main class, e.g. "a.b.Main x" gives
		// "a.b.Main".
		int endOfClassNameIdx = (clSeparatorIdx == CHAR_NOT_FOUND_INDEX) ? runCommand.length() : clSeparatorIdx;
		String className = runCommand.substring(0, endOfClassNameIdx);
		try {
			Class<?> runClass = Class.forName(className);
			// Any failure here, including an unloadable class or a missing code source, falls to
			// the catch and yields null.
			URI jarLocation = runClass.getProtectionDomain().getCodeSource().getLocation().toURI();
			
			LOGGER.info("Detected jar location:'{}' (the jar containing the main class '{}')",jarLocation, className);
			
			return new File(jarLocation);
		} catch (Exception e) {
			LOGGER.warn("Couldn't get path of the containing jar based on the assumed main class: '{}'", className, e);
			return null;
		}
	}
}
