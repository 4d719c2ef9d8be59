/*
 * Fallback installer for unrecognized folders: install prints an error naming the folder and
 * returns false.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.install;

import io.velradex.onpremise.agents.commons.UserMessageHelper;

public class NullInstaller implements IInstaller {
	private String folder;
	private UserMessageHelper userMessageHelper;
	
	public NullInstaller(String folder, UserMessageHelper userMessageHelper) {
		this.folder = folder;
		this.userMessageHelper = userMessageHelper;
	}

	@Override
	public boolean install() {
		userMessageHelper.printError("The folder '" + folder + "' is not recognized as supported application folder. Velradex is not installed.");
		return false;
	}

}
