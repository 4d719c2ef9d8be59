/*
 * Supplies the method and line footprint chunks that FootprintsManager takes when enqueuing a
 * test's coverage.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.java.agent.core.entities.FootprintsChunkData;
import io.velradex.onpremise.agents.java.agent.core.entities.LineFootprintsChunkData;

public interface ICodeCoverageManager
{
	public FootprintsChunkData getFootprintsAndClear();
	public LineFootprintsChunkData getLineFootprintsAndClear();
}
