/*
 * Startup entry points of the agent. premain, run with the JVM's Instrumentation, loads and
 * validates the configuration through a ConfigurationManager and prints warnings, errors and a
 * status line with the agent version. It disables the configuration when it is invalid, creates
 * the AgentManager and registers it for configuration changes, and installs the WeavingTransformer
 * only when the configuration is enabled. main is a separate command-line path that parses the
 * arguments and runs the mode built from them. The static fields are initialized at class load,
 * before either entry point runs; premain sets instrumentation, and getClass reads it.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.ExceptionsHelper;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.Watchdog;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;
import io.velradex.onpremise.agents.java.agent.core.entities.ValidationResult;
import io.velradex.onpremise.agents.java.agent.core.executions.execute.AbstractMode;
import io.velradex.onpremise.agents.java.agent.core.executions.execute.ModeFactory;
import io.velradex.onpremise.agents.java.agent.core.executions.parsers.CommandParserFactory;
import io.velradex.onpremise.agents.java.agent.core.executions.parsers.ICommandParser;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.List;

public class PreMain 
{	
	public static Instrumentation instrumentation;
			
	public static void main(String[] args)
	{
			CommandParserFactory commandParserFactory = new CommandParserFactory();
			ICommandParser commandParser = commandParserFactory.getCommandParser(args);
			Object arguments = commandParser.parse();
			// A null parse result ends the process with exit status 1 before any mode is built.
			if(arguments == null)
			System.exit(1);
			// Replaces the static helper, created with the test-listener prefix, so command-line
			// output uses the shorter prefix.
			userMessageHelper = new UserMessageHelper("[Velradex]");
			ModeFactory factory = new ModeFactory(userMessageHelper);
			AbstractMode mode = factory.create(arguments);
			mode.execute();
	}
	
	private PreMain()
    {
	    // Hidden CTOR;
    }
	
	/**
	 * Static initializers run in textual order: the factory must come before the watchdog built
	 * from it, and the watchdog before the ConfigurationManager that takes it.
	 */
	private static AgentManagerFactory agentManagerFactory = new AgentManagerFactory();
	
	private static Watchdog watchdog = agentManagerFactory.createWatchdog(ConfigurationManager.getInterval());
	private static ConfigurationManager configurationManager = new ConfigurationManager(ErrorsManager.getInstance(), watchdog);	
	private static UserMessageHelper userMessageHelper = new UserMessageHelper("[VelraDex Test Listener]");
	
	public static void premain(String agentArgs, Instrumentation instrumentationInstance) 
    {	
		try
		{
			instrumentation = instrumentationInstance;

			ConfigurationData configuration = getConfigruation();
			
			ValidationResult validationResult = configurationManager.validateConfiguration(configuration);
			// Warnings are printed whether or not the configuration is valid.
			printToErrorStream(validationResult.getWarnings(), "Warning");
	
			String msg = "";
			if (!validationResult.isValid())
			{
				printToErrorStream(validationResult.getErrors(), "Error");
				msg =  "Invalid configuration. Please fix the above error(s).";
				// Disabling the configuration makes the enabled check below skip the transformer;
				// the AgentManager is still created and registered.
				configuration.setEnabled(false);
			}
			else if (!configuration.isEnabled())
			{
				msg = "VelraDex Test Listener is disabled.";
			}
			else
			{
				msg = "VelraDex Test Listener is running.";
			}
		
			String agentVersion = PreMain.getVersion();
			// For a valid, enabled configuration the line reads "VelraDex Test Listener is
			// running. Test Listener Version: " followed by the EnvironmentData version.
			msg += " Test Listener Version: " + agentVersion;
			userMessageHelper.println(msg);
			
			AgentManager agentMgr = AgentManager.getInstance(configuration, userMessageHelper);
			configurationManager.addListener(agentMgr);
			if(configuration.isEnabled())
			{
				startTestListener(configuration, agentMgr, instrumentationInstance);
			}
		}
		catch(Exception e)
		{
			ExceptionsHelper exceptionsHelper = new ExceptionsHelper();
			String msg = "Failed to start due to an error: " + exceptionsHelper.toString(e);
			userMessageHelper.printError(msg);
		}
	}
	
	private static void startTestListener(ConfigurationData configuration, AgentManager agentMgr, Instrumentation instrumentationInstance)
	{
		instrumentation = instrumentationInstance;

		WeavingTransformer transformer = new WeavingTransformer(configuration, LogFactory.INSTANCE, agentMgr.getCodeCoverageManager(), agentMgr.getErrorsManager());
		ILogger logger = LogFactory.INSTANCE.getLogger("PreMain");
		// When retransformation is supported, the transformer is registered as
		// retransform-capable, so classes that are already loaded can be passed through it later.
		if(instrumentation.isRetransformClassesSupported())
		{
		    boolean retransformReallySupported = false;
		    try
		    {
		    	instrumentation.addTransformer(transformer, true);
		    	retransformReallySupported = true;
		    }
		    catch(Exception e)
		    {
			   // If we are here, its because retransformation isn't REALLY supported (allowTransformation returns true).
			   logger.error("Class re-transformation is not supported. Some functionality may be disabled. Error: ", e);
			   // Fallback registration without retransform capability; the URL retransformation
			   // below is then skipped.
			   instrumentation.addTransformer(transformer);
		    }

		    if(retransformReallySupported)
		    {
				try
				{
					// Retransform the already loaded URL class so it goes through the transformer.
					Class<?> aClass = Class.forName("java.net.URL");
					if(aClass != null)
					{
						instrumentation.retransformClasses(aClass);
					}
					else
					{
						logger.error("java.net.URL not found and will not be instrumented");
					}
				}
				catch(Exception e)
				{
					// A lookup or retransformation failure is only logged; the transformer stays
					// registered.
					logger.error("java.net.URL not found and will not be instrumented. Error: ", e);
				}
			}
		}
		else
		{
			logger.warning("Class re-transformation is not supported. Some functionality may be disabled.");
			instrumentation.addTransformer(transformer);
		}
	}
	
	private static ConfigurationData getConfigruation()
	{
		// The events are set before init and getOrLoadConfiguration, so an override reported by
		// either call reaches the user.
		IConfigurationManagerEvents eventHandlers = createConfigurationManagerEvents();
		configurationManager.setEvents(eventHandlers);
		configurationManager.init();
		return configurationManager.getOrLoadConfiguration();
	}

	private static IConfigurationManagerEvents createConfigurationManagerEvents()
	{
		return new IConfigurationManagerEvents()
		{
			@Override
			public void onConfigurationOverride(List<String> modifiedProperties, List<String> propertisFailedToModify)
			{
				String msg = "Overriding local configuration with configuration from the server.";
				// Example: modified [a, b] with no failures gives "...from the server. Overridden
				// properties: [a, b]."; an empty list adds no clause.
				if (modifiedProperties.size() > 0)
				{
					msg += " Overridden properties: " + Arrays.toString(modifiedProperties.toArray()) + ".";
				}
				if (propertisFailedToModify.size() > 0)
				{
					msg += " Properties failed to override: " + Arrays.toString(propertisFailedToModify.toArray()) + ".";
				}
				
				userMessageHelper.println(msg);
			}
		};
	}

	@SuppressWarnings("unused")
    private static void showAllAlreadyLoadedClasses(Instrumentation instrumentationInstance) 
    {
	    Class [] allLoadedClasses = instrumentationInstance.getAllLoadedClasses();  
		for(int i = 0; i < allLoadedClasses.length; ++i)
		{
			System.out.println("Already loaded class: " + allLoadedClasses[i].getName());
		}
		
		System.out.println("=================================================");
    }
	
	/**
	 * Looks up an already loaded class by name, without loading or initializing it.
	 */
	public static Class getClass(String className) {
		if(className == null) return null;
		// Linear scan over all loaded classes; it requires premain to have set instrumentation.
		// When several loaders define the same name, the first one in the array is returned.
		Class<?>[] allLoadedClasses = instrumentation.getAllLoadedClasses();
		for(Class<?> clazz : allLoadedClasses) {
			if(className.equals(clazz.getName())) {
				return clazz;
			}
		}
		return null;
	}


	private static void printToErrorStream(List<String> messages, String severity)
	{
		for (String message : messages)
		{
			// Example: severity Warning and message m print "Warning. Invalid configuration: m".
			userMessageHelper.printError(severity + ". Invalid configuration: " + message);
		}
	}
	
	public static String getVersion()
	{	
		// A new EnvironmentData is created on each call.
		return new EnvironmentData().getAgentVersion();
	}
	
	private static ClassFileTransformer createBranchEnabledCoverageTransformer(boolean isBranchEanbled)
	{
		if(isBranchEanbled)
		{
			return null;
		}
		
		return	new ClassFileTransformer()
				{
					@Override
					public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
							ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException
					{
						return classfileBuffer;
					}
				};
	}
}
