/*
 * Describes the running agent and its host for JSON serialization: a fixed agent type, the agent
 * version read from the package, and JVM, Java, OS, architecture and IP details, each fetched from
 * JvmEnvInfoCollector on every getter call rather than stored. Unknown JSON properties are ignored
 * when deserializing. Agent id and process id are inherited from BaseEnvironmentInfo.
 */
package io.velradex.onpremise.agents.commons.environment;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultEnvironmentInfo extends BaseEnvironmentInfo {

    private static final String DEVELOPMENT_VERSION = "1.0.0-SNAPSHOT";

    public String getAgentType() {
        return "velradex agent";
    }

    /**
     * getImplementationVersion returns null when the package carries no version attribute, for
     * example classes not loaded from a jar manifest, and the development version string is
     * returned then.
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
        return JvmEnvInfoCollector.getIpAddresses();
    }

    /**
     * An abbreviated form with only id, type and process id; the trailing dots are literal text.
     */
    @Override
    public String toString() {
        return String.format("{agentId=%s, agentType=%s, processId=%s...}",
                getAgentId(), getAgentType(), getProcessId());
    }

}
