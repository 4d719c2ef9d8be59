/*
 * Builds a fresh Options set holding the base options and then the common options; the two groups
 * share no option names, so none replaces another.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

public class EndTestsExecutionOptions  {
	
	public org.apache.commons.cli.Options getOptions() {
		org.apache.commons.cli.Options options = new org.apache.commons.cli.Options();
				
        BaseOptions baseModeOptions = new BaseOptions();
        baseModeOptions.addBaseOptions(options);

        CommonOptions commonModeOptions = new CommonOptions();
        commonModeOptions.addCommonOptions(options);
        
        return options;
	}

}
