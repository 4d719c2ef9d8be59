/*
 * run parses the arguments into a mode's arguments and creates that mode's executor. It looks up a
 * token only when the executor needs one. A valid token with upgrade enabled lets the recommended
 * agent take over, and run returns 0 once that agent has run. Otherwise the result of execute sets
 * the exit code, and any exception is logged and counts as a failure.
 */
package io.velradex.onpremise.agents.buildscanner.main;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.bootstrap.BuildAgentBoostraper;
import io.velradex.onpremise.agents.buildscanner.bootstrap.UpgradeConfigurationBuilder;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutorFactory;
import io.velradex.onpremise.agents.buildscanner.main.cli.ArgsParserWrapper;
import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;

import java.util.Arrays;

/**
 * The build scanner's start (java -jar velradex-build-scanner.jar -mode ...): parses the mode's
 * arguments, finds the token, runs the recommended version when upgrade is on, else the mode's
 * executor. The exit code is 1 on failure only with enableNoneZeroErrorCode.
 */
public class App {

    private static final Logger LOG = LogFactory.getLogger(App.class);

    public static void main(String[] args) {
        // run returns the code instead of exiting, so it can be called without ending the JVM.
        System.exit(run(args));
    }

    public static int run(String[] args) {
        ExecModeArguments modeArgs = new ArgsParserWrapper().parse(args);
        // The raw arguments are checked before the parse result, because a failed parse gives no
        // arguments object to read the flag from.
        boolean nonZeroErrorCode = Boolean.getBoolean("sl.enableNoneZeroErrorCode") || Arrays.asList(args).contains("-enableNoneZeroErrorCode");
        if (modeArgs == null) {
            // The parser has already printed the error and help; the process fails only when the
            // flag is on.
            return nonZeroErrorCode ? 1 : 0;
        }
        // The flag can also come from the parsed arguments, so any of the three sources turns it
        // on.
        nonZeroErrorCode |= modeArgs.isEnableNoneZeroErrorCode();

        boolean result;
        try {
            ModeExecutor<?> executor = ModeExecutorFactory.create(modeArgs);
            TokenData tokenData = executor.isTokenRelevant() ? executor.searchAndExtractTokenData(modeArgs) : null;
            // The && chain stops early: runRecommendedAgent is called only with a valid token and
            // upgrade enabled, and if it returns false this version's executor runs.
            if (tokenData != null && tokenData.isValid() && BuildAgentBoostraper.isUpgradeEnable()
                    && BuildAgentBoostraper.runRecommendedAgent(UpgradeConfigurationBuilder.createUpgradeConfiguration(modeArgs, tokenData), args)) {
                return 0;
            }
            result = executor.execute();
        } catch (Exception e) {
            LOG.error("Build scanner failed in mode '{}'", modeArgs.getExecMode(), e);
            result = false;
        }
        // For example, execute returning false gives 0 with the flag off and 1 with it on; success
        // always gives 0.
        return !result && nonZeroErrorCode ? 1 : 0;
    }

    public static String getAppVersion() {
        // Read from the jar manifest's Implementation-Version, so it is null when the manifest has
        // none.
        return App.class.getPackage().getImplementationVersion();
    }
}
