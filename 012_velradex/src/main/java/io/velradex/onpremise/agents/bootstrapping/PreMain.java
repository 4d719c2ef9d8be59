/*
 * Bootstraps a Java agent, entered by -javaagent (premain), by dynamic attach (agentmain) or as a
 * program (main). For the agent entry points, invokeCoreAgent parses the agent arguments, builds
 * an upgrade configuration, resolves a core jar from it and appends that jar and a TestNG runtime
 * jar to class loader search paths. It then reflectively calls the core class's premain or
 * agentmain, and adds an OpenTelemetry agent if AgentManager yields an instance. main instead
 * extracts the embedded core jar to a temp file, adds it to the class path and runs the core's
 * main. The static fields dynamicAttach and upgradeConfiguration carry state between these steps.
 */
package io.velradex.onpremise.agents.bootstrapping;

import io.velradex.onpremise.agents.bootstrapping.settings.SLSettings;
import io.velradex.onpremise.agents.commons.EmbeddedJarUtils;
import io.velradex.onpremise.agents.commons.configuration.service.proxy.ConfigurationServiceProxy;
import io.velradex.onpremise.agents.commons.defaultfiles.DefaultTempFilesHandler;
import io.velradex.onpremise.agents.commons.main.AgentOptions;
import io.velradex.onpremise.agents.commons.main.PreMainHelper;
import io.velradex.onpremise.agents.infra.configuration.PropertiesFileReader;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfigurationMapper;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.OutputRedirector;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarFile;

/**
 * PreMain
 * Bootstrapper entry point: resolves the core agent jar, attaches it to a class loader and
 * invokes the core agent's premain/agentmain/main method.
 */
public class PreMain {

    /**
     * Guards against a second run. Only premain consults this flag.
     */
    private static final AtomicBoolean wasAgentInvoked = new AtomicBoolean(false);
    /**
     * Looked up through this class's loader only after the core jar has been appended to a search
     * path.
     */
    private static final String CORE_MAIN_CLASS = "io.velradex.onpremise.agents.testlistener.main.PreMain";
    private static final String EMBEDDED_JAR_NAME = "java-agent-core-";
    /**
     * Suffixed with this package's implementation version to form the embedded jar name.
     */
    private static final String TESTNG_RUNTIME_JAR_NAME = "java-agent-testng-runtime-";
    private static final String COMPONENT_NAME = "VelraDex Test Listener";

    /**
     * Not final because initConsoleLogger assigns it from the static initializer.
     */
    private static ConsoleLogger CONSOLE_LOG;
    /**
     * Assigned in invokeCoreAgent before getRecommendedCoreJar reads it, and later handed to the
     * OpenTelemetry bootstrapper.
     */
    private static UpgradeConfiguration upgradeConfiguration;
    /**
     * Stays false for premain and main. When true, the core's agentmain is chosen and
     * OpenTelemetry is told the call did not come from premain.
     */
    private static boolean dynamicAttach = false;

    static {
        // Runs before any entry point, so CONSOLE_LOG is set whenever a method below logs. The
        // component tag is set before the logger is created.
        initConsoleLogger();
    }

    /**
     * This method is used when starting JVM with the '-javaagent' parameter.
     * A second invocation is skipped.
     *
     * @see java.lang.instrument.Instrumentation
     */
    public static void premain(final String agentArgs, final Instrumentation instrumentationInstance) {
        // getAndSet returns the previous value, so only the first caller sees false and continues.
        // This holds even if two threads race.
        boolean wasInvoked = wasAgentInvoked.getAndSet(true);
        if (wasInvoked) {
            CONSOLE_LOG.status("Velradex agent was already invoked. Skipping the second execution.");
            return;
        }
        invokeCoreAgent(agentArgs, instrumentationInstance);
    }


    /**
     * Used when the agent is attached dynamically to a running JVM.
     */
    public static void agentmain(final String agentArgs, final Instrumentation instrumentationInstance) {
        // Must be set before invokeCoreAgent, which reads it to pick the core method.
        dynamicAttach = true;
        // The attach thread has no context class loader, and the core's HTTP client (in the
        // bootstrap class loader) looks its version resource up through one.
        Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
        invokeCoreAgent(agentArgs, instrumentationInstance);
    }

