/*
 * Picks the installer for a folder by asking each known installer whether it recognizes the
 * folder, returning the first match. Currently Tomcat is the only candidate. When nothing matches,
 * it returns a NullInstaller, which reports an error on install.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.install;

import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.infra.env.OsDetector;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.InstallArguments;

import java.util.ArrayList;
import java.util.List;

public class InstallerFactory {
	
	public IInstaller getInstaller(String folder, InstallArguments arguments, UserMessageHelper userMessageHelper) {
		List<Installer> installers = getInstallers(arguments, userMessageHelper);
		// List order decides the winner when more than one installer recognizes the folder.
		for(Installer installer : installers) {
			if(installer.identify(folder)) {
				return installer;
			}
		}
		return new NullInstaller(folder, userMessageHelper);
	}

	private List<Installer> getInstallers(InstallArguments arguments, UserMessageHelper userMessageHelper) {
		List<Installer> installers = new ArrayList<>();
		installers.add(new TomcatInstaller(arguments, OsDetector.isWindows(), userMessageHelper));
		return installers;
	}

}
