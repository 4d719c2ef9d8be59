package io.velradex.onpremise.agents.bootstrapping.settings;

import io.velradex.onpremise.agents.commons.configuration.ConfigurationUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;
import lombok.experimental.UtilityClass;

@UtilityClass
public class WebServersUtils
{
    private static final String[] JBOSS_LOOKUPS = {"jboss-modules.jar", "jboss.home.dir"};

    /**
     * The leading dot lets the match work for any package prefix, and the trailing " start"/"
     * stop" require the argument to follow the class name with a space.
     */
    private static final String TOMCAT_CATALINA_PACKAGE = ".catalina.startup.Bootstrap";
    private static final String START = " start";
    private static final String STOP  = " stop";

    static final String[] RUN_TOMCAT_CMDS =
    {
        TOMCAT_CATALINA_PACKAGE + START,
        TOMCAT_CATALINA_PACKAGE + STOP
    };



    /**
     * @return true if the JVM is running on tomcat (if org.apache.catalina.startup.Bootstrap is running)
     */
    public static boolean isRunningOnTomcat()
    {
        // A null run command means detection is impossible, so both checks answer false.
        String runCommand = JvmUtils.getRunCommand();
        if (runCommand != null)
        {
            for (String cmd : RUN_TOMCAT_CMDS)
            {
                if (runCommand.contains(cmd))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true if the JVM is running on JBoss.
     */
    public static boolean isRunningOnJBoss()
    {
        String runCommand = JvmUtils.getRunCommand();
        if (runCommand != null)
        {
            for (String lookup : JBOSS_LOOKUPS)
            {
                // The command is lowercased but the lookups are not, so JBOSS_LOOKUPS entries must
                // stay lowercase to ever match.
                if (runCommand.toLowerCase().contains(lookup))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true if running on JBoss and the JBoss module mode is enabled in the configuration. <br>
     * Returns false if not running on JBoss or running on JBoss without the module mode enabled.
     */
    public static boolean isRunningOnJBossAsModule()
    {
        // Short-circuit order means the configuration is only consulted once JBoss is detected.
        return isRunningOnJBoss() &&
               ConfigurationUtils.isJBossModuleModeEnabled();
    }
}
