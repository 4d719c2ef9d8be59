/*
 * Models the event an agent reports when it starts: an AgentEvent fixed to the AGENT_STARTED code
 * that carries one AgentStartInfo payload. The payload nests agent instance details, machine
 * details, Java runtime details and ping data. Each of these is a Lombok @Data bean with generated
 * accessors, equals and hashCode. Lists and maps in the nested beans start empty rather than null,
 * except JavaEnvInfo.systemProps. Each class overrides toString to print its fields in a fixed
 * format.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
@EqualsAndHashCode(callSuper = true)
public class AgentStartedEvent extends AgentEvent {
	private AgentStartInfo data;

	/**
	 * Leaves data null; callers fill it later through the generated setter.
	 */
	public AgentStartedEvent() {
		this(null);
	}

	public AgentStartedEvent(AgentStartInfo data) {
		// The event code is fixed here, so every instance reports AGENT_STARTED whichever
		// constructor is used.
		super(AgentEventCode.AGENT_STARTED);
		this.data = data;
	}

	@Override
	public String toString() {
		// Wraps the base-class attributes and the payload's own toString in parentheses; a null
		// payload prints as 'null'.
		return String.format("(%s, data='%s')", toStringAttrs(), data);
	}

	@Data
	public static class AgentStartInfo {
		private AgentInstanceInfo agentInfo;
		private MachineInfo machineInfo;
		private JavaEnvInfo techSpecificInfo;
		/**
		 * Starts as a fresh PingData so the payload carries a ping-data object even when none is
		 * set.
		 */
		private PingDataEvents.PingData pingData = new PingDataEvents.PingData();

		@Override
		public String toString() {
			return String.format("AgentStartInfo [agentInfo=%s, machineInfo=%s, techSpecificInfo=%s, pingData=%s]", agentInfo, machineInfo, techSpecificInfo, pingData);
		}

		@Data
		public static class AgentInstanceInfo {
			private static final String TECHNOLOGY_JAVA = "Java";
			/**
			 * Defaults to "Java"; the setter can still replace it.
			 */
			private String technology = TECHNOLOGY_JAVA;
			private AgentType agentType;
			private String agentVersion;
			private String buildSessionId;
			private String uniqueModuleId;
			private String appName;
			private String labId;
			private Map<String, String> agentConfig = new HashMap<>();
			private List<String> tags = new ArrayList<>();

			private long processId;
			private String processArch;
			private int processSessionId;
			private List<String> argv = new ArrayList<>();
			private String cwd;
			private Map<String, String> envVars = new HashMap<>();
			private List<ToolInfo> tools = new ArrayList<>();
			private boolean sendsPing;

			public AgentInstanceInfo() {
				super();
			}

			/**
			 * Only type and version are set; every other field keeps its default: empty
			 * collections, null strings, zero numbers and false.
			 */
			public AgentInstanceInfo(AgentType agentType, String agentVersion) {
				super();
				this.agentType = agentType;
				this.agentVersion = agentVersion;
			}

			@Override
			public String toString() {
				return String.format("(technology=%s, agentType=%s, agentVersion=%s, buildSessionId=%s, uniqueModuleId=%s," +
								"appName=%s, labId=%s, agentConfig=%s, tags=%s, " +
								"processId=%s, processArch=%s, processSessionId=%s, argv=%s, cwd=%s, " +
								"envVars=%s, tools=%s, sendsPing=%s)",
						this.technology, this.agentType, this.agentVersion, this.buildSessionId, this.uniqueModuleId,
						this.appName, this.labId, this.agentConfig, this.tags,
						this.processId, this.processArch, this.processSessionId, this.argv, this.cwd,
						this.envVars, tools, sendsPing);
			}
		}

		@SuppressWarnings("WeakerAccess")
		@Data
		public static class ToolInfo {
			@JsonIgnore
			public static final String TOBE_SUPPORTED_VERSTION = "Version is not yet implemented";
			private String name;
			private String version;

			public ToolInfo() {
				super();
			}

			public ToolInfo(String name) {
				// Without a known version the placeholder text is stored, e.g. new
				// ToolInfo("maven") gives version "Version is not yet implemented".
				this(name, TOBE_SUPPORTED_VERSTION);
			}

			public ToolInfo(String name, String version) {
				super();
				this.name = name;
				this.version = version;
			}

			@Override
			public String toString() {
				return String.format("(name=%s, version=%s)", this.name, this.version);
			}
		}

		@Data
		public static class MachineInfo {
			private String machineName;
			private String arch;
			private String os;
			private String localDateTime;
			private long localDateTimeUnix_s;

			private List<String> ipAddress = new ArrayList<>();

			@Override
			public String toString() {
				return String.format("(machineName=%s, arch=%s, os=%s, localDateTime=%s, localDateTimeUnix_s=%s, ipAddress=%s)", this.machineName, this.arch, this.os,
						this.localDateTime, this.localDateTimeUnix_s, this.ipAddress);
			}
		}

		@Data
		public static class JavaEnvInfo {
			private String javaVendor;
			private String javaVersion;
			private String jvmName;
			/**
			 * Unlike the other collections, no default is assigned, so this stays null until set
			 * and prints as null.
			 */
			private Map<String, String> systemProps;

			@Override
			public String toString() {
				return String.format("(javaVendor=%s, javaVersion=%s, jvmName=%s, systemProps=%s)", this.javaVendor, this.javaVersion, this.jvmName, this.systemProps);
			}
		}
	}
}
