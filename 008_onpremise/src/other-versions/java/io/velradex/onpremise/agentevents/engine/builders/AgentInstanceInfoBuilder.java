/*
 * Builds the agent instance section from the start request, adding process, command-line and
 * environment details. fillData copies descriptor fields first, then adds tags, process id and
 * architecture, and argv, and finally scans the environment through consume. data is created in
 * the constructor and filled in place, and getEmptyData returns that same object.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;
import io.velradex.onpremise.agents.infra.utils.JvmUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.List;

class AgentInstanceInfoBuilder extends InfoBuilder<AgentStartedEvent.AgentStartInfo.AgentInstanceInfo>
                               implements InfoBuilder.SysEnvConsumer {

  private static final String TAGS_SEPARATOR = ",";
  private static final String JVM_ARGS_SEPARATOR = " ";

  /**
   * Lowercased so that consume can compare it against lowercased keys; any variable whose name
   * starts with "sl_" in any case is kept.
   */
  private static final String SL_ENV_VAR = "SL_".toLowerCase();
  /**
   * Because consume uses startsWith, this also keeps names such as PATHEXT.
   */
  private static final String PATH_ENV_VAR = "PATH".toLowerCase();

  private AgentInputRequests.AgentStartRequest agentRequest;

  AgentInstanceInfoBuilder(AgentInputRequests.AgentStartRequest agentRequest) {
    this.agentRequest = agentRequest;

    data = new AgentStartedEvent.AgentStartInfo.AgentInstanceInfo(agentRequest.getAgentType(), agentRequest.getAgentDescriptor().getAgentVersion());
  }

  /**
   * Returns the same object being filled, not a fresh instance.
   */
  protected AgentStartedEvent.AgentStartInfo.AgentInstanceInfo getEmptyData() {
    return data;
  }

  @Override
  protected void fillData() {
    data.setBuildSessionId(agentRequest.getAgentDescriptor().getBuildSessionId());
    data.setAppName(agentRequest.getAgentDescriptor().getAppName());
    data.setSendsPing(agentRequest.getAgentDescriptor().isSendsPing());
    data.setUniqueModuleId(agentRequest.getAgentDescriptor().getModuleName());
    data.setLabId(agentRequest.getAgentDescriptor().getLabId());

    if (agentRequest.getConfigProperties() != null) {
      data.setAgentConfig(agentRequest.getConfigProperties());
    }

    if (agentRequest.getToolInfo() != null) {
      data.getTools().add(agentRequest.getToolInfo());
    }

    fillTags();
    fillProccessInfo();
    fillRunInfo();
    fetchSystemEnv(this);

    AgentStartInfoBuilder.LOG.debug("created {}", data);
  }

  private void fillTags() {
    String tagsPropValue = System.getProperty("sl.tags");
    if (StringUtils.isNotEmpty(tagsPropValue)) {
      // The split does not trim: "a, b" yields the tags "a" and " b", and "a,,b" yields an empty
      // middle tag, while trailing empty pieces are dropped by String.split.
      String[] tags = tagsPropValue.split(TAGS_SEPARATOR);
      for (int i = 0; i < tags.length; i++) {
        data.addTag(new AgentStartedEvent.AgentStartInfo.TagInfo(tags[i]));
      }
    }
  }

  private void fillProccessInfo() {
    data.setProcessId(JvmProcessIdInfo.get());

    String arch = System.getenv("PROCESSOR_ARCHITECTURE");
    String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

    // && binds tighter than ||, so either variable ending in "64" gives x64. For example,
    // PROCESSOR_ARCHITECTURE "x86" with PROCESSOR_ARCHITEW6432 "AMD64" gives "x64"; when both are
    // unset the result is "x32".
    String realArch = arch != null && arch.endsWith("64") || wow64Arch != null && wow64Arch.endsWith("64") ? "x64" : "x32";

    data.setProcessArch(realArch);
  }

  private void fillRunInfo() {
    data.setCwd(DefaultDirs.WORKING_DIR);
    String runCmd = JvmUtils.getRunCommand();
    // The run command is split on single spaces, so a path containing spaces becomes several
    // entries; the JVM input arguments are appended after it.
    data.getArgv().addAll(Arrays.asList(runCmd.split(JVM_ARGS_SEPARATOR)));

    RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
    List<String> arguments = runtimeMxBean.getInputArguments();
    data.getArgv().addAll(arguments);
  }

  @Override
  public void consume(String key, String value) {
    // Keys are stored lowercased, so PATH and Path collapse into one map entry, and the one read
    // last wins.
    String lowCaseKey = key.toLowerCase();
    if (lowCaseKey.startsWith(SL_ENV_VAR) || lowCaseKey.startsWith(PATH_ENV_VAR)) {
      data.getEnvVars().put(lowCaseKey, value);
    }
  }

}
