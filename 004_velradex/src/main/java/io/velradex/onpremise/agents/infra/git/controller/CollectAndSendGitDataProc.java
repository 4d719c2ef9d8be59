/*
 * Runs one collection pass. It makes sure build session data is present, fetching it by the
 * configured id when none was given, and asks the server for that session's ref-commit. It then
 * runs CollectGitDataStep against the ref-commit and sends the step's data. Each failure adds an
 * error to the monitor and returns false, so execute returns true only when the send succeeds.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.RefCommitData;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GetRefCommitResponse;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

/**
 * Gets the build session and its ref-commit from the server, collects the git data of the
 * workspace against it and sends that data to the server.
 */
public class CollectAndSendGitDataProc extends GitWorkProc<Boolean> {
    private static final String NO_BUILD_SESSION_FMT = "Git data for bsid:%s was not collected, since the build session data was not found";
    private static final String NO_REF_COMMIT_FMT = "Git data for bsid:%s was not collected, since the ref-commit request failed: %s";
    private static final String NOT_SENT_FMT = "Git data for bsid:%s was not sent to the server";

    private BuildSessionData bsData;

    public CollectAndSendGitDataProc(GitController controller, BuildSessionData bsData) {
        super(controller);
        this.bsData = bsData;
    }

    @Override
    public boolean execute() {
        String buildSessionId = getCfg().getBuildSessionId();
        // Data passed by the caller is used as it is; only a null value is fetched, and only a
        // successful fetch calls setWorkDone.
        if (bsData == null) {
            bsData = getController().getBuildSessionIdProxy().getBuildSessionData(buildSessionId);
            if (bsData == null) {
                getGitWorkMonitor().addError(String.format(NO_BUILD_SESSION_FMT, buildSessionId));
                return false;
            }
            getGitWorkMonitor().setWorkDone();
        }

        SLHttpResult<GetRefCommitResponse> refCommitResult = getGitServiceProxy().getRefCommit(buildSessionId);
        // A null result, a status other than OK, or a missing body each stop the pass before any
        // git data is collected.
        if (refCommitResult == null || !refCommitResult.isStatusCodeOk() || refCommitResult.getResponseObject() == null) {
            // String.format prints a null result as "null".
            getGitWorkMonitor().addError(String.format(NO_REF_COMMIT_FMT, buildSessionId, refCommitResult));
            return false;
        }
        RefCommitData refCommitData = refCommitResult.getResponseObject().getData();
        getGitWorkMonitor().addInfo("received " + refCommitData, true);

        CollectGitDataStep collectStep = new CollectGitDataStep(getController());
        // An OK response with no ref-commit inside still runs the step, with an empty
        // RefCommitData in its place.
        collectStep.setInput(new CollectGitDataStepInput(bsData, refCommitData != null ? refCommitData : new RefCommitData()));
        collectStep.execute();

        // The data is sent under the configured build session id, even when bsData came from the
        // caller.
        boolean sent = getGitServiceProxy().sendGitData(buildSessionId, collectStep.getData());
        if (!sent) {
            getGitWorkMonitor().addError(String.format(NOT_SENT_FMT, buildSessionId));
        }
        return sent;
    }
}
