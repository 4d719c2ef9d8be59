/*
 * Describes the running agent and its host for reporting. Most getters compute their value on each
 * call from JVM system properties, the local host name, the process id and network addresses. A
 * few fields are plain settable state: labId, testStage, the deprecated environmentName and
 * lastError. The agent id is a random UUID in a static field; the first instance constructed
 * creates it, and every later instance shares it.
 */
package io.velradex.onpremise.agents.java.agent.core.entities;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.environment.JvmProcessIdInfo;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnvironmentData {
	private String environmentName;
	private String labId;
	private String testStage;
	private String lastError;
	private static String agentId;

	public EnvironmentData() {
		if(agentId == null){
			agentId = UUID.randomUUID().toString();
        }

	}

	/**
	 * Looks up the host name on every call. On UnknownHostException it records the error with
	 * ErrorsManager and returns a placeholder string instead of throwing.
	 */
	public String getMachineName() {
		String machineName;
		try {
			machineName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			ErrorsManager.getInstance().setLastErrorAsString(e);
			machineName = "<failed to get hostname>";
		}
		return machineName;
	}

	public String getAgentId() {
		return agentId;
    }

	public String getJvmName() {
		return System.getProperty("java.vm.name");
	}

	public String getJavaVersion() {
		return System.getProperty("java.version");
	}

	public String getJavaVendor() {
		return System.getProperty("java.vendor");
	}

	public String getOs() {
		return System.getProperty("os.name");
	}

	public String getOsVersion() {
		return System.getProperty("os.version");
	}

	public String getArch() {
		return System.getProperty("os.arch");
	}

	public long getProcessId() {
		return JvmProcessIdInfo.get();
	}

	public String getAgentType() {
		return "Java";
	}

	/**
	 * Reads the implementation version from the package, as given in the jar manifest. If that is
	 * null or empty, it falls back to the sl.agent.version system property, and it returns null if
	 * neither is set.
	 */
	public String getAgentVersion() {
		String version = EnvironmentData.class.getPackage().getImplementationVersion();
		if(StringUtils.isNullOrEmpty(version)) {
			version = System.getProperty("sl.agent.version");
		}
		return version;
	}
	
	public List<String> getIpAddress() {
	    return JvmEnvInfoCollector.getIpAddresses();
	}

	
	@Deprecated
	public String getEnvironmentName(){
		return this.environmentName;
	}

	@Deprecated
	public void setEnvironmentName(String environmentName){
		this.environmentName = environmentName;
	}

	public String getLastError() {
		return lastError;
	}

	public void setLastError(String lastError) {
		this.lastError = lastError;
	}

    public String getTestStage() {
		return testStage;
    }

	public void setTestStage(String testStage) {
		this.testStage = testStage;
	}

	public String getLabId() {
		return labId;
	}

	public void setLabId(String labId) {
		this.labId = labId;
	}

}
