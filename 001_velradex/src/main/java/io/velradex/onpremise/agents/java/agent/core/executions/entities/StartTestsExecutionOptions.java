/*
 * Defines the options for starting a test execution. getOptions layers the base options, then the
 * common options, then the testStage option, which the constructor creates once.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class StartTestsExecutionOptions {

    private Option testStage;
    
	public StartTestsExecutionOptions() {
		
        initTestPhase();
	}
	
    public Options getOptions() {
		
        Options options = new Options();
		
        BaseOptions baseModeOptions = new BaseOptions();
        baseModeOptions.addBaseOptions(options);
        
        CommonOptions commonModeOptions = new CommonOptions();
        commonModeOptions.addCommonOptions(options);
				
        options.addOption(testStage);
		return options;
	}

	private void initTestPhase() {
		// No default is set on the option itself; the "Unit Tests" fallback lives in
		// StartTestsExecutionArguments.getTestStage.
		testStage = Option.builder("testStage")
				.desc("The tests stage (e.g 'integration tests', 'regression'). The default will be 'Unit Tests'")
				.hasArg().build();
	}

}
