package io.velradex.onpremise.agents.infra.git.cli.rangesparser;

/**
 * The lines GitDiffRangesParser reads, one at a time (null at the end), and where it reports the
 * lines it used.
 */
public interface InputProvider {
    /**
     * null marks the end. After it the window never calls again.
     */
    String readLine();

    void notifyRelevantLine(String line);
}
