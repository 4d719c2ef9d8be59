/*
 * Boots the test listener either as a command-line tool or as a JVM agent. main parses the
 * arguments into an execution mode and runs it. premain loads configuration and reports the start
 * to the agent life cycle. When the agent is enabled, it registers a weaving transformer,
 * retransforms java.net.URL and then starts the agent manager. The Instrumentation instance stays
 * in a static field so that getClass can search loaded classes later, and start failures are
 * reported rather than thrown.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.ExceptionsHelper;
import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.testlistener.cli.execmode.AbstractMode;
import io.velradex.onpremise.agents.testlistener.cli.execmode.ModeFactory;
import io.velradex.onpremise.agents.testlistener.cli.parsers.CommandParser;
import io.velradex.onpremise.agents.testlistener.cli.parsers.CommandParserFactory;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

/**
 * JVM part of the agent
 *
 */
public class PreMain
{    
	/**
	 * Set by premain; while null, getClass falls back to loading through this class's own class
	 * loader.
	 */
	public static Instrumentation instrumentation;
	/**
	 * Created only inside premain after the logback manager starts, so it stays null in
	 * command-line mode.
	 */
	private static Logger LOG;
	private static ConsoleLogger CONSOLE_LOG;
	
	/**
	 * Runs on class load, before main or premain, so the VelraDex logback setup and console tag
	 * are in place before any logger is created.
	 */
	static
	{
	    LogbackLogManager.activateSLLogbackConfiguration();
	    ConsoleLogger.initComponentTag(TLConstants.APP_MARKER);
	}
    
    public static void main(String[] args)
    {
    	LogbackLogManager.start();
    	CommandParserFactory commandParserFactory = new CommandParserFactory();
    	CommandParser<?> commandParser = commandParserFactory.getCommandParser(args);
    	// A null result means the arguments could not be parsed; the process then exits with
    	// status 1 before any mode is built.
    	Object arguments = commandParser.parse();
    	if (arguments == null)
    	{
    		System.exit(1);
    	}
    	ModeFactory factory = new ModeFactory();
    	AbstractMode mode = factory.create(arguments);
    	mode.execute();
    }
    
    private PreMain() {}
    
    public static void premain(String agentArgs, Instrumentation instrumentationInstance) 
    {
    	ConfigurationData configuration = null;
		// Created before the try block with a null configuration so that the catch can still
		// report a start error if loading configuration fails; create() accepts the null.
		AgentDescriptorByConfigCreator descriptorCreator = new AgentDescriptorByConfigCreator(configuration);
		
    	try 
		{
			CONSOLE_LOG = LogFactory.createConsoleLogger();
			instrumentation = instrumentationInstance;
	        
	        LogbackLogManager.start();
			LOG = LogFactory.getLogger(PreMain.class);
			
			ConfigurationManager configurationManager = new ConfigurationManager(ErrorsManager.getInstance());
	        configuration = getConfiguration(configurationManager);
			
			// Points the descriptor at the loaded configuration, so the start notice and any later
			// error carry the app name, build session id and lab id.
			descriptorCreator.setConfiguration(configuration);
			
			// When disabled, no transformer is registered and no start notice is sent; only the
			// disabled console line from getConfiguration is printed.
			if(configuration.isEnabled())
			{
				AgentLifeCycle.notifyStart(descriptorCreator, configuration);
				startTestListener(configuration, configurationManager, instrumentationInstance);
			}	
		} 
		catch (Exception e)
		{
			ExceptionsHelper exceptionsHelper = new ExceptionsHelper();
			String error = "Failed to start due to an error: " + exceptionsHelper.toString(e);
			AgentLifeCycle.notifyStartError(descriptorCreator, configuration, error);
			// The error is reported as text and not rethrown, so premain returns normally and the
			// host application still starts.
			CONSOLE_LOG.error(error);
		}
	}
	
	private static ConfigurationData getConfiguration(ConfigurationManager configurationManager)
	{
		String LISTENER_DISABLED = "VelraDex Test Listener is disabled;";
		String LISTENER_RUNNING = "VelraDex Test Listener is running;";
				
		ConfigurationData configuration = configurationManager.prepareConfiguration();
		String msg = !configuration.isEnabled() ? LISTENER_DISABLED : LISTENER_RUNNING;
		
		// Printed whether the agent is enabled or not, as the status phrase followed by the agent
		// version in quotes.
		CONSOLE_LOG.println(String.format("%s version:'%s'", msg, getVersion()));
		
		return configuration;
	}
	
