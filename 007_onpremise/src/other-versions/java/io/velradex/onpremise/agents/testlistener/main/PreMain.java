/*
 * Serves as the agent's entry point in two ways: as a command-line program through main, and as a
 * Java agent loaded at JVM start (premain) or attached to a running JVM (agentmain). Both agent
 * paths go through doTransform. It starts logging and loads configuration, and when the agent is
 * enabled it registers a weaving transformer wrapped by the module transformer, then starts the
 * AgentManager. The Instrumentation instance is kept in a static field that marks the agent as
 * attached and that getClass uses to search loaded classes. The static initializer sets up the
 * logback configuration and console tag before any entry point runs.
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

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

/**
 * Entry point of Test Listener agent
 */
public class PreMain {
	
	/**
	 * Set by startTestListener and reset to null if startup throws; agentmain treats a non-null
	 * value as already attached.
	 */
	private static Instrumentation instrumentation;
    /**
     * Set once agentmain is called; decides which retransform message proceedWithoutRetransform
     * logs and whether it also goes to the console.
     */
    private static boolean dynamicAttach = false;

	/**
	 * LOG and CONSOLE_LOG are assigned in initLogs, so they stay null until doTransform has run.
	 */
	private static Logger LOG;
	private static ConsoleLogger CONSOLE_LOG;

    /**
     * The one class retransformed right after the transformer is registered.
     */
    private static final String JAVA_NET_URL_CLASS_NAME = "java.net.URL";

    private static final String LISTENER_RUNNING  = "VelraDex Test Listener is running;";
    private static final String LISTENER_DISABLED = "VelraDex Test Listener is disabled;";

