/*
 * Chooses which SCM integration a scan uses. GitIntegration is returned only when the arguments
 * ask for git and the integration reports itself valid. In every other case the no-SCM integration
 * is built for the same workspace path, so callers always receive a usable object.
 */
package io.velradex.onpremise.agents.buildscanner.scm.utils;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMIntegration;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMType;
import io.velradex.onpremise.agents.buildscanner.scm.git.GitIntegration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.experimental.UtilityClass;

import io.velradex.dependencies.org.slf4j.Logger;

@UtilityClass
public final class SCMIntegrationFactory {

    private static Logger LOG = LogFactory.getLogger(SCMIntegrationFactory.class);

    public static SCMIntegration createScmIntegration(ScanModeArguments scanArguments) {
        // Any other scm type, including none, skips the Git attempt entirely.
        if (scanArguments.getScmType() == SCMType.git) {
            // Try to initialize GIT
            SCMIntegration gitIntegration = new GitIntegration(scanArguments.getWorkspacePath());
            // A failed Git check does not stop the scan; it logs a warning and falls through to
            // the no-SCM integration below.
            if (gitIntegration.isValid()) {
                return gitIntegration;
            } else {
                LOG.warn("Git repository URL was not found , proceed without SCM");
            }
        }

        // There is probably no GIT over there, or we do not want SCM, escape..
        return new NullSCMIntegration(scanArguments.getWorkspacePath());
    }

}
