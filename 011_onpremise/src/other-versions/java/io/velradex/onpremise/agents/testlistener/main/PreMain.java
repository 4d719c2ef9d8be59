/*
 * Starts the test listener either as a command-line tool or as a Java agent. main parses the
 * arguments into a mode and runs it. premain and agentmain both go through doTransform, which sets
 * up logging, prepares configuration and, when the listener is enabled, registers a wrapped
 * WeavingTransformer and starts the AgentManager. The static instrumentation field records a
 * successful start: agentmain refuses a second attach while it is set, getClass searches loaded
 * classes through it, and a start failure clears it.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.jvm.CodeRunner;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.module.ModuleClassFileTransformer;
import io.velradex.onpremise.agents.testlistener.cli.execmode.AbstractMode;
import io.velradex.onpremise.agents.testlistener.cli.execmode.ModeFactory;
import io.velradex.onpremise.agents.testlistener.cli.parsers.CommandParser;
import io.velradex.onpremise.agents.testlistener.cli.parsers.CommandParserFactory;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

/**
 * This class is used both as the premain and agentmain entry point.
 */
public class PreMain {
    /**
     * Assigned only in startTestListener and cleared when startup fails, so a non-null value means
     * the listener was started.
     */
    private static Instrumentation instrumentation;
    /**
     * Set by agentmain. It picks the stronger warning when retransformation is unavailable,
     * because classes loaded before a dynamic attach are then not instrumented.
     */
    private static boolean dynamicAttach = false;
    /**
     * Assigned in initLogs, so it stays null until doTransform has begun.
     */
    private static Logger LOG;
    private static ConsoleLogger CONSOLE_LOG;

    
    private static final String JAVA_NET_URL_CLASS_NAME = "java.net.URL";
    private static final String LISTENER_RUNNING = "VelraDex Test Listener is running;";
    private static final String LISTENER_DISABLED = "VelraDex Test Listener is disabled;";

   
    static {
        // Runs once at class initialization, before main, premain or agentmain, so the logback
        // configuration is activated before any entry point logs.
        CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException() {
            @Override
            public void run() throws Throwable {
                LogbackLogManager.activateSLLogbackConfiguration();
            }
        });

