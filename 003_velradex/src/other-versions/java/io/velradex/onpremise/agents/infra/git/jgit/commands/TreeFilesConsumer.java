/*
 * Callback that receives one tracked file path at a time.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

public interface  TreeFilesConsumer {

    void consume(String filePath);
}
