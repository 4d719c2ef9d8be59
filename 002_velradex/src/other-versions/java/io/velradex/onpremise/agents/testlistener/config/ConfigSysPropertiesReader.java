/*
 * Copies configuration from JVM system properties named with an "sl." prefix onto an existing
 * ConfigurationData, changing only the fields whose property is actually supplied. String values
 * are read through getProperty, which first passes the name through
 * CIProps.convertToCIPropertyIfRelevant. Boolean and Integer values come from
 * SystemPropertiesHelper, and a null result means the property was not supplied. The order is
 * fixed: top-level fields first, then the JUnit version preset, then the individual feature flags,
 * then the debug settings. Because of this order, an explicit per-listener flag can override what
 * sl.junitVersion chose.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.commons.cisupport.CIProps;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class ConfigSysPropertiesReader {
	
	/**
	 * A null from getIntObjectProperty, meaning no usable value, becomes 0. For example,
	 * -Dsl.apiAnalyticsIntervalSec=30 returns 30, and leaving it out returns 0.
	 */
	public static int getApiAnalyticsIntervalSecs() {
		Integer analyticsIntervalSecs = SystemPropertiesHelper.getIntObjectProperty("sl.apiAnalyticsIntervalSec");
		return analyticsIntervalSecs !=null ? analyticsIntervalSecs : 0;
	}

	/**
	 * Mutates the given configuration in place. A property that is missing, or a string property
	 * that is empty, leaves the existing value untouched, so defaults set earlier survive. The
	 * argument must be non-null because its setters and getters are called unconditionally.
	 */
	public static void tryLoadConfigurationFromSystemProperties(ConfigurationData configuration) {
		
		// Reading a Boolean object rather than a primitive lets an absent property be told apart
		// from an explicit false, so only a supplied value overwrites enabled.
		Boolean enabled = SystemPropertiesHelper.getBoolObjectProperty("sl.enabled");
		if(enabled!=null) {
			configuration.setEnabled(enabled);
		}
		
		// String fields all follow the same pattern: read through getProperty so the CI-specific
		// name can apply, then set only when StringUtils.isNotEmpty, so an empty -Dsl.customerId=
		// does not clear a configured value.
		String customerId = getProperty("sl.customerId");
		if (StringUtils.isNotEmpty(customerId)) {
			configuration.setCustomerId(customerId);
		}
		// The token comes from sl.token and sl.tokenFile together through
		// ArgumentFileReader.resolve. Whatever that yields replaces the configured token only when
		// non-empty.
		String token = ArgumentFileReader.resolve(getProperty("sl.token"),getProperty("sl.tokenFile"));
		if (StringUtils.isNotEmpty(token)) {
			configuration.setToken(token);
		}

		String server = getProperty("sl.server");
		if (StringUtils.isNotEmpty(server)) {
			configuration.setServer(server);
		}
		
		String proxy = getProperty("sl.proxy");
		if (StringUtils.isNotEmpty(proxy)) {
			configuration.setProxy(proxy);
		}

		String appName = getProperty("sl.appName");
		if (StringUtils.isNotEmpty(appName)) {
			configuration.setAppName(appName);
		}
		
		String moduleName = getProperty("sl.moduleName");
		if (StringUtils.isNotEmpty(moduleName)) {
			configuration.setModuleName(moduleName);
		}
		
		String uniqueModuleId = getProperty("sl.uniqueModuleId");
		if (StringUtils.isNotEmpty(uniqueModuleId)) {
			configuration.setUniqueModuleId(uniqueModuleId);
		}
		
		String environmentName = getProperty("sl.environmentName");
		if (StringUtils.isNotEmpty(environmentName)) {
			configuration.setEnvironmentName(environmentName);
		}

		String labId = getProperty("sl.labId");
		if (StringUtils.isNotEmpty(labId)) {
			configuration.setLabId(labId);
		}
		// The build session id is resolved the same way as the token, from a direct value and a
		// file property, and is applied only when the result is non-empty.
		String buildSessionId = ArgumentFileReader.resolve(getProperty("sl.buildSessionId"), getProperty("sl.buildSessionIdFile"));
		if (StringUtils.isNotEmpty(buildSessionId)) {
			configuration.setBuildSessionId(buildSessionId);
		}

		String testStage = getProperty("sl.testStage");
		if (StringUtils.isNotEmpty(testStage)) {
			configuration.setTestStage(testStage);
		}

		String testExecutionId = getProperty("sl.testExecutionId");
		if (StringUtils.isNotEmpty(testExecutionId)) {
			configuration.setTestExecutionId(testExecutionId);
		}

		String buildName = getProperty("sl.buildName");
		if (StringUtils.isNotEmpty(buildName)) {
			configuration.setBuildName(buildName);
		}
		
		String branchName = getProperty("sl.branchName");
		if (StringUtils.isNotEmpty(branchName)) {
			configuration.setBranchName(branchName);
		}
		
		String includes = getProperty("sl.includes");
		if (StringUtils.isNotEmpty(includes)) {
			configuration.setIncludes(includes);
		}
		
		String excludes = getProperty("sl.excludes");
		if (StringUtils.isNotEmpty(excludes)) {
			configuration.setExcludes(excludes);
		}
		
		String classLoadersExcluded = getProperty("sl.classLoadersExcluded");
		if (StringUtils.isNotEmpty(classLoadersExcluded)) {
			configuration.setClassLoadersExcluded(classLoadersExcluded);
		}
		
		String initialColor = getProperty("sl.initialColor");
		if (StringUtils.isNotEmpty(initialColor)) {
			configuration.setInitialColor(initialColor);
		}
		
		// A numeric property that is missing or yields null from getIntObjectProperty leaves the
		// configured interval as it was.
		Integer interval = SystemPropertiesHelper.getIntObjectProperty("sl.interval");
		if (interval!=null) {
			configuration.setInterval(interval);
		}
		
		Boolean useInitialColor = SystemPropertiesHelper.getBoolObjectProperty("sl.useInitialColor");
		if (useInitialColor!=null) {
			configuration.setUseInitialColor(useInitialColor);
		}
		
		String pathToMetaJson = getProperty("sl.pathToMetaJson");
		if (StringUtils.isNotEmpty(pathToMetaJson)) {
			configuration.setPathToMetaJson(pathToMetaJson);
		}
		
		String logsUrl = getProperty("sl.logsUrl");
		if (StringUtils.isNotEmpty(logsUrl)) {
			configuration.setLogsUrl(logsUrl);
		}
		
		String jarToExclude = getProperty("sl.jarToExclude");
		if (StringUtils.isNotEmpty(jarToExclude)) {
			configuration.setJarToExclude(jarToExclude);
		}
		
		// This runs before loadFeaturesDataFromProperties, so explicit
		// sl.featuresData.addJunit3Listener or addJunit4Listener properties win over this preset.
		// For example, sl.junitVersion=3 with sl.featuresData.addJunit4Listener=true ends with
		// JUnit3 true, JUnit4 true and JUnit5 false.
		Integer junitVersion = SystemPropertiesHelper.getIntObjectProperty("sl.junitVersion");
		if (junitVersion!= null) {
			enableListenerPerJunitVersion(junitVersion,configuration.getFeaturesData());
		}

		//FeaturesData
		configuration = loadFeaturesDataFromProperties(configuration);
		
		configuration = loadDebugSettingsFromProperies(configuration);
		
	}
	
	/**
	 * Returns null when the converted property name is not set, which is what System.getProperty
	 * does. Callers therefore pair it with an isNotEmpty check or with ArgumentFileReader.resolve.
	 */
	public static String getProperty(String slPropertyName) {
		return System.getProperty(CIProps.convertToCIPropertyIfRelevant(slPropertyName));
	}
	
	/**
	 * Fills the DebugSettings object held by the configuration; it assumes getDebugSettings
	 * returns a non-null instance.
	 */
	private static ConfigurationData loadDebugSettingsFromProperies(ConfigurationData configuration) {
		
		ConfigurationData.DebugSettings settings = configuration.getDebugSettings();
		
		// The property sl.debug.dumpInstrumentedClass drives setShowBytecodeAfterInstrumentation,
		// so the property name and the setter name differ here.
		Boolean dumpInstrumentedClass = SystemPropertiesHelper.getBoolObjectProperty("sl.debug.dumpInstrumentedClass");
		if(dumpInstrumentedClass!=null) {
			settings.setShowBytecodeAfterInstrumentation(dumpInstrumentedClass);
		}
		
		// Unlike every other field in this class, these two are assigned with no presence check,
		// so whatever getStrProperty returns for an unset property replaces the current value.
		settings.setExcludedClassMethods(SystemPropertiesHelper.getStrProperty("sl.debug.classMethodsExcluded"));
		settings.setIncludedClassesLoadingStackTrace(SystemPropertiesHelper.getStrProperty("sl.debug.classesLoadingStackTrace"));
		
		return configuration;
	}
	
	/**
	 * Each feature flag is applied only when its Boolean property yields a non-null value, so
	 * unset flags keep their prior values. This includes values set moments earlier by
	 * enableListenerPerJunitVersion.
	 */
	private static ConfigurationData loadFeaturesDataFromProperties(ConfigurationData configuration) {
		
		FeaturesData data = configuration.getFeaturesData();
		
		// Both sl.featuresData.addJunitListener and sl.featuresData.addJunit4Listener set the
		// JUnit4 flag. Because addJunit4Listener is read later, it decides the result when both
		// are given: addJunitListener=false with addJunit4Listener=true ends true.
		Boolean dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addJunitListener");
		if(dataValue!=null) {
			data.setAddJunit4Listener(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addJunit3Listener");
		if(dataValue!=null) {
			data.setAddJunit3Listener(dataValue);
		}
		
		// This second write to the JUnit4 flag overrides the addJunitListener value read above
		// whenever this property is present.
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addJunit4Listener");
		if(dataValue!=null) {
			data.setAddJunit4Listener(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addTestNGListener");
		if(dataValue!=null) {
			data.setAddTestNGListener(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addJMeterListener");
		if(dataValue!=null) {
			data.setAddJMeterListener(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJavaUrl");
		if(dataValue!=null) {
			data.setEnableJavaUrl(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.sendFootprints");
		if(dataValue!=null) {
			data.setSendFootprints(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.sendPartialFootprints");
		if(dataValue!=null) {
			data.setSendPartialFootprints(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.sendTestEvents");
		if(dataValue!=null) {
			data.setSendTestEvents(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableRabbitMQ");
		if(dataValue!=null) {
			data.setEnableRabbitMQ(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestEndSupport");
		if(dataValue!=null) {
			data.setEnableTestEndSupport(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestParticipantNotifier");
		if(dataValue!=null) {
			data.setEnableTestParticipantNotifier(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheMinimalHttpClient");
		if(dataValue!=null) {
			data.setEnableApacheMinimalHttpClient(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheInternalHttpClient");
		if(dataValue!=null) {
			data.setEnableApacheInternalHttpClient(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheAbstractHttpClient");
		if(dataValue!=null) {
			data.setEnableApacheAbstractHttpClient(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableSpring");
		if(dataValue!=null) {
			data.setEnableSpring(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableNetty");
		if(dataValue!=null) {
			data.setEnableNetty(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJetty");
		if(dataValue!=null) {
			data.setEnableJetty(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJersey");
		if(dataValue!=null) {
			data.setEnableJersey(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableAmazonSQS");
		if(dataValue!=null) {
			data.setEnableAmazonSQS(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.dumpEvents");
		if(dataValue!=null) {
			data.setDumpEvents(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.dumpFootprints");
		if(dataValue!=null) {
			data.setDumpFootprints(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.compressRequests");
		if(dataValue!=null) {
			data.setCompressRequests(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addDefaultExceptionHandler");
		if(dataValue!=null) {
			data.setAddDefaultExceptionHandler(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableHttpColoring");
		if(dataValue!=null) {
			data.setEnableHttpColoring(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableQueuesColoring");
		if(dataValue!=null) {
			data.setEnableQueuesColoring(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.ignoreClassFormatExceptions");
		if(dataValue!=null) {
			data.setIgnoreClassFormatExceptions(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.shutdownOnSurefireExit");
		if(dataValue!=null) {
			data.setShutdownOnSurefireExit(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.logClassSource");
		if(dataValue!=null) {
			data.setLogClassSource(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableBranchCoverage");
		if(dataValue!=null) {
			data.setEnableBranchCoverage(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableLineCoverage");
		if(dataValue!=null) {
			data.setEnableLineCoverage(dataValue);
		}
		
		// The branch, line and code coverage flags are each set independently here; no rule
		// between them is enforced in this method.
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableCodeCoverage");
		if(dataValue!=null) {
			data.setEnableCodeCoverage(dataValue);
		}
		
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableProcessColoring");
		if(dataValue!=null) {
			data.setEnableProcessColoring(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestFrameworksIntegration");
		if(dataValue!=null) {
			data.setEnableTestFrameworksIntegration(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableSeleniumColoring");
		if(dataValue!=null) {
			data.setEnableSeleniumColoring(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enablePerThreadCoverage");
		if(dataValue!=null) {
			data.setEnablePerThreadCoverage(dataValue);
		}
		
		dataValue = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.ignoreAutoGeneratedMethods");
		if(dataValue!=null) {
			data.setIgnoreAutoGeneratedMethods(dataValue);
		}
		
		
		// Like the debug loader, it returns the same configuration instance it received.
		return configuration;
	}
	
	/**
	 * Sets all three JUnit listener flags together, so exactly one of them ends up true for any
	 * version. The caller checks for null before calling, which matters because switching on a
	 * null Integer would throw on unboxing.
	 */
	private static void enableListenerPerJunitVersion(Integer junitVersion, FeaturesData featuresData) {
		switch (junitVersion) {
        	case 3: featuresData.setAddJunit3Listener(true);
            		featuresData.setAddJunit4Listener(false);
            		featuresData.setAddJunit5Listener(false);
            		break;
         	case 4: featuresData.setAddJunit3Listener(false);
         			featuresData.setAddJunit4Listener(true);
         			featuresData.setAddJunit5Listener(false);
         			break;
         	case 5: featuresData.setAddJunit3Listener(false);
         			featuresData.setAddJunit4Listener(false);
         			featuresData.setAddJunit5Listener(true);
         			break;
         	// Any version other than 3, 4 or 5, such as 2 or 6, falls back to the JUnit4 listener
         	// alone, the same as case 4.
         	default: featuresData.setAddJunit3Listener(false);
			 		 featuresData.setAddJunit4Listener(true);
			 		 featuresData.setAddJunit5Listener(false);
     	}
		
	}
	
	
}