	static {
		// Logback activation runs through CodeRunner.executeWithSilentException rather than being
		// called directly, so anything it throws is handed to that runner.
		CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException() {
			public void run() throws Throwable {
				LogbackLogManager.activateSLLogbackConfiguration();
	}});
		ConsoleLogger.initComponentTag("Velradex Test Listener");
	}


	/**
	 * Command-line path: the parser chosen from the arguments turns them into an object, a null
	 * result exits with status 1, and otherwise ModeFactory picks a mode that runs only if one is
	 * returned.
	 */
	public static void main(String[] args)
	{
		CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException() {
			public void run() throws Throwable {
				LogbackLogManager.start();
			}
		});
		CommandParserFactory commandParserFactory = new CommandParserFactory();
		CommandParser<?> commandParser = commandParserFactory.getCommandParser(args);
		Object arguments = commandParser.parse();
		if (arguments == null) {
			System.exit(1);
		}
		ModeFactory factory = new ModeFactory();
		AbstractMode mode = factory.create(arguments);
		if (mode != null) {
			mode.execute();
		}
    }

	/**
	 * The JVM calls this when the agent is given with -javaagent at startup.
	 */
	public static void premain(String agentArgs, Instrumentation instrumentationInstance)
	{	
		doTransform(agentArgs, instrumentationInstance);
	}
	
	/**
	 * The JVM calls this on dynamic attach. dynamicAttach is set before the duplicate check, so
	 * even an ignored second attach leaves it true.
	 */
	public static void agentmain(String agentArgs, Instrumentation instrumentationInstance)
	{
        dynamicAttach = true;

        // After a successful start a second attach is ignored with a warning; after a failed start
        // instrumentation is null again, so a new attach retries.
        if (instrumentation != null) {
			CONSOLE_LOG.warn("Velradex agent is already attached");
			return;
		}
		
		doTransform (agentArgs, instrumentationInstance);
	}

	/**
	 * Logs come first so CONSOLE_LOG can report everything after them. Any Exception is reported
	 * to AgentLifeCycle, with configuration still null if loading failed before assignment, and
	 * clears instrumentation.
	 */
	private static void doTransform (String agentArgs, Instrumentation instrumentationInstance)
	{
		TestListenerConfiguration configuration = null;
		ConfigurationManager configurationManager = new ConfigurationManager();
		try {
			initLogs();
			configurationManager.prepareConfiguration();
			configuration = configurationManager.getConfigurationData();

			if (configuration.isEnabled()) {
				CONSOLE_LOG.status(PreMainHelper.buildAgentVersionMessage(LISTENER_RUNNING));
				AgentLifeCycle.notifyStart(false);
				startTestListener(configurationManager, instrumentationInstance);
			}else{
				CONSOLE_LOG.status(PreMainHelper.buildAgentVersionMessage(LISTENER_DISABLED));
			}
		}catch(Exception e){
			String error = "Failed to start due to an error: " + ExceptionStackTrace.toString(e);
			AgentLifeCycle.notifyStartError(configurationManager.getDescriptorCreator(), configuration, error);
			CONSOLE_LOG.error(error);
			// Clearing it lets a later agentmain retry and makes getClass fall back to the class
			// loader.
			instrumentation = null;
		}
	}

	/**
	 * The console logger is created before LogbackLogManager.start, and the PreMain logger is
	 * obtained after it.
	 */
	private static void initLogs()
	{
		CONSOLE_LOG = LogFactory.createConsoleLogger();
		LogbackLogManager.start();
		LOG = LogFactory.getLogger(PreMain.class);
	}

    private static void showAllAlreadyLoadedClasses(
			Instrumentation instrumentationInstance) {
		Class[] allLoadedClasses = instrumentationInstance.getAllLoadedClasses();

		for (int i=0; i<allLoadedClasses.length; ++i)
		{
			System.out.println ("Already loaded class: " + allLoadedClasses[i].getName());
		}
		
		System.out.println ("=================================================");
	}

	/**
	 * Stores the instance first, because tryRetransformJavaNetUrlClass and
	 * proceedWithoutRetransform both read the static field. The AgentManager starts only after the
	 * transformer is registered.
	 */
	private static void startTestListener(ConfigurationManager configurationManager, Instrumentation instrumentationInstance)
	{
		instrumentation = instrumentationInstance;
		AgentManager agentMgr = AgentManager.getInstance(configurationManager);

        // Wraps original ClassFileTransformer with the module class file transformer.
        ModuleClassFileTransformer wrapper = new ModuleClassFileTransformer(instrumentation);
		ClassFileTransformer transformer = wrapper.wrap(new WeavingTransformer(configurationManager.getConfigurationData(),
				agentMgr.getCodeCoverageManager(), agentMgr.getTiaManager()));
		
		// The outer catch only sees failures from addTransformer(transformer, true), since
		// tryRetransformJavaNetUrlClass handles its own exceptions; the fallback then adds the
		// transformer without retransform capability.
		if(instrumentation.isRetransformClassesSupported()) {
		    try {
                instrumentation.addTransformer(transformer, true);
		        tryRetransformJavaNetUrlClass();
		    }catch (Exception e){
		        proceedWithoutRetransform(transformer, e);
            }
		}else{
		    proceedWithoutRetransform(transformer, null);
		}

        agentMgr.start();
	}

    /**
     * Logs at error level when an exception caused the fallback and at warn level otherwise. On
     * dynamic attach it also prints a banner to the console, because classes loaded before attach
     * will not pass through the transformer.
     */
    private static void proceedWithoutRetransform(ClassFileTransformer transformer, Exception error) {

        final String RETRANSFORM_NOT_SUPPORTED        = "Class re-transformation is not supported. Some functionality may be disabled.";
        final String RETRANSFORM_NOT_SUPPORTED_ON_ATTACH  = "Class re-transformation is not supported. Already loaded class will not be covered by Velradex.";

        String msg = dynamicAttach ?  RETRANSFORM_NOT_SUPPORTED_ON_ATTACH : RETRANSFORM_NOT_SUPPORTED;
         if(error != null){
                LOG.error (msg + " Error: ",error);
         }else{
             LOG.warn(msg);
         }

        if (dynamicAttach) {
            CONSOLE_LOG.info ("***************" + msg + "***************");
        }

        instrumentation.addTransformer(transformer);
    }

    /**
     * retransformClasses sends the already loaded class through the registered transformers; any
     * Exception is logged and startup continues.
     */
    private static void tryRetransformJavaNetUrlClass() {
       try {
           Class<?> aClass = Class.forName(JAVA_NET_URL_CLASS_NAME);
           if (aClass != null) {
               instrumentation.retransformClasses(aClass);
           }else {
               LOG.error("Class '{}' not found and will not be instrumented", JAVA_NET_URL_CLASS_NAME);
           }
       } catch (Exception e) {
           LOG.error ("Class '{}' not found and will not be instrumented. Error: ", JAVA_NET_URL_CLASS_NAME, e);
       }

	}


	/**
	 * A null name gives null. While instrumentation is set, it scans the loaded classes for an
	 * exact name match and returns null on a miss without trying to load the class; only when
	 * instrumentation is null does it load through PreMain's class loader.
	 */
	public static Class getClass(String className) {
		if (className == null) {
			return null;
		}

		if (instrumentation != null) {
			Class<?>[] allLoadedClasses = instrumentation.getAllLoadedClasses();
			for (Class<?> clazz: allLoadedClasses) {
				if (className.equals(clazz.getName())) {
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
	 * A ClassNotFoundException is printed to stderr and null is returned.
	 */
	private static Class loadClass(String className) {
		try {
			return PreMain.class.getClassLoader().loadClass(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when branch coverage is enabled, otherwise a pass-through transformer.
	 */
	private static ClassFileTransformer createBranchEnabledCoverageTransformer(boolean isBranchEanbled) {
		if (isBranchEanbled){
			return null;
			
		}else{
			return new ClassFileTransformer() {	
				public byte[] transform(ClassLoader loader, String className,
						Class<?> classBeingRedefined,
						ProtectionDomain protectionDomain, byte[] classfileBuffer)
								throws IllegalClassFormatException {
					return classfileBuffer;
				}
			};
		}
	}


	/**
	 * Private so the class is used only through its static members.
	 */
	private PreMain() {
	}
}
