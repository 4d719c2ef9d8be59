/*
 * Runs the install command: it checks that the given folder exists, asks InstallerFactory for an
 * installer matched to that folder and returns that installer's install result. It has no test
 * execution arguments, so getArguments returns null and getBaseArguments reads from the install
 * arguments instead; isValidConfiguration always passes, leaving the folder check to executeMode.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;
import io.velradex.onpremise.agents.testlistener.cli.execmode.AbstractMode;

public class InstallMode extends AbstractMode {

    private InstallArguments arguments;


    public InstallMode(InstallArguments arguments) {
        this.arguments = arguments;
    }

    @Override
    public AbstractTestExecutionArguments getArguments() {
        return null;
    }

    @Override
    public BaseArguments getBaseArguments() {
        return this.arguments.getBaseArguments();
    }

    @Override
    public boolean isValidConfiguration() {
        return true;
    }

    @Override
    public boolean executeMode() {
        String folderPath = arguments.getFolder();

        // An absent folder or a plain file stops the command before any installer is chosen.
        if (!validateIsFolder(folderPath)){
            return false;
        }

        InstallerFactory factory = new InstallerFactory();
        AppInstaller installer = factory.getInstaller(folderPath, this.arguments);
        return installer.install();
    }

    @Override
    protected String getCommandName() {
        return "install";
    }

    private boolean validateIsFolder(String folderPath){
        if (!FileAndFolderUtils.isFolderExists(folderPath)){
            CONSOLE_LOG.error("Folder '" + folderPath + "' does not exist or it is not a folder.");
            return false;
        }
        return true;
    }

    @Override
    protected String getServiceTag() {
        return "Not relevant";
    }
}
