/*
 * Builds the argument list for relaunching under a different jar. The list holds the current java
 * executable and this JVM's own input arguments minus -agentlib and -Dsl.enableUpgrade entries.
 * Two forced system-property arguments follow, then -jar with the new path, then the application
 * arguments. Everything is gathered in the destArgs field in that fixed order and returned as-is.
 * Because the child always receives sl.enableUpgrade as false, its own isUpgradeEnable check
 * returns false.
 */
package io.velradex.onpremise.agents.buildscanner.bootstrap;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.List;

/**
 * Assemble a list of string resembling original command line:
 *  - java full path name
 *  - JVM arguments needed to be added
 *  - -jar argument
 *  - absolute jar path name
 *  - All original arguments
 *
 */
public final class BuildAgentCliBuilder {

    public static final String AGENTLIB_PROPERTY        = "-agentlib";
    public static final String JAR_ARG                  = "-jar";

    /**
     * Options after which a value beginning with "*" is wrapped in double quotes when passed on.
     */
    public static String[]    FILE_NAMES_ARGS             = {"-filesexcluded", "-fe", "-filesincluded", "-fi"};
    private static Logger LOG = LogFactory.getLogger(BuildAgentCliBuilder.class);

    private static final String[] JVM_ARGS_2_IGNORE = new String[]{AGENTLIB_PROPERTY, "-Dsl.enableUpgrade"};

    /**
     * Accumulates the command; execute appends to this list and returns this same instance.
     */
    private List<String> destArgs = new ArrayList<>();

    public List<String> execute(String[] appArgs, String jarPathName) {
        LOG.info("Prepare CLI for recommended jar execution...");
        destArgs.add(JvmUtils.resolveJavaPath());
        putJvmArguments();
        putUpgradeOff();
        putEnableNoZeroRetCode();
        destArgs.add(JAR_ARG);
        destArgs.add(jarPathName);
        putOriginalArgs(appArgs);
        LOG.info("CLI arguments:{}", destArgs);
        return destArgs;
    }

    /**
     * The flag remembers whether the previous argument was one of FILE_NAMES_ARGS. For "-fe"
     * "*Test.java" the output is -fe followed by "\"*Test.java\"". For "-x" "*Test.java", or for a
     * "*" value that follows another plain value, it stays unquoted, because any non-option
     * argument clears the flag.
     */
    private void putOriginalArgs(String[] appArgs) {
        boolean fileNameArg = false;
        for (String arg : appArgs) {
            if (arg.startsWith("-")) {
                destArgs.add(arg);
                fileNameArg = isFileNameArg(arg);
            } else {
                if (fileNameArg && arg.startsWith("*")) {
                    destArgs.add("\"" + arg + "\"");
                } else {
                    destArgs.add(arg);
                }
                fileNameArg = false;
            }
        }
    }

    /**
     * getInputArguments returns the options this JVM was launched with, not the main-class
     * arguments, so those settings carry over to the child except the ignored prefixes.
     */
    private void putJvmArguments() {
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        List<String> vmArgs = runtimeMxBean.getInputArguments();
        for (String arg : vmArgs) {
            if (isJvmArgToIgnore(arg)) {
                continue;
            }
            destArgs.add(arg);
        }
    }

    private void putUpgradeOff() {
        destArgs.add(SLProperties.toJvmAgr("sl.enableUpgrade", false));
    }

    private void putEnableNoZeroRetCode(){
        destArgs.add(SLProperties.toJvmAgr("sl.enableNoneZeroErrorCode", true));
    }

    /**
     * Matching is by prefix, so "-agentlib:jdwp=..." and "-Dsl.enableUpgrade=true" are both
     * dropped. The latter would otherwise sit alongside the false value added by putUpgradeOff.
     */
    private boolean isJvmArgToIgnore(String jvmArg) {
        for (int i = 0; i < JVM_ARGS_2_IGNORE.length; i++) {
            if (jvmArg.startsWith(JVM_ARGS_2_IGNORE[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean isFileNameArg(String arg) {
        for (String fa: FILE_NAMES_ARGS) {
            if (arg.equals(fa)) {
                return true;
            }
        }
        return false;
    }
}
