/*
 * Holds install settings (the shared base arguments, the target folder, and whether to create a
 * properties file), all set only through the constructor.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

public class InstallArguments {


	private BaseArguments baseArguments;
    private String folder;
    private boolean createProperties;

	public InstallArguments(BaseArguments baseArguments, String folder, boolean createProperties) {

	    this.baseArguments = baseArguments;
    	this.folder = folder;
		this.createProperties = createProperties;
	}

	public BaseArguments getBaseArguments() {
		return baseArguments;
	}

	public String getFolder() {
		return folder;
	}

	public boolean isCreateProperties() {
		return createProperties;
	}


}
