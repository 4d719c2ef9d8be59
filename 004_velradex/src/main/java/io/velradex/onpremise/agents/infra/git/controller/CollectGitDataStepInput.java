/*
 * Carries the build session data and the server's ref-commit into CollectGitDataStep;
 * CollectAndSendGitDataProc never passes a null ref-commit.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.RefCommitData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CollectGitDataStepInput {
    private BuildSessionData bsData;
    private RefCommitData refCommitData;
}
