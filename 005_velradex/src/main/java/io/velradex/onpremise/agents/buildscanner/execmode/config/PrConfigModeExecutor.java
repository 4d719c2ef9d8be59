/*
 * Creates a build session for a pull-request build. It checks the token and parses the
 * pull-request number. It then logs the app, latest commit, target branch and repository url.
 * Finally it sends these, with the package filters, to the server and reports the returned id.
 * Unlike ConfigModeExecutor, it builds its proxy inline, prints no scan-command hint and has no
 * separate overridable steps.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.config;

import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.PrConfigModeArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersKey;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersValues;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.PullRequestBuildSessionCreateData;
import io.velradex.onpremise.agents.infra.types.PullRequestParams;
import io.velradex.onpremise.consolemsg.ConsoleMessage;

/**
 * Pull-request config mode: registers a new pull-request build on the server; the build session
 * id it gets back is written to the build session id file (default buildSessionId.txt).
 */
public class PrConfigModeExecutor extends ModeExecutor<PrConfigModeArguments> {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public PrConfigModeExecutor(PrConfigModeArguments arguments) {
        super(arguments);
    }

    @Override
    public boolean execute() {
        if (!getTokenData().isValid()) {
            return false;
        }
        PrConfigModeArguments args = getArguments();
        int pullRequestNumber;
        try {
            // Trimmed before parsing, so ' 42 ' gives 42 and '-3' is accepted. Values such as
            // '4.2', 'abc' or one beyond the int range throw NumberFormatException.
            pullRequestNumber = Integer.parseInt(args.getPullRequestNumber().trim());
        } catch (NumberFormatException e) {
            // The raw, untrimmed argument is echoed so the user sees exactly what was passed.
            CONSOLE_LOG.error("Invalid 'pullRequestNumber' '{}': a number is expected", args.getPullRequestNumber());
            return false;
        }
        // Parsing comes first, so a bad number fails the mode before anything is logged or sent.
        CONSOLE_LOG.status(ConsoleMessage.PR_CONFIG_NEW_BUILD, PlaceholdersValues.create()
                .with(PlaceholdersKey.APP_NAME, args.getAppname())
                .with(PlaceholdersKey.LATEST_COMMIT, args.getLatestCommit())
                .with(PlaceholdersKey.TARGET_BRANCH, args.getTargetBranch())
                .with(PlaceholdersKey.REPOSITORY_URL, args.getRepoUrl()));

        // The packages are passed as separate lists rather than wrapped as in config mode; the
        // parsed int goes into PullRequestParams together with the repository url, commit and
        // target branch.
        PullRequestBuildSessionCreateData createData = new PullRequestBuildSessionCreateData(args.getAppname(),
                args.getPackagesIncluded(), args.getPackagesExcluded(),
                new PullRequestParams(args.getRepoUrl(), pullRequestNumber, args.getLatestCommit(), args.getTargetBranch()));
        String buildSessionId = new BuildSessionServiceProxyHandler(args.getToken(), getTokenData().getServer(), args.getProxy())
                .createPullRequestBuildSessionId(createData, args.getBuildSessionIdFile());
        // Only a null id is treated as failure, and it uses the same error message as config mode.
        if (buildSessionId == null) {
            CONSOLE_LOG.status(ConsoleMessage.CONFIG_BUILD_SESSION_ERROR, PlaceholdersValues.create());
            return false;
        }
        CONSOLE_LOG.status(ConsoleMessage.CONFIG_BUILD_SESSION_CREATED,
                PlaceholdersValues.create().with(PlaceholdersKey.BUILD_SESSION_ID, buildSessionId));
        return true;
    }
}
