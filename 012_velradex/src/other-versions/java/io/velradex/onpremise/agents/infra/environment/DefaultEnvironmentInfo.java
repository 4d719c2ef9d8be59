/*
 * Describes the running agent and its host JVM. Most values are delegated to JvmEnvInfoCollector;
 * the class adds a fixed agent type and a version read from the jar manifest. Setting the system
 * property sl.maskData to true hides the host's IP addresses.
 */
package io.velradex.onpremise.agents.infra.environment;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultEnvironmentInfo extends BaseEnvironmentInfo {

    private static final String DEVELOPMENT_VERSION = "4.0.0-SNAPSHOT";
    
    private static final String AGENT_TYPE = "velradex agent";

    /**
     * Read once per instance when it is created, and false when the property is absent.
     */
    boolean maskSensitiveData = SystemPropertiesHelper.getBoolProperty("sl.maskData", false);
    
    public String getAgentType() {
        return AGENT_TYPE;
    }

    public static String getAgentVersion() {
        // Implementation-Version comes from the manifest of the jar holding this class; without
        // one, as when run from plain class folders, the development version is returned.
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
        return maskSensitiveData ? Collections.emptyList() : JvmEnvInfoCollector.getIpAddresses();
    }

    @Override
    public String toString() {
        return String.format("{agentId=%s, agentType=%s, processId=%s...}",
                this.getAgentId(), this.getAgentType(), this.getProcessId());
    }
}
