package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.FileDiffs;

/**
 * Applies one piece of data (a commit index, the touched line ranges) to a file already in a
 * FileDiffsMap; returns whether the file was changed.
 */
public interface FileDiffsModifier<T> {
    /**
     * Both modifiers in GitDiscoveryData always return true.
     */
    boolean modify(FileDiffs fileDiffs, T data);
}
