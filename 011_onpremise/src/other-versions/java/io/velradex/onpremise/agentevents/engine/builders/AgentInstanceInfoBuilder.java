/*
 * Builds the AgentStartInfo.AgentInstanceInfo for one starting agent from its AgentStartRequest
 * and from the running process. The constructor sets the agent type and version. fillData then
 * copies the descriptor fields, config properties and tool info, and adds tags from the sl.tags
 * system property. It also adds the process id and bitness, the working directory and the
 * command-line arguments. Last, it passes itself to fetchSystemEnv, whose consume callback keeps
 * only the selected environment variables.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.List;

class AgentInstanceInfoBuilder extends InfoBuilder<AgentStartInfo.AgentInstanceInfo> 
								implements InfoBuilder.SysEnvConsumer {

	private static final String TAGS_SEPARATOR = ",";
	private static final String JVM_ARGS_SEPARATOR = " ";
	/**
	 * Keys are lower-cased before the comparison, so both prefixes are stored lower-case, as sl_
	 * and path.
	 */
	private static final String SL_ENV_VAR = "SL_".toLowerCase();
	private static final String PATH_ENV_VAR = "PATH".toLowerCase();
	private AgentInputRequests.AgentStartRequest agentRequest;
	
	AgentInstanceInfoBuilder(AgentInputRequests.AgentStartRequest agentRequest) {
		this.agentRequest = agentRequest;
		
		data = new AgentStartInfo.AgentInstanceInfo(agentRequest.getAgentType(), agentRequest.getAgentDescriptor().getAgentVersion());
	}
	
	@Override
	protected AgentStartInfo.AgentInstanceInfo getEmptyData() {
		return data;
	}

	@Override
	protected void fillData() {
		data.setBuildSessionId(agentRequest.getAgentDescriptor().getBuildSessionId());
		data.setAppName(agentRequest.getAgentDescriptor().getAppName());
		data.setSendsPing(agentRequest.getAgentDescriptor().isSendsPing());
		data.setUniqueModuleId(agentRequest.getAgentDescriptor().getModuleName());
		data.setLabId(agentRequest.getAgentDescriptor().getLabId());
		
		// copy all configs from agent into config properties
		if (agentRequest.getConfigProperties() != null) {
			data.setAgentConfig(agentRequest.getConfigProperties());
		}

		if (agentRequest.getToolInfo() != null) {
			data.getTools().add(agentRequest.getToolInfo());
		}

		fillTags();
		fillProccessInfo();
		fillRunInfo();

		// fill environment vars
		fetchSystemEnv(this);
		
		AgentStartInfoBuilder.LOG.debug("created {}", data);
	}

	private void fillTags() {
		String  tagsPropValue = System.getProperty("sl.tags");
		if (StringUtils.isNotEmpty(tagsPropValue)) {
			// Splitting on commas drops trailing empty parts but keeps inner ones, so a,,b gives a
			// tag with empty text between a and b; spaces around tags are not trimmed.
			String[] tags = tagsPropValue.split(TAGS_SEPARATOR);
			for (int i = 0; i < tags.length; i++) {
				data.addTag(new AgentStartInfo.TagInfo(tags[i]));
			}
		}
	}

	private void fillProccessInfo() {
		data.setProcessId(JvmProcessIdInfo.get());
		
		String arch = System.getenv("PROCESSOR_ARCHITECTURE");
		String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
		// In a 32-bit process on 64-bit Windows, PROCESSOR_ARCHITECTURE reads x86 while
		// PROCESSOR_ARCHITEW6432 reads AMD64, so either value ending in 64 gives x64. When neither
		// variable is set, the result is x32.
		String realArch = (arch != null && arch.endsWith("64") 
		                               || wow64Arch != null && wow64Arch.endsWith("64") ) 
		              ? "x64" : "x32" ;
		
		data.setProcessArch(realArch);
	}

	private void fillRunInfo() {
		data.setCwd(DefaultDirs.WORKING_DIR);
		String runCmd = JvmUtils.getRunCommand();
		// The command is split on single spaces, so a path containing spaces becomes several
		// entries and repeated spaces give empty entries; the JVM input arguments are then
		// appended after these.
		data.getArgv().addAll(Arrays.asList(runCmd.split(JVM_ARGS_SEPARATOR)));
		
		RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        List<String> arguments = runtimeMxBean.getInputArguments();
        data.getArgv().addAll(arguments);
	}

	@Override
	public void consume(String key, String value) {
		String lowCaseKey = key.toLowerCase();
		// The match is on prefix only, so PATHEXT or any SL_ name also qualifies; entries are
		// stored under the lower-cased key, so keys that differ only in case overwrite each other.
		if (lowCaseKey.startsWith(SL_ENV_VAR) || lowCaseKey.startsWith(PATH_ENV_VAR)) {
			data.getEnvVars().put(lowCaseKey, value);
		}		
	}
}
