/*
 * Collects CI job details from environment variables. fillData hands this builder to
 * fetchSystemEnv as the consumer, and consume keeps the three job values whose keys match. If the
 * resulting CiInfo reports partial data, it is swapped for an empty one.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;

public class CiInfoBuilder extends InfoBuilder<AgentStartInfo.CiInfo>
                           implements InfoBuilder.SysEnvConsumer {

  public static final String JOB_NAME_ENV = "JOB_NAME";
  public static final String JOB_ID_ENV = "BUILD_ID";
  public static final String JOB_URL_ENV = "BUILD_URL";

  public CiInfoBuilder() {
    data = new AgentStartInfo.CiInfo();
  }

  @Override
  protected AgentStartInfo.CiInfo getEmptyData() {
    return new AgentStartInfo.CiInfo();
  }

  @Override
  protected void fillData() {
    fetchSystemEnv(this);
    resetIfPartialValues();
  }

  @Override
  public void consume(String key, String value) {
    // Each check is a separate if and the match ignores case, so "build_id" also sets the job id;
    // a later matching key overwrites an earlier value.
    if (JOB_NAME_ENV.equalsIgnoreCase(key)) {
      data.setJobName(value);
    }
    if (JOB_ID_ENV.equalsIgnoreCase(key)) {
      data.setJobId(value);
    }
    if (JOB_URL_ENV.equalsIgnoreCase(key)) {
      data.setJobUrl(value);
    }
  }

  private void resetIfPartialValues() {
    if (data.isPartialData()) {
      // getEmptyData builds a new CiInfo here rather than returning the current one, which is why
      // this reset discards the partial values.
      data = getEmptyData();
    }
  }
}
