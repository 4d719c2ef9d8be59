/*
 * Runs the install command: checks that the given path is an existing folder, then hands off to an
 * installer that InstallerFactory chooses from the folder and the install arguments.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.execute;

import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.InstallArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.install.IInstaller;
import io.velradex.onpremise.agents.java.agent.core.executions.install.InstallerFactory;

public class InstallMode extends AbstractMode
{
	private InstallArguments arguments;
	/**
	 * Static, so it can be passed to the super constructor before any instance field is set.
	 */
	private static ILogger log = LogFactory.INSTANCE.getLogger("[Install Server App]");

	public InstallMode(InstallArguments arguments, UserMessageHelper userMessageHelper)
	{
		super(userMessageHelper, log, arguments.getBaseArguments());

		this.arguments = arguments;
	}

	/**
	 * Accepts any configuration, so install needs no customer id or token. execute still resolves
	 * argument files, parses a token if one is given and defaults the server.
	 */
	@Override
	public boolean isValidConfiguration()
	{
		return true;
	}

	@Override
	public boolean executeMode()
	{
		String folderPath = arguments.getFolder();
		if(!validateIsFolder(folderPath))
		{
			return false;
		}

		InstallerFactory factory = new InstallerFactory();
		IInstaller installer = factory.getInstaller(folderPath, arguments, userMessageHelper);
		return installer.install();


	}

	@Override
	protected String getCommandName()
	{
		return "install";
	}

	/**
	 * Prints an error and returns false when the path is missing or is not a folder, so no
	 * installer is created.
	 */
	private boolean validateIsFolder(String folderPath)
	{
		if(!FileAndFolderUtils.isFolderExists(folderPath))
		{
			userMessageHelper.printError("Folder '" + folderPath + "' does not exist or it is not a folder." );
			return false;
		}

		return true;
	}
}
