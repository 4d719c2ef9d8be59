/*
 * Holds the description of an agent at startup: its instance and configuration, the host machine,
 * the Java runtime, the CI job and ping data, each in its own nested type. Lombok's @Data
 * generates the accessors, equals and hashCode for each type. The hand-written toString methods
 * print only chosen fields, so logs leave out values such as argv, envVars, ipAddress and
 * systemProps. Most collections start empty, so callers can add to them without null checks.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class AgentStartInfo {
	private AgentInstanceInfo agentInfo;
	private MachineInfo		machineInfo;
	private JavaEnvInfo		techSpecificInfo;
	private CiInfo			ciInfo;
	private PingDataEvents.PingData		pingData;


	/**
	 * Creates pingData so a fresh instance never has a null ping payload; the other four parts
	 * stay null until their setters are called.
	 */
	public AgentStartInfo() {
		pingData = new PingDataEvents.PingData();
	}

	@Override
	public String toString() {
		return String.format("AgentStartInfo [agentInfo=%s, machineInfo=%s, techSpecificInfo=%s, ciInfo=%s, pingData=%s]",
				agentInfo, machineInfo, techSpecificInfo, ciInfo, pingData);
	}

	
	// Virtual agent reported by a multi component agent
	@Data
	@NoArgsConstructor
	public static class VirtualAgentInfo {
		private String agentId;
		private String buildSessionId;

		/**
		 * The parameters run buildSessionId first and then agentId, the reverse of the field
		 * order, so swapped arguments at a call site compile and silently mix up the two IDs.
		 */
		public VirtualAgentInfo(String buildSessionId, String agentId) {
			this.buildSessionId = buildSessionId;
			this.agentId = agentId;
		}

		@Override
		public String toString() {
			return "(agentId='" + agentId + '\'' +
					", buildSessionId='" + buildSessionId + '\'' +
					')';
		}
	}

	@AllArgsConstructor
	@Data
	@NoArgsConstructor
	public static class TagInfo {
		private String name;
		
		@Override
		public String toString() {
			return String.format("(name=%s)", name);
		}
	}
	
	@Data
	@NoArgsConstructor
	public static class CiInfo {
		private String jobName;
		private String jobId;
		private String jobUrl;

		/**
		 * Returns true when any of the three job fields is null or empty. For example, jobName
		 * "build", jobId "" and a set jobUrl give true; only three non-empty values give false.
		 */
		public boolean isPartialData() {
			return isNotDefined(jobName) || isNotDefined(jobId) || isNotDefined(jobUrl);
		}

		private boolean isNotDefined(String value) {
			return StringUtils.isNullOrEmpty(value);
		}
		
		@Override
		public String toString() {
			return String.format("(jobName=%s, jobId=%s, jobUrl=%s)", jobName, jobId, jobUrl);
		}
	}
	
	@AllArgsConstructor
	@Data
	@NoArgsConstructor
	public static class ToolInfo {
		@JsonIgnore 
		public final static String TOBE_SUPPORTED_VERSTION = "Version is not yet implemented";
		
		private String name;
		private String version;
		
		/**
		 * Fills version with the placeholder text, so objects built here report that text rather
		 * than null.
		 */
		public ToolInfo(String name) {
			this(name, TOBE_SUPPORTED_VERSTION);
		}
		
		@Override
		public String toString() {
			return String.format("(name=%s, version=%s)", name, version);
		}
	}

	
	@Data
	@NoArgsConstructor
	public static class AgentInstanceInfo {
		// constants set to agent level
		private static final String TECHNOLOGY_JAVA = "Java";

		/**
		 * The initializer runs before either constructor body, so every instance starts with
		 * "Java" unless setTechnology changes it.
		 */
		private String 			technology = TECHNOLOGY_JAVA;
		private AgentType		agentType;
		private String 			agentVersion;
		private String			buildSessionId;
		private String			uniqueModuleId;
		private String			appName;
		
		// Fields for supporting lab based agents
		private String                  labId;
		private boolean                 multiComponentAgent; // false if agent is single component only
		private List<VirtualAgentInfo>	virtualAgents = new ArrayList<>(); // Relevant for a multi component agent

		private Map<String, String> 	agentConfig = new HashMap<>();
		private List<TagInfo> 			tags = new ArrayList<>();

		private long			processId;
		private String	    	processArch;
		private int				processSessionId;
		private List<String>	argv 		= new ArrayList<>();
		private String			cwd;
		private Map<String, String>		envVars 	= new HashMap<>();
		private List<ToolInfo>			tools 		= new ArrayList<>();
		private boolean			sendsPing;

		/**
		 * Sets only the type and version; the other fields keep their initializer defaults (empty
		 * collections, null strings, zero ids, false flags).
		 */
		public AgentInstanceInfo(AgentType agentType, String agentVersion) {
			this.agentType = agentType;
			this.agentVersion = agentVersion;
		}
		
		/**
		 * Appends without any duplicate check, so adding the same tag twice stores it twice.
		 */
		public void addTag(TagInfo tag) {
			tags.add(tag);
		}

		@Override
		public String toString() {
			return String
					.format("(technology=%s, agentType=%s, agentVersion=%s, buildSessionId=%s, uniqueModuleId=%s,"
							+ "appName=%s, labId=%s, agentConfig=%s, tags=%s, processId=%s, processArch=%s, processSessionId=%s, cwd=%s, tools=%s, sendsPing=%s)", 
							technology, agentType, agentVersion, buildSessionId, uniqueModuleId, appName, labId, agentConfig, tags, processId, processArch, processSessionId, cwd, 
							tools, sendsPing );
		}
		
	}
	
	@Data
	@NoArgsConstructor
	public static class MachineInfo {
		private String machineName;
		private String arch;
		private String os;
		private String localDateTime;
		private long	localDateTimeUnix_s;
		private List<String> ipAddress = new ArrayList<String>();
		
		@Override
		public String toString() {
			return String.format("(arch=%s, os=%s, localDateTime=%s, localDateTimeUnix_s=%s)", arch, os, localDateTime, localDateTimeUnix_s);
		}
		
	}
	
	@Data
	@NoArgsConstructor
	public static class JavaEnvInfo {
		private String javaVendor;
		private String javaVersion;
		private String jvmName;
		/**
		 * Unlike the other maps in this file, this one has no initializer and stays null until it
		 * is set.
		 */
		private Map<String,String> systemProps;
		
		@Override
		public String toString() {
			return String.format("(javaVendor=%s, javaVersion=%s, jvmName=%s)", javaVendor, javaVersion, jvmName);
		}
	}
}
