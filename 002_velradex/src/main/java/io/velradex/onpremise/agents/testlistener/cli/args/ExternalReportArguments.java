/*
 * Extends the shared argument groups with one report string, which is stored as given and returned
 * unchanged, with no default or check.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

public class ExternalReportArguments extends AbstractTestExecutionArguments {

    private String report;

    public ExternalReportArguments(BaseArguments baseArguments, CommonArguments commonArguments, String report) {
        super(baseArguments, commonArguments);
        this.report = report;
    }

    public String getReport() {
        return report;
    }
}
