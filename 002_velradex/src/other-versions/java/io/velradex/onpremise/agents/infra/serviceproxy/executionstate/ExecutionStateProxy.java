/*
 * Declares how test executions are started, ended and checked, each call reporting success as a
 * boolean. Anonymous calls carry no execution id, colored calls name one, and the start and end
 * calls take an optional lab id.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;

public interface ExecutionStateProxy {
    boolean startAnonymousExecution(String testStage, BuildSessionData buildSessionData, String optionalLabId);
    boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData, String optionalLabId);

    boolean endAnonymousExecution(BuildSessionData buildSessionData, String optionalLabId);
    boolean endColoredExecution(String executionId, BuildSessionData buildSessionData, String optionalLabId);

    boolean hasActiveExecution(String labId);
}
