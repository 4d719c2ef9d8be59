/*
 * Receives each non-empty chunk from ChunksProcessor, in list order.
 */
package io.velradex.onpremise.agents.commons;

import java.util.List;

public interface IChunkProcessor {
	public void process(List<ISizable> content);
}
