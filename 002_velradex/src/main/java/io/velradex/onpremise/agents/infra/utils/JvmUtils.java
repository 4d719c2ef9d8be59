/*
 * Finds the launched jar and guesses the hosting server by reading the "sun.java.command" system
 * property, which holds the main class or jar path followed by the program arguments, and it also
 * runs a child process and waits for it to end. Each query reads the property afresh through
 * getRunCommand and returns null or false when the property is absent.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.experimental.UtilityClass;

import java.io.File;
import java.util.List;

/**
 * A collection of utilities for the JVM
 *
 */
@UtilityClass
public final class JvmUtils {

    public static final String DOT_JAR = ".jar";
    private static final String TOMCAT_CATALINA_PACKAGE = ".catalina.startup.Bootstrap";
    private static final String START = " start";
    private static final String STOP =  " stop";
    private static final String JBOSS_LOOKUP = "jboss";

    /**
     * Matched as plain substrings, so any package prefix before ".catalina" counts, as in
     * "org.apache.catalina.startup.Bootstrap start".
     */
    public static final String[] RUN_TOMCAT_CMDS = {TOMCAT_CATALINA_PACKAGE + START, TOMCAT_CATALINA_PACKAGE + STOP};
    private static final ConsoleLogger CONSOLE_LOGGER = LogFactory.createConsoleLogger(JvmUtils.class.getSimpleName());

    /**
     * If the 'run command' starts with a jar path, returns the file of that jar
     * @return the run command's text up to and including the first '.jar', as a file
     */
    public static File getJarArgumentValue() {
        String runCommand = getRunCommand();
        if (runCommand != null) {
            int dotJarIndex = runCommand.indexOf(DOT_JAR);
            if (dotJarIndex != -1) {
                // Cuts at the first ".jar": for "/opt/app/agent.jar --labId=l1" the index is 14,
                // so the substring ends at 18 and gives "/opt/app/agent.jar"; a command launched
                // by main class with no ".jar" anywhere returns null.
                String jarLocation = runCommand.substring(0, dotJarIndex + DOT_JAR.length());
                CONSOLE_LOGGER.info("Detected jarLocation:'{}' (the '-jar' argument of 'java' run command) ", jarLocation);
                return new File(jarLocation);
            }
        }
        return null;
    }

    public static boolean isRunningOnTomcat() {
        String runCommand = getRunCommand();
        if (runCommand != null) {
            for (String cmd : RUN_TOMCAT_CMDS) {
                if (runCommand.indexOf(cmd) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isRunningOnJBoss() {
        String runCommand = getRunCommand();
        if (runCommand != null) {
            // The match is case-insensitive and covers the whole command, so "jboss" in any
            // argument also counts.
            return runCommand.toLowerCase().contains(JBOSS_LOOKUP);
        }
        return false;
    }


    public static boolean runNewJvm(List<String> cliCommand) {
        ConsoleLogger consoleLog = LogFactory.createConsoleLogger();

        try {
            ProcessBuilder pb = new ProcessBuilder(cliCommand);

            // The child shares this JVM's stdin, stdout and stderr, so its output reaches the
            // console and no stream needs draining before the wait.
            pb.inheritIO();
            Process p = pb.start();
            // Blocks the caller until the child exits; only exit code 0 counts as success.
            int retCode = p.waitFor();
            consoleLog.debug("Process execution finished with retCode=" + retCode);
            return  (retCode == 0);

        } catch (Exception e) {
            // Failing to start the process or being interrupted while waiting both end here and
            // report false.
            CONSOLE_LOGGER.error("Execution failed with error: ", e);
            return false;
        }
    }

    // The returned string of this command looks like:
    // [MY-VERY-OWN-JAR-ROOT]/myowntest-0.0.1-SNAPSHOT.jar [MY-VERY-OWN-JAR-ROOT]/logs/sl-build-session-id.txt --labId=l1
    public static String getRunCommand() {
        return System.getProperty("sun.java.command");
    }

}
