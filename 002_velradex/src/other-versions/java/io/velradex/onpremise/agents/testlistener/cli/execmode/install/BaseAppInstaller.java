/*
 * Shared skeleton for installers that edit an application's start script to use the listener jar.
 * install runs in a fixed order: init resolves the listener jar path and the properties file
 * location, the subclass's modifyScript edits the script, and only if that succeeds and the
 * arguments ask for it is a velradex.properties file written from the base arguments. The result
 * is false only when modifyScript fails; a failure writing the properties file is logged and
 * install still returns true.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.configuration.PropertiesFileWriter;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;

import java.io.File;

public abstract class BaseAppInstaller implements AppInstaller{

    protected InstallArguments arguments;
    protected static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    protected String rootFolder;
    protected static final String lineSep = System.getProperty("line.separator");
    protected boolean isWindows;
    protected String listenerJarPath;
    protected String velradexPropertiesPath;


    public BaseAppInstaller(InstallArguments arguments, boolean isWindows) {
        this.arguments = arguments;
        this.rootFolder = arguments.getFolder();
        this.isWindows = isWindows;
    }

    @Override
    public final boolean install() {
        init();
        if (!modifyScript()){
            return false;
        }
        if (this.arguments.isCreateProperties()){
            createSLPropertiesFile();
        }
        return true;
    }

    private void init(){
        this.rootFolder = PathUtils.toUnixSeparator(this.rootFolder);
        // The sl.bootstrapperJarLocation system property takes precedence; when it is missing or
        // empty, the path of the running jar and its folder are used instead.
        this.listenerJarPath = System.getProperty("sl.bootstrapperJarLocation");

        String containingFolder;
        if (StringUtils.isNullOrEmpty(this.listenerJarPath)) {
             this.listenerJarPath = FileAndFolderUtils.getThisJarAbsolutePath();
             containingFolder = FileAndFolderUtils.getFolderNameForCurrentJar();
        }
        else {
            containingFolder = new File(this.listenerJarPath).getParent();
        }

        // On Windows the path is converted by PathUtils before scripts use it; other platforms
        // keep it unchanged.
        this.listenerJarPath = prepareAgentJarPath(this.listenerJarPath, this.isWindows);
        // velradex.properties is placed next to the listener jar, not inside the installed
        // application folder.
        this.velradexPropertiesPath = PathUtils.join(containingFolder, "velradex.properties");
    }

    private void createSLPropertiesFile(){
        try{
            // The arguments are copied into system properties first because the writer builds the
            // file from system properties, so reversing these calls would write stale or missing
            // values.
            baseArgumentsToSysProperties();
            PropertiesFileWriter.createFileFromSystemProps(this.velradexPropertiesPath);
        }
        catch (Exception e){
            CONSOLE_LOG.error("Failed to create velradex properties file.", e);
        }
    }

    private void baseArgumentsToSysProperties(){
        // These set JVM-wide properties that stay set after install; a null value reaching
        // System.setProperty throws NullPointerException, which createSLPropertiesFile catches and
        // logs.
        System.setProperty("sl.customerId" ,StringUtils.removeWrappingQuotes(this.arguments.getBaseArguments().getCustomerId()));
        System.setProperty("sl.server" ,StringUtils.removeWrappingQuotes(this.arguments.getBaseArguments().getServer()));
        System.setProperty("sl.appName" ,StringUtils.removeWrappingQuotes(this.arguments.getBaseArguments().getAppName()));
        // The proxy is optional and is written only when non-empty.
        if (!(StringUtils.isNullOrEmpty(this.arguments.getBaseArguments().getProxy()))){
            System.setProperty("sl.proxy" ,StringUtils.removeWrappingQuotes(this.arguments.getBaseArguments().getProxy()));

        }
    }


    protected abstract boolean isVelradexAlreadyInstalled(TextFileWrapper textFile);

    protected abstract boolean modifyScript();

    public abstract boolean identify(String path);

    public static String prepareAgentJarPath(String agentPath, boolean isWindows){
        if (isWindows) {
            agentPath = PathUtils.toWindowsPathWithUnixSeparator(agentPath);
        }

        return agentPath;
    }
}
