/*
 * Picks the execution mode for a parsed command-line argument object. It checks the object's
 * runtime type against five argument classes in a fixed order and wraps it in the matching mode.
 * The first matching check wins, so an object that is an instance of two of these types gets the
 * earlier mode. Any other object yields a NullMode.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.testlistener.cli.args.EndTestsExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.ExternalReportArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.StartTestsExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.UploadReportsArguments;
import io.velradex.onpremise.agents.testlistener.cli.execmode.install.InstallMode;

public class ModeFactory {

    public AbstractMode create(Object arguments) {
        if (arguments instanceof UploadReportsArguments) {
            return new UploadReportsMode((UploadReportsArguments) arguments);
        }
        if (arguments instanceof StartTestsExecutionArguments) {
            return new StartTestsExecutionMode((StartTestsExecutionArguments) arguments);
        }
        if (arguments instanceof EndTestsExecutionArguments) {
            return new EndTestsExecutionMode((EndTestsExecutionArguments) arguments);
        }
        if (arguments instanceof ExternalReportArguments) {
            return new ExternalReportMode((ExternalReportArguments) arguments);
        }
        if (arguments instanceof InstallArguments) {
            return new InstallMode((InstallArguments) arguments);
        }

        // instanceof is false for null, so a null argument object also ends up here instead of
        // throwing.
        return new NullMode();
    }

}
