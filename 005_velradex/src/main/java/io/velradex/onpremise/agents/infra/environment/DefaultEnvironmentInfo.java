/*
 * Reports facts about the running agent: a fixed agent type, a version read from the package
 * manifest with a fallback constant, and JVM, OS, architecture and IP details, each passed through
 * unchanged from JvmEnvInfoCollector. Jackson skips unknown properties when it reads this type.
 */
package io.velradex.onpremise.agents.infra.environment;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.util.List;

/**
 * Provides information about the environment
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultEnvironmentInfo extends BaseEnvironmentInfo
{
	private static final String DEVELOPMENT_VERSION="4.0.0-SNAPSHOT";

    /**
     * Type of the agent.  Has the agent type.
     */
    public String getAgentType() {
    	return "velradex agent";
    }

    /**
     * Package.getImplementationVersion returns null when the manifest declares no implementation
     * version, for example when running from unpacked classes, so the snapshot constant is
     * returned instead.
     */
    public static String getAgentVersion(){
    	String packageVersion = DefaultEnvironmentInfo.class.getPackage().getImplementationVersion();
    	if(packageVersion==null){
    		packageVersion = DEVELOPMENT_VERSION;
    	}
    	
    	return packageVersion;
    }


    public String getJvmName() {
    	return JvmEnvInfoCollector.getJvmName();
    }


    public String getJavaVersion(){
    	return JvmEnvInfoCollector.getJavaVersion();
    }


    public String getJavaVendor(){
    	return JvmEnvInfoCollector.getJavaVendor();
    }


    public String getOs(){
    	return JvmEnvInfoCollector.getOs();
    }

    public String getOsVersion(){
    	return JvmEnvInfoCollector.getOsVersion();
    }


    public String getArch(){
    	return JvmEnvInfoCollector.getArch();
    }


	public List<String> getIpAddresses() {
		return JvmEnvInfoCollector.getIpAddresses();
	}


	@Override
	public String toString() {
		// Only the agent id, the type and the process id are printed; the trailing ellipsis is
		// fixed text.
		return String.format(
				"{agentId=%s, agentType=%s, processId=%s...}" , 
				this.getAgentId(), getAgentType(), this.getProcessId());
	}
	
}
