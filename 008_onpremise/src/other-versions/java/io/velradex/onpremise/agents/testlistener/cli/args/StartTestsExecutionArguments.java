/*
 * Arguments for starting a test execution: the shared common arguments plus a test stage name that
 * has a default.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class StartTestsExecutionArguments extends AbstractTestExecutionArguments {
    private String testStage;

    public StartTestsExecutionArguments(CommonArguments commonArguments, String testStage) {
        super(commonArguments);
        this.testStage = testStage;
    }

    public String getTestStage() {
        // A null or empty stage gives "Unit Tests", so callers always get a stage name.
        if (!StringUtils.isNullOrEmpty(testStage)) {
            return testStage;
        }

        return "Unit Tests";
    }
}
