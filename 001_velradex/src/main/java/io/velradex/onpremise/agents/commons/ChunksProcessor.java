/*
 * Splits a list into consecutive chunks whose summed sizes reach maxSize, passes each chunk in
 * order to the configured IChunkProcessor, and returns the number of chunks.
 */
package io.velradex.onpremise.agents.commons;

import java.util.ArrayList;
import java.util.List;

public class ChunksProcessor 
{
	private IChunkProcessor chunkProcessor;
	private int maxSize;
	
	public ChunksProcessor(int maxSize) {
		this.maxSize = maxSize;
	}
	
	/**
	 * Returns 0 when items or the processor is null. An empty list also gives 0, because getChunk
	 * returns null at once.
	 */
	public int processAsChunks(List<? extends ISizable> items) {
		int totalItemsSent = 0;
		int totalChunks = 0;

		if (items == null || chunkProcessor == null)
			return totalChunks;

		int totalItemsToSend = items.size();
		do 
		{
			List<ISizable> currentChunk = getChunk(items, totalItemsSent);
			if (currentChunk == null)
				break;
			
			totalChunks++;
			chunkProcessor.process(currentChunk);
			totalItemsSent += currentChunk.size();
		}
		while (totalItemsSent < totalItemsToSend);
		
		return totalChunks;
	}

	public IChunkProcessor getChunkProcessor() {
		return chunkProcessor;
	}

	public void setChunkProcessor(IChunkProcessor chunkProcessor) {
		this.chunkProcessor = chunkProcessor;
	}

	private List<ISizable> getChunk(List<? extends ISizable> items, int startIndex) {
		int chunkSize = 0;
		int index = startIndex;

		if (items.size() <= startIndex)
			return null;

		int indexOfLastItem = items.size() - 1;
		
		List<ISizable> currentChunk = new ArrayList<>();
		// Each item is added before the size check, so a chunk closes at the first item that
		// reaches maxSize and may exceed it. For example, maxSize 10 with sizes 4, 5, 3, 2 gives
		// chunks [4, 5, 3] and [2].
		do
		{
			ISizable item = items.get(index++);
			currentChunk.add(item);
			chunkSize = chunkSize + item.getSize();
		}
		while ((chunkSize < maxSize) && (index <= indexOfLastItem));
		
		return currentChunk;
	}
}