	private static void startTestListener(ConfigurationData configuration, ConfigurationManager configurationManager, Instrumentation instrumentationInstance)
	{
		instrumentation = instrumentationInstance;
			
		AgentManager agentMgr = AgentManager.getInstance(configuration, configurationManager);
		// The transformer takes the coverage, API analytics and errors managers from the singleton
		// agent manager, so weaving and the agent share one set of managers.
		WeavingTransformer transformer = new WeavingTransformer(configuration, agentMgr.getCodeCoverageManager(), agentMgr.getApiAnalyticsManager(), agentMgr.getErrorsManager());
		
	    if (instrumentation.isRetransformClassesSupported()) 
	    {
	    	boolean retransformReallySupported = false;
			try
			{
				// The second argument registers the transformer as able to retransform; if the JVM
				// rejects that, the catch registers it as a plain transformer so that newly loaded
				// classes are still woven.
				instrumentation.addTransformer(transformer, true);
				retransformReallySupported = true;
			}
			catch (Exception e)
			{
				LOG.error("Class re-transformation is not supported. Some functionality may be disabled. Error: ", e);
				instrumentation.addTransformer(transformer);
			}
	    	if(retransformReallySupported)
	    	{
	    		try
	    		{
					// java.net.URL is normally loaded before premain runs, so only
					// retransformation sends it through the transformer; any failure is logged and
					// startup continues.
					Class<?> aClass = Class.forName("java.net.URL");
					if(aClass != null)
					{
						instrumentation.retransformClasses(aClass);
					}
					else
					{
						LOG.error("java.net.URL not found and will not be instrumented");
					}
				}
	    		catch (Exception e)
	    		{
	    			LOG.error("java.net.URL not found and will not be instrumented. Error: ", e);
	    		}
	    	}
	    } 
	    else 
	    {
	    	LOG.warn("Class re-transformation is not supported. Some functionality may be disabled.");
	    	instrumentation.addTransformer(transformer);
	    }
	    agentMgr.start();  
	}

	private static String getVersion()
	{
		return DefaultEnvironmentInfo.getAgentVersion();
	}


	/**
     * Shows all currently loaded classes
     *
     * @param instrumentationInstance
     */
    @SuppressWarnings({"rawtypes", "unused"})
	private static void showAllAlreadyLoadedClasses(Instrumentation instrumentationInstance) 
    {
        Class[] allLoadedClasses = instrumentationInstance.getAllLoadedClasses();
        for (int i = 0; i < allLoadedClasses.length; i++) 
        {
           System.out.println("Already loaded class: " + allLoadedClasses[i].getName());
        }
        System.out.println("=================================================");
    }

    /**
     * With instrumentation set, it looks up the exact binary name, such as "java.net.URL", among
     * loaded classes and returns null if the class is not loaded, without trying to load it; a
     * null name returns null.
     */
    public static Class getClass(String className)
    {
    	if (className == null) return null;

    	if (instrumentation != null)
    	{
            Class<?>[] allLoadedClasses = instrumentation.getAllLoadedClasses();
            for (Class<?> clazz : allLoadedClasses) 
            {
                if (className.equals(clazz.getName()))
                {
                    return clazz;
                }
            }
    		return null;
    	}
    	
    	// if instrumentation is not available - try to load class from the same classloader as 'this".  
    	return loadClass(className);
    }
       
     
    private static Class loadClass(String className) 
    {
        try 
        {
        	// On ClassNotFoundException the stack trace goes to standard error and null is
        	// returned, so callers must handle null.
        	Class clazz = PreMain.class.getClassLoader().loadClass(className);
        	return clazz;
		} 
        catch (ClassNotFoundException e) 
        {
			e.printStackTrace();
		}
        return null;
    }

    
	/**
	 * Returns null when the flag is true; otherwise returns a transformer that hands back the same
	 * byte array, leaving every class unchanged.
	 */
	private static  ClassFileTransformer createBranchEnabledCoverageTransformer(boolean isBranchEanbled) 
	{
        if (isBranchEanbled) {
            return null;
        } else {
            return new ClassFileTransformer() {
                @Override
                public byte[] transform(ClassLoader loader, String className, 
                              Class<?> classBeingRedefined, ProtectionDomain protectionDomain, 
                              byte[] classfileBuffer) throws IllegalClassFormatException {
                    return classfileBuffer;
                }
            };
        }
	}
}
