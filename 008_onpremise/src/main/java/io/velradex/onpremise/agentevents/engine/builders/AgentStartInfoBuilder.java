/*
 * Assembles the AgentStartInfo reported when an agent starts, from four sections that are each
 * built by a new builder object and its build() call. Only the instance section reads the start
 * request; the machine, Java environment and CI sections gather their data from the running
 * process, so no state passes between sections.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class AgentStartInfoBuilder {

  /**
   * Package-visible so that AgentInstanceInfoBuilder can write its debug output through this same
   * logger.
   */
  static Logger LOG = LogFactory.getLogger(AgentInstanceInfoBuilder.class);

  public static AgentStartInfo buildAgentStartInfo(AgentInputRequests.AgentStartRequest agentRequest) {
    AgentStartInfo startInfo = new AgentStartInfo();

    // The request and its agent descriptor must be non-null, because the AgentInstanceInfoBuilder
    // constructor dereferences both.
    startInfo.setAgentInfo(buildInstanceInfo(agentRequest));
    startInfo.setMachineInfo(buildMachineInfo());
    startInfo.setTechSpecificInfo(buildJavaEnvInfo());
    startInfo.setCiInfo(buildCiInfo());

    return startInfo;
  }

  public static AgentStartInfo.AgentInstanceInfo buildInstanceInfo(AgentInputRequests.AgentStartRequest agentRequest) {
    AgentInstanceInfoBuilder builder = new AgentInstanceInfoBuilder(agentRequest);
    return builder.build();
  }

  public static AgentStartInfo.MachineInfo buildMachineInfo() {
    return new MachineInfoBuilder().build();
  }

  public static AgentStartInfo.JavaEnvInfo buildJavaEnvInfo() {
    return new JavaEnvInfoBuilder().build();
  }

  public static AgentStartInfo.CiInfo buildCiInfo() {
    return new CiInfoBuilder().build();
  }
}
