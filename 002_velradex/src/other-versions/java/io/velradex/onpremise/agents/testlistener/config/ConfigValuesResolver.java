package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.AdditionalArgumentsData;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * Derives effective configuration values by fallback chains and fills gaps from build session
 * data.
 */
public class ConfigValuesResolver {
	private static Logger LOG = LogFactory.getLogger(ConfigValuesResolver.class);
	
	/**
	 * Precedence: labId, then buildSessionId, then appName, then the fixed "DefaultLabId". Empty
	 * strings count as missing at every step. For example, with no labId and buildSessionId "abc",
	 * the result is "abc".
	 */
	public static String resolveLabId(ConfigurationData configurationData) {
		//1. use LabId from config
		String labId = configurationData.getLabId();
		if (!StringUtils.isNullOrEmpty(labId)) {
			return labId;
		}
		//2. use build session id as labId
		labId = configurationData.getBuildSessionId();
		if (!StringUtils.isNullOrEmpty(labId)) {
			return labId;
		}
		//3. use app name as labId unless empty
		labId = configurationData.getAppName();
		if (!StringUtils.isNullOrEmpty(labId)) {
			return labId;
		}
		//4. default name
		return "DefaultLabId";
	}
	
	/**
	 * Precedence: testStage, then environmentName, then "Unit Tests"; empty strings are skipped.
	 */
	public static String resolveTestStage(ConfigurationData configurationData) {
		//1. use testStage from config
		String testStage = configurationData.getTestStage();
		if (!StringUtils.isNullOrEmpty(testStage)) {
			return testStage;
		}
		//2. use environmentName as testStage
		testStage = configurationData.getEnvironmentName();
		if (!StringUtils.isNullOrEmpty(testStage)) {
			return testStage;
		}	
		//3. default testStage
		return "Unit Tests";
	}

	/*
	* Fills missing configuration values from the build session data.
	* Values already present in the configuration are not overridden; excludes are merged.
	* */
	public static void useBuildSessionData(BuildSessionData buildSessionData, ConfigurationData configurationData){
		// With no build session data the configuration is left as is.
		if (buildSessionData == null){
			return;
		}

		configurationData.setAppName(replaceNullConfigValue(configurationData.getAppName(), buildSessionData.getAppName()));
		configurationData.setBuildName(replaceNullConfigValue(configurationData.getBuildName(), buildSessionData.getBuildName()));
		configurationData.setBranchName(replaceNullConfigValue(configurationData.getBranchName(), buildSessionData.getBranchName()));

		AdditionalArgumentsData additionalData = buildSessionData.getAdditionalParams();
		// getAdditionalParams is used without a null check, so session data must carry additional
		// params.
		configurationData.setIncludes(replaceNullConfigValue(configurationData.getIncludes(), additionalData.getPackagesIncluded()));
		// Unlike includes, excludes are merged, so configured and session exclusions both apply.
		configurationData.mergeExcludes(additionalData.getPackagesExcluded());

	}

	/**
	 * Config wins unless null or empty; then the session value is used, even if it is itself null.
	 */
	private static String replaceNullConfigValue(String configValue, String buildSessionDataValue){
		return StringUtils.isNullOrEmpty(configValue) ? buildSessionDataValue : configValue;
	}
}
