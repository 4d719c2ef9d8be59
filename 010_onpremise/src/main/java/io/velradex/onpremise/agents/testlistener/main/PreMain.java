/*
 * Entry point of the test listener, both as a command-line program and as a Java agent. main
 * parses the arguments into a mode and runs it. premain and agentmain both go through doTransform,
 * which starts logging and loads configuration. When the configuration is enabled, doTransform
 * stores the Instrumentation in static state, registers the weaving and try-catch transformers
 * between the debug-signature transformers, retransforms java.net.URL, and starts the agent
 * manager. The stored Instrumentation also serves getClass, which searches the already loaded
 * classes by name and falls back to this class's loader when no agent has started.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.main.PreMainHelper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.jvm.CodeRunner;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.module.ModuleClassFileTransformer;
import io.velradex.onpremise.agents.testlistener.cli.execmode.AbstractMode;
import io.velradex.onpremise.agents.testlistener.cli.execmode.ModeFactory;
import io.velradex.onpremise.agents.testlistener.cli.parsers.CommandParser;
import io.velradex.onpremise.agents.testlistener.cli.parsers.CommandParserFactory;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agents.testlistener.debug.transformer.DebugSignatureTransformerHelper;
import io.velradex.onpremise.agents.testlistener.debug.transformer.TryCatchWrapperTransformer;
import io.velradex.onpremise.agents.testlistener.debug.utils.ExceptionNotifierHolder;
import io.velradex.onpremise.agents.testlistener.debug.utils.ExceptionsNotifier;
import io.velradex.onpremise.agents.tia.config.NotifyInstrumentationInfoSettings;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

public class PreMain {
    /**
     * Set when the listener starts and cleared again when startup fails; agentmain treats a
     * non-null value as an existing attachment.
     */
    private static Instrumentation instrumentation;
    /**
     * Set by agentmain; it selects the retransform warning wording and enables the console banner
     * in proceedWithoutRetransform.
     */
    private static boolean dynamicAttach = false;

    /**
     * Assigned in initLogs. agentmain's early warning can use CONSOLE_LOG because instrumentation
     * is only non-null after doTransform has run initLogs.
     */
    private static Logger LOG;
    private static ConsoleLogger CONSOLE_LOG;

    private static final String JAVA_NET_URL_CLASS_NAME = "java.net.URL";

    private static final String LISTENER_RUNNING = String.format("[%s] VelraDex Test Listener is running.", "premain");
    private static final String LISTENER_DISABLED = String.format("[%s] VelraDex Test Listener is disabled.", "premain");

    static {
        // Runs when the class loads, before main, premain or agentmain. A failure activating the
        // logging configuration is swallowed so that loading this class does not fail.
        CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException() {
            @Override
            public void run() throws Throwable {
                LogbackLogManager.activateSLLogbackConfiguration();
            }
        });
        ConsoleLogger.initComponentTag("Velradex Test Listener");
    }

    public static void main(final String[] args) {
        CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException() {
            @Override
            public void run() throws Throwable {
                LogbackLogManager.start();
            }
        });
        CommandParserFactory commandParserFactory = new CommandParserFactory();
        CommandParser<?> commandParser = commandParserFactory.getCommandParser(args);

        Object arguments = commandParser.parse();

        // A null parse result ends the JVM with exit code 1 before any mode is created.
        if (arguments == null) {
            System.exit(1);
        }

        ModeFactory factory = new ModeFactory();
        AbstractMode mode = factory.create(arguments);

        // A null mode makes main simply return without running anything.
        if (mode != null) {
            mode.execute();
        }
    }

    public static void premain(String agentArgs, Instrumentation instrumentationInstance) {
        doTransform(agentArgs, instrumentationInstance);
    }

    public static void agentmain(String agentArgs, Instrumentation instrumentationInstance) {
        // The flag is set before the guard, so even a rejected second attach marks the run as
        // dynamically attached.
        dynamicAttach = true;
        if (instrumentation != null) {
            CONSOLE_LOG.warn("Velradex agent is already attached");
            return;
        }

        doTransform(agentArgs, instrumentationInstance);

    }

    private static void doTransform(String agentArgs, Instrumentation instrumentationInstance) {
        // Stays null if prepareConfiguration throws, so the start-error notification can receive a
        // null configuration.
        TestListenerConfiguration configuration = null;
        ConfigurationManager configurationManager = new ConfigurationManager();

        try {
            initLogs();

            configurationManager.prepareConfiguration();
            configuration = configurationManager.getConfigurationData();

            if (configuration.isEnabled()) {
                CONSOLE_LOG.status(PreMainHelper.buildAgentVersionMessage(LISTENER_RUNNING));
                // The start notification is sent before the transformers are registered.
                AgentLifeCycle.notifyStart(false);
                startTestListener(configurationManager, instrumentationInstance);
            }
            else {
                CONSOLE_LOG.status(PreMainHelper.buildAgentVersionMessage(LISTENER_DISABLED));
            }
        } catch (Exception e) {
            String error = "Failed to start due to an error: " + ExceptionStackTrace.toString(e);
            AgentLifeCycle.notifyStartError(configurationManager.getDescriptorCreator(), configuration, error);
            CONSOLE_LOG.error(error);

            // Clearing the field lets a later agentmain attach try again and makes getClass use
            // the class loader fallback.
            instrumentation = null;
        }
    }

    /**
     * The console logger is created first, Logback is started next, and LOG is obtained last, so
     * LOG is bound after Logback is running.
     */
    private static void initLogs() {
        CONSOLE_LOG = LogFactory.createConsoleLogger();
        LogbackLogManager.start();
        LOG = LogFactory.getLogger(PreMain.class);
    }

    private static void startTestListener(ConfigurationManager configurationManager, Instrumentation instrumentationInstance) {
        // The field is stored before any transformer is registered so that code running during
        // class loading can already see it.
        instrumentation = instrumentationInstance;
        // The coloring wrappers the woven code calls (java.agent.core.coloring) find the customer's classes through it
        io.velradex.onpremise.agents.java.agent.core.PreMain.instrumentation = instrumentationInstance;
        AgentManager agentMgr = AgentManager.getInstance(configurationManager);
        ModuleClassFileTransformer wrapper = new ModuleClassFileTransformer(instrumentation);
        ClassFileTransformer transformer = wrapper.wrap(new WeavingTransformer(configurationManager.getConfigurationData(),
                agentMgr.getCodeCoverageManager(), agentMgr.getTiaManager()));

        NotifyInstrumentationInfoSettings notifyInstrumentationInfo = configurationManager.getConfigurationData().getNotifyInstrumentationInfo();
        DebugSignatureTransformerHelper debugSignatureTransformerHelper = new DebugSignatureTransformerHelper(notifyInstrumentationInfo);
        ExceptionNotifierHolder.init(new ExceptionsNotifier(notifyInstrumentationInfo.getExceptionStackTraceSizeLimit()));

        TryCatchWrapperTransformer tryCatchWrapperTransformer = new TryCatchWrapperTransformer(notifyInstrumentationInfo.getExceptionsNotifierIncludesNamespace());

        // All four transformers are added with canRetransform true, and the JVM calls them in the
        // order they were added: before-debug, weaving, try-catch, after-debug.
        if (instrumentation.isRetransformClassesSupported()) {
            try {

                debugSignatureTransformerHelper.addBeforeDebugSignatureTransformer(instrumentationInstance);
                instrumentation.addTransformer(transformer, true);
                instrumentation.addTransformer(tryCatchWrapperTransformer, true);
                debugSignatureTransformerHelper.addAfterDebugSignatureTransformer(instrumentationInstance);

                // The already loaded URL class is retransformed only after registration, so it
                // passes through all four transformers.
                tryRetransformJavaNetUrlClass();

            } catch (Exception e) {
                // Transformers added before the exception stay registered; the weaving transformer
                // is then added again without retransform support.
                proceedWithoutRetransform(transformer, e);
            }
        } else {
            proceedWithoutRetransform(transformer, null);
        }

        // Runs in every path, after the transformers are in place.
        agentMgr.start();
    }

    /**
     * The message is logged as an error with the cause when there is one, and as a warning
     * otherwise. The transformer is added without retransform support, so it sees only classes
     * loaded from now on.
     */
    private static void proceedWithoutRetransform(ClassFileTransformer transformer, Exception error)
    {
        String RETRANSFORM_NOT_SUPPORTED = "Class re-transformation is not supported. Some functionality may be disabled.";
        String RETRANSFORM_NOT_SUPPORTED_ON_ATTACH = "Class re-transformation is not supported. Already loaded class will not be covered by Velradex.";
        String msg = dynamicAttach ? RETRANSFORM_NOT_SUPPORTED_ON_ATTACH : RETRANSFORM_NOT_SUPPORTED;
        if(error != null) {
            LOG.error(msg + " Error: ", error);
        }
        else {
            LOG.warn(msg);
        }

        if (dynamicAttach) {
            CONSOLE_LOG.info("***************" + msg + "***************");
        }
        instrumentation.addTransformer(transformer);
    }

    private static void tryRetransformJavaNetUrlClass()
    {
        try {
            // Retransforms the already loaded URL class so that the registered transformers are applied to it
            Class<?> aClass = Class.forName(JAVA_NET_URL_CLASS_NAME);
            if(aClass != null) {
                // An unmodifiable class or other failure is logged by the catch below, and startup
                // continues.
                instrumentation.retransformClasses(aClass);
            }
            else {
                LOG.error("Class '{}' not found and will not be instrumented", JAVA_NET_URL_CLASS_NAME);
            }
        } catch (Exception e) {
            LOG.error("Class '{}' not found and will not be instrumented. Error: ", JAVA_NET_URL_CLASS_NAME, e);
        }
    }

    private static void showAllAlreadyLoadedClasses(Instrumentation instrumentationInstance)
    {
        Class[] allLoadedClasses = instrumentationInstance.getAllLoadedClasses();
        for(int i = 0; i < allLoadedClasses.length ; i++) {
            System.out.println("Already loaded class: " + allLoadedClasses[i].getName());
        }

        System.out.println("=================================================");
    }

    /**
     * A linear scan over every loaded class, matching the exact binary name; for example,
     * java.net.URL matches the class of that name. It returns null when no class matches, and
     * falls back to the class loader only when no Instrumentation is stored.
     */
    public static Class getClass(String className) {

        if (className == null) { return null; }

        if (instrumentation != null) {
            Class<?>[] allLoadedClasses = instrumentation.getAllLoadedClasses();
            for (Class<?> clazz : allLoadedClasses){
                if (className.equals(clazz.getName())){
                    return clazz;
                }
            }
        }
        else {
            return loadClass(className);
        }
        return null;
    }

    /**
     * A ClassNotFoundException is printed to standard error, and null is returned.
     */
    private static Class loadClass(String className) {
        try {
            return PreMain.class.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static ClassFileTransformer createBranchEnabledCoverageTransformer(boolean isBranchEanbled){
        if (isBranchEanbled) {
            return null;
        }
        else{
            return new ClassFileTransformer() {
                @Override
                public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
                    return classfileBuffer;
                }
            };
        }
    }

    private PreMain() {
    }

}
