/*
 * Supplies agent and host environment details on top of BaseEnvironmentInfo. The agent type is
 * fixed and the version comes from the package manifest. The JVM, operating system, architecture
 * and IP address getters each delegate to JvmEnvInfoCollector. Unknown properties are ignored when
 * the class is read back from JSON.
 */
package io.velradex.onpremise.agents.commons.environment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;
import io.velradex.onpremise.agents.infra.environment.BaseEnvironmentInfo;

import java.util.List;

/**
 * The default implementation for environment information
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultEnvironmentInfo extends BaseEnvironmentInfo {
    private static final String DEVELOPMENT_VERSION = "3.0.0-SNAPSHOT";

    public String getAgentType() {
        return "velradex agent";
    }

    /**
     * Returns the implementation version of this package, or the development version when it is not set.
     */
    public static String getAgentVersion() {

        // Taken from the Implementation-Version manifest entry for this package; it is null when
        // the class is loaded without that entry, for example from plain compiled classes.
        String velradexVersion = DefaultEnvironmentInfo.class.getPackage().getImplementationVersion();
        if (velradexVersion == null) {
            velradexVersion = DEVELOPMENT_VERSION;
        }

        return velradexVersion;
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
        return JvmEnvInfoCollector.getIpAddresses();
    }

    @Override
    public String toString() {
        // Only the agent id, agent type and process id are printed; the literal dots stand for the
        // other fields, which are left out.
        return String.format("{agentId=%s, agentType=%s, processId=%s...}", getAgentId(), getAgentType(), getProcessId());
    }
}