        ConsoleLogger.initComponentTag("Velradex Test Listener");
    }
    
    public static void main(String[] args) {
        CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException() {
            @Override
            public void run() throws Throwable {
                LogbackLogManager.start();
            }
        });

        CommandParserFactory commandParserFactory = new CommandParserFactory();
        CommandParser commandParser = commandParserFactory.getCommandParser(args);
        Object arguments = commandParser.parse();

        // A null parse result ends the process with exit status 1 before any mode is created.
        if(arguments == null){
            System.exit(1);
        }

        ModeFactory factory = new ModeFactory();
        AbstractMode mode = factory.create(arguments);

        // A null mode means there is nothing to run, and main simply returns.
        if(mode != null) {
            mode.execute();
        }
    }

    public static void premain(String agentArgs, Instrumentation instrumentationInstance) {
        doTransform(agentArgs, instrumentationInstance);
    }

    public static void agentmain(String agentArgs, Instrumentation instrumentationInstance) {
        // Set before the already-attached check, so even a rejected second attach marks the run as
        // dynamic.
        dynamicAttach = true;
        // Prevents a second start. instrumentation is non-null only after a successful
        // startTestListener, and that earlier start also set CONSOLE_LOG.
        if(instrumentation != null){
            CONSOLE_LOG.warn("Velradex agent is already attached");
            return;
        }

        doTransform(agentArgs, instrumentationInstance);
    }

    private static void doTransform(String agentArgs, Instrumentation instrumentationInstance) {
        // Declared outside the try so the catch block can pass whatever configuration was loaded,
        // possibly null, to the start-error notification.
        ConfigurationData configuration = null;
        ConfigurationManager configurationManager = new ConfigurationManager();
        try {
            // Logging must come first because both the status messages and the error path use
            // CONSOLE_LOG.
            initLogs();
            configurationManager.prepareConfiguration();
            configuration = configurationManager.getConfigurationData();

            if(configuration.isEnabled()){
                CONSOLE_LOG.status(String.format("%s version:'%s'", LISTENER_RUNNING, getVersion()));
                // The lifecycle start is announced before the transformer is registered. A later
                // failure in startTestListener is reported through notifyStartError.
                AgentLifeCycle.notifyStart(false);
                startTestListener(configurationManager, instrumentationInstance);
            }else{
                CONSOLE_LOG.status(String.format("%s version:'%s'", LISTENER_DISABLED, getVersion()));
            }

        } catch (Exception e)  {
            String error = "Failed to start due to an error: " + ExceptionStackTrace.toString(e);
            AgentLifeCycle.notifyStartError(configurationManager.getDescriptorCreator(), configuration, error);
            CONSOLE_LOG.error(error);
            // Clearing it lets a later agentmain try again and makes getClass fall back to
            // class-loader lookup.
            instrumentation = null;
        }
    }

    private static void initLogs() {
        CONSOLE_LOG = LogFactory.createConsoleLogger();
        LogbackLogManager.start();
        LOG = LogFactory.getLogger(PreMain.class);
    }


    private static ConfigurationManager initConfiguration() {
        ConfigurationManager configurationManager = new ConfigurationManager();
        configurationManager.prepareConfiguration();
        return configurationManager;
    }

    private static void startTestListener(ConfigurationManager configurationManager,
                                          Instrumentation instrumentationInstance) {
        // Stores the instrumentation and then builds a WeavingTransformer from the configuration
        // and the AgentManager's coverage and TIA managers. The transformer is wrapped in a
        // ModuleClassFileTransformer and registered, and the agent manager is started last.
        instrumentation = instrumentationInstance;
        AgentManager agentMgr = AgentManager.getInstance(configurationManager);

        ModuleClassFileTransformer wrapper = new ModuleClassFileTransformer(instrumentation);
        ClassFileTransformer transformer = wrapper.wrap(new WeavingTransformer(configurationManager.getConfigurationData(),
                agentMgr.getCodeCoverageManager(),
                agentMgr.getTiaManager()));

        // When retransformation is supported, the transformer is registered as retransform-capable
        // and java.net.URL is sent back through it. If addTransformer itself throws, the
        // transformer is registered again without retransform support.
        if(instrumentation.isRetransformClassesSupported()){
           try {
                instrumentation.addTransformer(transformer, true);
               tryRetransformJavaNetUrlClass();
           } catch (Exception e) {
               proceedWithoutRetransform(transformer, e);
           }
        } else {
            proceedWithoutRetransform(transformer, null);
        }

        agentMgr.start();
    }

    private static void proceedWithoutRetransform(ClassFileTransformer transformer, Exception error) {
        final String RETRANSFORM_NOT_SUPPORTED = "Class re-transformation is not supported. Some functionality may be disabled.";
        final String RETRANSFORM_NOT_SUPPORTED_ON_ATTACH = "Class re-transformation is not supported. Already loaded class will not be covered by Velradex.";
        // For example, after agentmain the message says already loaded classes will not be
        // covered, and it is also printed to the console between rows of asterisks.
        String msg = (dynamicAttach) ? RETRANSFORM_NOT_SUPPORTED_ON_ATTACH : RETRANSFORM_NOT_SUPPORTED;
        // An exception from the retransform-capable registration is logged as an error. A JVM that
        // simply lacks support gets only a warning.
        if(error != null){
            LOG.error(msg + " Error: ", error);
        }else{
            LOG.warn(msg);
        }

        if(dynamicAttach){
            CONSOLE_LOG.info("***************" + msg + "***************");
        }

        instrumentation.addTransformer(transformer);
    }

    private static void tryRetransformJavaNetUrlClass() {
        try {
            // retransformClasses passes the already loaded URL class through the registered
            // transformers again. Failures here are only logged, so startup continues.
            Class aClass = Class.forName(JAVA_NET_URL_CLASS_NAME);
            if(aClass != null){
                instrumentation.retransformClasses(aClass);
            }else{
                LOG.error("Class '{}' not found and will not be instrumented", JAVA_NET_URL_CLASS_NAME);
            }
        } catch (Exception e) {
            LOG.error("Class '{}' not found and will not be instrumented. Error: ", JAVA_NET_URL_CLASS_NAME, e);
        }
    }

    private static String getVersion() {
        return DefaultEnvironmentInfo.getAgentVersion();
    }

    private static void showAllAlreadyLoadedClasses(Instrumentation instrumentationInstance) {
        Class[] allLoadedClasses = instrumentationInstance.getAllLoadedClasses();
        for (int i=0; i < allLoadedClasses.length; i++) {
            System.out.println("Already loaded class: " + allLoadedClasses[i].getName());
        }
        System.out.println("=================================================");
    }

    /**
     * While the agent is running, only classes the JVM has already loaded can be found, by exact
     * binary name, and a class that is not loaded yields null instead of being loaded. Without
     * instrumentation, the name is loaded through PreMain's class loader.
     */
    public static Class getClass(String className){
        if(className == null){
            return null;
        }

        if(instrumentation != null){
            Class<?>[] allLoadedClasses = instrumentation.getAllLoadedClasses();
            for (Class<?> clazz: allLoadedClasses) {
                if(className.equals(clazz.getName())){
                    return clazz;
                }
            }
            return null;
        }else {
            return loadClass(className);
        }
    }

    /**
     * A missing class prints its stack trace and returns null.
     */
    private static Class loadClass(String className){
        try {
            return PreMain.class.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static ClassFileTransformer createBranchEnabledCoverageTransformer(boolean isBranchEanbled) {
        if(isBranchEanbled){
            return null;
        }
        return new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
                return classfileBuffer;
            }
        };
    }

    /**
     * Private constructor, since every member is static.
     */
    private PreMain() { }

}
