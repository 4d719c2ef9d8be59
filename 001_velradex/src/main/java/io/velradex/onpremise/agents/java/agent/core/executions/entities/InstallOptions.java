/*
 * Defines the command-line options for installing. getOptions starts a new Options with the base
 * options and then adds the folder and createProperties options, which the constructor builds
 * once.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class InstallOptions {

    private Option folder;

    private Option createProperties;


	public InstallOptions() {
		
        initFolder();

        initCreateProperties();
	}

    public Options getOptions() {
		
        Options options = new Options();
		
        BaseOptions baseModeOptions = new BaseOptions();
        baseModeOptions.addBaseOptions(options);

        options.addOption(folder);

        options.addOption(createProperties);

		return options;
	}

	
	private void initFolder() {
		
        // folder is required and takes one argument, so a parse of this set fails without it.
        folder = Option.builder("folder")
                .desc("The application server folder where Velradex agent should be installed")
                .required()
                .hasArg().build();
	}

	private void initCreateProperties() {
		
        // With no hasArg this is a plain flag: only its presence is recorded, and the token after
        // it is not taken as its value.
        createProperties = Option.builder("createProperties")
                .desc("This flag tells the installer to create velradex.properties file. The file will include " +
                        "velradex system properties that were passed in the installers run. " +
                        "Example: 'java -Dsl.buildName=1 -Dsl.branchName=master -jar [velradex jar] [command] [options]'.")
                .build();
	}


	

	

}