    private static void invokeCoreAgent(final String agentArgs, final Instrumentation instrumentationInstance) {
        try {
            // Done before the first status message is written.
            OutputRedirector.redirectIfNeeded();

            CONSOLE_LOG.status(PreMainHelper.buildAgentVersionMessage("[premain] VelraDex Test Listener was invoked."));

            // A fresh random id for each invocation, stored in a static field of
            // DefaultTempFilesHandler.
            DefaultTempFilesHandler.agentInstanceUniqueFileIndicator = UUID.randomUUID().toString();

            SLSettings settings = new SLSettings(agentArgs);

            // When execute() returns false, nothing is appended or invoked. The OpenTelemetry
            // check below still runs.
            if (settings.execute()) {
                // Referencing the class literal makes this class's loader load
                // ConfigurationServiceProxy before the core jar joins a search path.
                loadRequiredClasses();

                // the upgrade configuration is used by getRecommendedCoreJar() to resolve the core jar
                upgradeConfiguration = createUpgradeConfiguration(settings.getAgentOptions());

                JarFile jarFile = getRecommendedCoreJar();

                // The core jar must be appended before the reflective lookup below can find
                // CORE_MAIN_CLASS.
                appendJarToClassLoader(jarFile, instrumentationInstance);

                appendTestNGRuntimeClassesToSystemClassLoader(instrumentationInstance);

                final Method coreAgentMethod;
                if (dynamicAttach) {
                    coreAgentMethod = PreMainHelper.getAgentmainMethod(getClassLoader(), CORE_MAIN_CLASS);

                } else {
                    coreAgentMethod = PreMainHelper.getPremainMethod(getClassLoader(), CORE_MAIN_CLASS);
                }

                // The target is static, hence the null receiver. The original agent arguments and
                // Instrumentation are passed through unchanged.
                coreAgentMethod.invoke(null, agentArgs, instrumentationInstance);
            }

        } catch (final Exception e) {
            // Any failure in the steps above is logged and ends the call, so the OpenTelemetry
            // step is skipped.
            CONSOLE_LOG.error("Failed to invoke class '{}' with error:{}", CORE_MAIN_CLASS, ExceptionStackTrace.toString(e));
            return;
        }

        // A separate try block, so an OpenTelemetry failure is only a warning after the core agent
        // has already run.
        try {
            boolean fromPremain = !dynamicAttach;
            if (isAgentManagerInitialized()) {
                OpenTelemetryBootstrapper.setConsoleLog(CONSOLE_LOG);
                OpenTelemetryBootstrapper.addOpenTelemetryAgent(instrumentationInstance, upgradeConfiguration, fromPremain);
            }
        } catch (Exception e) {
            CONSOLE_LOG.warn("Failed to load opentelemetry agent '{}' with error:{}", CORE_MAIN_CLASS, ExceptionStackTrace.toString(e));
        }
    }


    /**
     * Creates a temp core jar, adds it to the class-path and invokes the core's main method.
     *
     * @param args - command line arguments passed on to the core's main method
     */
    public static void main(String[] args) {
        try {
            final File coreJar = PreMainHelper.createTempCoreJarFile(PreMain.class, EMBEDDED_JAR_NAME);
            PreMainHelper.tryAddJarToClasspath(coreJar, getClassLoader());
            // Runs after the core jar is on the class path and before the core's main is invoked.
            PropertiesFileReader.tryReadPropertiesFile();
            addThisJarLocationToSystemProperties();
            final Method mainMethod = PreMainHelper.getMainMethodOfClassInJar(coreJar, getClassLoader(), CORE_MAIN_CLASS);
            // The cast to Object passes args as one argument instead of spreading it as varargs.
            mainMethod.invoke(null, (Object) args);

        } catch (IOException e) {
            // Any IOException in the block, not only one from temp-jar creation, is reported with
            // this message.
            CONSOLE_LOG.error("Unable to create temp jar file. Please verify that the test listener has permissions to write to the temp folder. Error: ", e);

        } catch (Exception e) {
            CONSOLE_LOG.error("Unexpected error has occurred. Error:", e);
        }
    }

