/*
 * Describes the machine and JVM an agent runs on as a Jackson-serializable bean whose fields are
 * filled from JvmEnvInfoCollector when each instance is constructed. Lombok @Data adds setters and
 * equality, while the explicit toString gives a one-line summary for logs.
 */
package io.velradex.plugins.engine.lifecycle.events;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

@Data
public class AgentEnvironment {
    public static final String SL_PLUGIN_TEST_STAGE = "velradexPlugin";

    @JsonProperty("vmName")
    @Getter(AccessLevel.PUBLIC)
    private String vmName = JvmEnvInfoCollector.getJvmName();

    @JsonProperty("javaVersion")
    @Getter(AccessLevel.PUBLIC)
    private String javaVersion = JvmEnvInfoCollector.getJavaVersion();

    @JsonProperty("javaVendor")
    @Getter(AccessLevel.PUBLIC)
    private String javaVendor = JvmEnvInfoCollector.getJavaVendor();

    @JsonProperty("osName")
    @Getter(AccessLevel.PUBLIC)
    private String osName = JvmEnvInfoCollector.getOs();

    @JsonProperty("osVersion")
    @Getter(AccessLevel.PUBLIC)
    private String osVersion = JvmEnvInfoCollector.getOsVersion();

    @JsonProperty("osArch")
    @Getter(AccessLevel.PUBLIC)
    private String osArch = JvmEnvInfoCollector.getArch();

    /**
     * Holds all addresses the collector returns, so it is serialized as a JSON array under
     * ipAddress rather than as one string.
     */
    @JsonProperty("ipAddress")
    @Getter(AccessLevel.PUBLIC)
    private List<String> ipAddress = JvmEnvInfoCollector.getIpAddresses();

    @JsonProperty("testStage")
    @Getter(AccessLevel.PUBLIC)
    private String testStage = SL_PLUGIN_TEST_STAGE;

    @Override
    public String toString() {
        // The field order here differs from the declaration order, with ipAddress second; change
        // the format and the argument list together so each placeholder still matches its value.
        return String.format("(vmName=%s, ipAddress=%s, javaVersion=%s, javaVendor=%s, osName=%s, osVersion=%s, osArch=%s, testStage=%s)",
                vmName, ipAddress, javaVersion, javaVendor, osName, osVersion, osArch, testStage);
    }
}
