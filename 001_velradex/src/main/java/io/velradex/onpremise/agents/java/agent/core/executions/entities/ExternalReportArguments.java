/*
 * Argument set for an external report: the base and common arguments plus a report string stored
 * as given.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

public class ExternalReportArguments extends AbstractTestExecutionArguments{
	
	private String report;
	
	public ExternalReportArguments(BaseArguments baseArguments, CommonArguments commonArguments, String report) {
		super(baseArguments, commonArguments);
		
		this.report = report;
		
	}
	
	public String getReport() {
		return this.report;
	}


}
