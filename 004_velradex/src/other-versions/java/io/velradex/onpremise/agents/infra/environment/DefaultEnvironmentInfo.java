/*
 * Extends the base identity getters with agent type, version and JVM and OS details, reading most
 * values from JvmEnvInfoCollector on each call. The sl.maskData system property is read once in
 * the constructor and decides whether IP addresses are reported. Unknown JSON properties are
 * ignored on deserialization.
 */
package io.velradex.onpremise.agents.infra.environment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultEnvironmentInfo extends BaseEnvironmentInfo {

	/**
	 * Fallback version used when the package's manifest gives no implementation version.
	 */
	private static final String DEVELOPMENT_VERSION = "4.0.0-SNAPSHOT";

	boolean maskSensitiveData;
	
	public DefaultEnvironmentInfo() {
		this.maskSensitiveData = SystemPropertiesHelper.getBoolProperty("sl.maskData", false);
	}
	
	public String getAgentType() {
		return "velradex agent";
	}

	/**
	 * Static, so it works without an instance; it reads the Implementation-Version of this class's
	 * package and falls back to the development version when that is null.
	 */
	public static String getAgentVersion() {
		String packageVersion = DefaultEnvironmentInfo.class.getPackage().getImplementationVersion();
		if (packageVersion == null) {
			packageVersion = DEVELOPMENT_VERSION;
		}
		return packageVersion;
	}
	
	public String getJvmName() {
		return JvmEnvInfoCollector.getJvmName();
	}

	public String getJavaVersion() {
		return JvmEnvInfoCollector.getJavaVersion();
	}
	
	public String getJavaVendor() {
		return JvmEnvInfoCollector.getJavaVendor();
	}
	public String getOs() {
		return JvmEnvInfoCollector.getOs();
	}

	public String getOsVersion() {
		return JvmEnvInfoCollector.getOsVersion();
	}
	public String getArch() {
		return JvmEnvInfoCollector.getArch();
	}

	public List<String> getIpAddresses() {
		// With masking on, an empty list is returned and the collector is never queried.
		return this.maskSensitiveData ? Collections.emptyList() : JvmEnvInfoCollector.getIpAddresses();
	}

	@Override
	public String toString() {
		// Prints only id, type and process id; the trailing ellipsis is literal text, not elided
		// data.
		return String.format("{agentId=%s, agentType=%s, processId=%s...}", getAgentId(), getAgentType(), getProcessId());
	}
}