    private static void initConsoleLogger() {
        ConsoleLogger.initComponentTag(COMPONENT_NAME);
        CONSOLE_LOG = LogFactory.createConsoleLogger();
    }

    private static void addThisJarLocationToSystemProperties() {
        final String listenerJarPath = FileAndFolderUtils.getThisJarAbsolutePath();
        // Published so code running later in this JVM can read the bootstrapper jar path.
        System.setProperty("sl.bootstrapperJarLocation", listenerJarPath);
    }

    private static JarFile getRecommendedCoreJar() {
        String packageVersion = DefaultEnvironmentInfo.getAgentVersion();
        // The upgrader compares against the version of this package when choosing the jar.
        TestListenerCoreUpgrader upgradeExecutor = new TestListenerCoreUpgrader(upgradeConfiguration, packageVersion);
        return upgradeExecutor.resolveRecommendedJar();
    }

    private static UpgradeConfiguration createUpgradeConfiguration(AgentOptions agentOptions) {
        UpgradeConfiguration configuration = UpgradeConfigurationMapper.createConfiguration();

        String fileStorage = agentOptions.getFileStorage();

        // A non-empty fileStorage agent option overrides the configured value. An empty or missing
        // option keeps the value from UpgradeConfigurationMapper.
        if (StringUtils.isNotEmpty(fileStorage)) {
            configuration.setFileStorage(fileStorage);
            CONSOLE_LOG.info("using fileStorage='{}' from agent options", configuration.getFileStorage());
        } else {
            CONSOLE_LOG.info("using fileStorage='{}' from configuration", configuration.getFileStorage());
        }

        return configuration;
    }

    static void appendJarToClassLoader(JarFile jar, Instrumentation instrumentationInstance) {
        // Boolean.getBoolean is true only if the system property equals "true", ignoring case. An
        // absent property or any other value selects the bootstrap loader.
        boolean isAppendToSystem = Boolean.getBoolean("sl.appendToSystemClassLoader");

        if (isAppendToSystem) {
            CONSOLE_LOG.info("Appending to system class loader '{}'", jar.getName());
            instrumentationInstance.appendToSystemClassLoaderSearch(jar);
        } else {
            CONSOLE_LOG.info("Appending to bootstrap class loader '{}'", jar.getName());
            instrumentationInstance.appendToBootstrapClassLoaderSearch(jar);
        }
    }

    private static void appendTestNGRuntimeClassesToSystemClassLoader(Instrumentation instrumentationInstance) throws Exception {
        // Appended to the system loader even when the core jar went to the bootstrap loader. For
        // version 1.2 the name would be "java-agent-testng-runtime-1.2".
        instrumentationInstance.appendToSystemClassLoaderSearch(
                EmbeddedJarUtils.loadEmbeddedJar(TESTNG_RUNTIME_JAR_NAME + PreMain.class.getPackage().getImplementationVersion(), null));
    }

    private static ClassLoader getClassLoader() {
        // The bootstrapper's own loader, used for every reflective lookup of the core class.
        return PreMain.class.getClassLoader();
    }

    static void loadRequiredClasses() {
        try {
            // Errors such as NoClassDefFoundError are caught too. They are logged, not rethrown.
            ConfigurationServiceProxy.class.getName();
        } catch (Exception | Error e) {
            CONSOLE_LOG.error("error in loadRequiredClasses", e);
        }
    }

    /**
     * Only static entry points exist, so instantiation is blocked.
     */
    private PreMain() {
    }

    private static boolean isAgentManagerInitialized() {
        try {
            // Any Throwable, including linkage errors while loading AgentManager, is logged and
            // treated as not initialized.
            return AgentManager.getInstance() != null;
        } catch (Throwable e) {
            CONSOLE_LOG.error("Agent initialization problem", e);
            return false;
        }
    }
}
