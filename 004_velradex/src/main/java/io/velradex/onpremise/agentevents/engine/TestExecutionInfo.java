/*
 * Carries the identifying details of one test execution, set once through the Lombok builder, and
 * copies them onto a TestEventsRequest so every request built from it shares the same metadata.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agents.infra.environment.EnvironmentData;
import io.velradex.onpremise.agents.infra.utils.Precondition;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;

@Builder
@AllArgsConstructor
@EqualsAndHashCode
public class TestExecutionInfo {
	private final String customerId;
	private final String appName;
	private final String build;
	private final String branch;
	private final String moduleName;
	private final String testSelectionStatus;
	private final EnvironmentData environmentData;

	/**
	 * Overwrites the target's metadata fields, including the default environment the request
	 * created for itself. It leaves the request's events list and creationTime untouched, and
	 * uniqueModuleId takes the module name.
	 */
	public void exportToTestEventsRequest(TestEventsRequest testEventsRequest) {
		Precondition.checkNotNull(testEventsRequest);
		testEventsRequest.setEnvironment(this.environmentData);
		testEventsRequest.setModuleName(this.moduleName);
		testEventsRequest.setUniqueModuleId(this.moduleName);
		testEventsRequest.setCustomerId(this.customerId);
		testEventsRequest.setAppName(this.appName);
		testEventsRequest.setUniqueModuleId(this.moduleName);
		testEventsRequest.setBranch(this.branch);
		testEventsRequest.setBuild(this.build);
		testEventsRequest.setTestSelectionStatus(this.testSelectionStatus);
	}
}
