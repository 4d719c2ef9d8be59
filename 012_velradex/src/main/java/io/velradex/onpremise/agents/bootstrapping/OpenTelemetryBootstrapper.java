/*
 * Loads the embedded OpenTelemetry Java agent into the running JVM, steered by a configuration
 * fetched from a remote configuration service. addOpenTelemetryAgent first fetches that
 * configuration, which also copies it into system properties. It returns early if the
 * configuration is missing or disabled, or if the agent class is already loaded. When embedded
 * loading is switched off, it only registers the extensions jar. Otherwise it registers the
 * extensions jar, sets the traces and metrics exporters to "none" unless the user configured them,
 * appends the agent jar to the class loader and initializes the agent. setConsoleLog must be
 * called first, because addOpenTelemetryAgent logs through the static logger on each of its paths.
 */
package io.velradex.onpremise.agents.bootstrapping;

import io.opentelemetry.javaagent.bootstrap.AgentInitializer;
import io.opentelemetry.javaagent.bootstrap.InstrumentationHolder;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.onpremise.agents.commons.EmbeddedJarUtils;
import io.velradex.onpremise.agents.commons.configuration.RemoteConfigurationHandler;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.otel.IOtelConfiguration;
import io.velradex.onpremise.agents.otel.IOtelRemoteConfiguration;
import io.velradex.onpremise.agents.otel.OtelConfigurationUtils;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.util.Properties;
import java.util.jar.JarFile;

public class OpenTelemetryBootstrapper {

	public static final String OPEN_TELEMETRY_AGENT_CLASS_FQN = "io.opentelemetry.javaagent.OpenTelemetryAgent";
    /**
     * Null until setConsoleLog runs, so any logging call before that throws a
     * NullPointerException.
     */
    private static ConsoleLogger CONSOLE_LOG;
    
	private static final String OPENTELEMETRY_JAVA_AGENT_JAR_NAME = "opentelemetry-javaagent-1.15.0";
	/**
	 * Only a prefix: setOtelJavaAgentExtensionsProperty appends this package's implementation
	 * version to form the full embedded jar name.
	 */
	public static final String JAVA_AGENT_OTEL_EXTENSIONS_JAR_NAME = "java-agent-otel-extensions-";
	/**
	 * Written as a side effect of each fetch and read back by the public no-argument getter; it
	 * stays null until a fetch succeeds.
	 */
	private static IOtelRemoteConfiguration otelRemoteConfiguration;

    static void setConsoleLog(ConsoleLogger consoleLog) {
    	CONSOLE_LOG = consoleLog;
    }
    
	public static void addOpenTelemetryAgent(Instrumentation instrumentationInstance, UpgradeConfiguration upgradeConfiguration, boolean fromPremain) throws Exception {
		// get remote configuration for the open telemetry agent
		IOtelConfiguration newOtelRemoteConfiguration = getOtelRemoteConfiguration(upgradeConfiguration);
		// Null means the fetch threw and the error was already logged, so the agent is not loaded.
		if (newOtelRemoteConfiguration == null) {
			CONSOLE_LOG.warn("newOtelRemoteConfiguration is null");
			return;
		}
		if (!newOtelRemoteConfiguration.getEnabled()) { 
			CONSOLE_LOG.info("opentelemetry loading disabled");
			return;
		} 
		
		// remote configuration says 'loadEmbeddedAgent' is false,
		// so we only set the otel.javaagent.extensions property, so that the java-agent-otel-extensions jar
		// is registered as an extension
		if (newOtelRemoteConfiguration.getLoadEmbeddedAgent() != null && !newOtelRemoteConfiguration.getLoadEmbeddedAgent()) {
			// Reached only when the flag is explicitly false; a null flag falls through, and the
			// embedded agent is then loaded.
			CONSOLE_LOG.info("opentelemetry embedded agent loading disabled");
			setOtelJavaAgentExtensionsProperty();
			return;
		}

		// is open telemetry agent already loaded?
		if (isClassLoaded(instrumentationInstance, OPEN_TELEMETRY_AGENT_CLASS_FQN)) {
			CONSOLE_LOG.info("opentelemetry agent already loaded");
			return;
		}

		// we are now going to load the open telemetry agent jar and extensions jar
		// therefore, we need to ensure that otel default exporters are 'disabled'
		CONSOLE_LOG.info("load opentelemetry agent jar");
		// Both settings are system properties, so they are set before initialize below in order to
		// be in place when the agent starts.
		setOtelJavaAgentExtensionsProperty();
		disableOtelDefaultExporters(); 
		

		// load embedded opentelemetry javaagent jar
		JarFile openTelemetryJar = EmbeddedJarUtils.loadEmbeddedJar(OPENTELEMETRY_JAVA_AGENT_JAR_NAME, null);
		// The same embedded jar is obtained in two forms: the JarFile is appended to the class
		// loader, and the File is passed to the initializer.
		File openTelemetryJarFile = EmbeddedJarUtils.loadEmbeddedJarFile(OPENTELEMETRY_JAVA_AGENT_JAR_NAME, null);

		// add embedded jar to instrumentation
		PreMain.appendJarToClassLoader(openTelemetryJar, instrumentationInstance);

		try {

			// The instrumentation is stored in the holder before initialize, so that agent code
			// run during initialization can find it.
			InstrumentationHolder.setInstrumentation(instrumentationInstance);
			AgentInitializer.initialize(instrumentationInstance, openTelemetryJarFile, fromPremain);
		} catch (Exception | Error e) {
			// Errors as well as exceptions are caught and only logged, so a failing agent does not
			// stop the caller's own startup.
			CONSOLE_LOG.error("Error during load open telemetry agent", e);
		}
	}

