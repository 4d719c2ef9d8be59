/*
 * Gives an item's size, which ChunksProcessor sums against its maxSize.
 */
package io.velradex.onpremise.agents.commons;

public interface ISizable {
	int getSize();
}
