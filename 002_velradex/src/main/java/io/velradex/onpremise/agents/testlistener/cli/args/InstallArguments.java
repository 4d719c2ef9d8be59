package io.velradex.onpremise.agents.testlistener.cli.args;

/**
 * The install command's arguments: the base arguments, the application server folder and whether
 * to write velradex.properties.
 */
public class InstallArguments {
	private BaseArguments baseArguments;
	/**
	 * Not checked here; InstallOptions marks the folder option as required.
	 */
	private String folder;
	/**
	 * Comes from a flag with no value: true when -createProperties is present.
	 */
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