	/**
	 * A non-empty environment variable or system property wins; for example,
	 * OTEL_TRACES_EXPORTER=otlp leaves otel.traces.exporter untouched, while an empty value counts
	 * as unset.
	 */
	private static void disableOtelDefaultExporters(String envVarName, String sysPropName, String value) {
		
		String envVarValue = System.getenv(envVarName);
		String sysPropValue = System.getProperty(sysPropName);
		if (!StringUtils.isNullOrEmpty(envVarValue) || !StringUtils.isNullOrEmpty(sysPropValue)) {
			return;
		}
		System.setProperty(sysPropName, value);
	}
	
	private static void disableOtelDefaultExporters() {
		disableOtelDefaultExporters("OTEL_TRACES_EXPORTER", "otel.traces.exporter", "none");
		disableOtelDefaultExporters("OTEL_METRICS_EXPORTER", "otel.metrics.exporter", "none");
	}
	
	/**
	 * Gets the otel remote configuration from 'upgradeConfiguration' remote configuration service and updates the 'system properties'
	 * @param upgradeConfiguration Holds settings (server, token etc..) of the remote configuration service
	 * @return the 'IOtelRemoteConfiguration' instance that was received from 'upgradeConfiguration' remote configuration service
	 */
	private static IOtelRemoteConfiguration getOtelRemoteConfiguration(UpgradeConfiguration upgradeConfiguration) {
		try {
			// The handler is seeded with a configuration built from the upgrade settings, and
			// after execute the configuration it returns is stored in the static field.
			IOtelRemoteConfiguration defaultOtelRemoteConfiguration = new IOtelRemoteConfiguration(upgradeConfiguration.getAppName(), 
					upgradeConfiguration.getBranchName(), 
					upgradeConfiguration.getProxy(), 
					upgradeConfiguration.getServer(), 
					upgradeConfiguration.getToken());
			
			RemoteConfigurationHandler<IOtelRemoteConfiguration> remoteConfigurationHandler = new RemoteConfigurationHandler<>(defaultOtelRemoteConfiguration);
			remoteConfigurationHandler.execute();
			otelRemoteConfiguration = remoteConfigurationHandler.getConfigurationData();
			
			Properties otelConfigurationProperties = OtelConfigurationUtils.otelConfigurationToProperties(otelRemoteConfiguration);
			// putAll overwrites any existing system property with the same key, so remote values
			// take precedence over command-line ones.
			System.getProperties().putAll(otelConfigurationProperties);
			
			return otelRemoteConfiguration;
		} catch (Error | Exception e) {
			CONSOLE_LOG.error("Can not get otel remote configuration", e);
			return null;
		}
	}

	/**
	 * Returns the cached value without fetching; it is null before addOpenTelemetryAgent has run
	 * or if the fetch failed.
	 */
	public static IOtelRemoteConfiguration getOtelRemoteConfiguration() {
		return otelRemoteConfiguration;
	}

	private static void setOtelJavaAgentExtensionsProperty() {
		String implementationVersion = PreMain.class.getPackage().getImplementationVersion();
		File opentelemetryExtensionsJar;
		try {
			opentelemetryExtensionsJar = EmbeddedJarUtils.loadEmbeddedJarFile(JAVA_AGENT_OTEL_EXTENSIONS_JAR_NAME + implementationVersion, null);
		} catch (Exception e) {
			// the embedded 'java agent extensions' jar may not be available
			CONSOLE_LOG.warn("could not define java-agent-otel-extensions jar");
			return;
		}
		// Passing System.getProperties() makes the change global rather than applying it to a
		// copy.
		String otelExtensionProperty = getOtelExtensionProperty(opentelemetryExtensionsJar, System.getProperties());
		
		CONSOLE_LOG.info("otel.javaagent.extensions" + "=" + otelExtensionProperty);
	}
	
	@NotNull
	static String getOtelExtensionProperty(File opentelemetryExtensionsJar, Properties properties) {
		// The property is a comma-separated list: an existing "/a.jar" becomes
		// "/a.jar,/abs/ext.jar". Duplicates are not removed, so each call appends the path again.
		String currentOtelJavaagentExtensionsProperty = properties.getProperty("otel.javaagent.extensions");
		String newOtelJavaagentExtensionProperty;
		if (currentOtelJavaagentExtensionsProperty == null || currentOtelJavaagentExtensionsProperty.isEmpty()) {
			newOtelJavaagentExtensionProperty = opentelemetryExtensionsJar.getAbsolutePath();
			properties.setProperty("otel.javaagent.extensions", newOtelJavaagentExtensionProperty);
		} else {
			newOtelJavaagentExtensionProperty = currentOtelJavaagentExtensionsProperty + "," + opentelemetryExtensionsJar.getAbsolutePath();
			properties.setProperty("otel.javaagent.extensions", newOtelJavaagentExtensionProperty);
		}
		return newOtelJavaagentExtensionProperty;
	}
	
	/**
	 * This is a linear scan by exact name over every class the JVM has loaded, from any class
	 * loader.
	 */
	private static boolean isClassLoaded(Instrumentation instrumentation, String name) {
		Class<?>[] allLoadedClasses = instrumentation.getAllLoadedClasses();

		for (Class<?> loadedClass : allLoadedClasses) {
			if (loadedClass.getName().equals(name)) {
				return true;
			}
		}

		return false;
	}
}
