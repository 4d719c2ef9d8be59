package io.velradex.onpremise.agents.commons.datachunks;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a list of objects which can act as chunks, and handles them by the given ChunkProcedure
 * implementation
 *
 */
@Data
public class ChunksProcessor {

    private ChunkProcedure chunkProcedure;
    private int maxSize;

    /**
     * The maximum accumulated size of a single chunk
     *
     * @param maxSize
     */
    public ChunksProcessor(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Returns the number of chunks created
     *
     * @param items
     * @return
     */
    public int processAsChunks(List<? extends ISizable> items) {
        // Returns 0 without work when the list or the procedure is null; an empty list also yields
        // 0 because getChunk returns null at once.
        int totalItemsSent = 0;
        int totalChunks = 0;
        if ((items == null) || (chunkProcedure == null)) {
            return totalChunks;
        }
        int totalItemsToSend = items.size();
        // The loop ends when every item has been passed on, so the total of chunk sizes always
        // equals items.size().
        do {
            // Allocate next chunk
            List<ISizable> currentChunk = getChunk(items, totalItemsSent);
            if (currentChunk == null) {
                // Reached end of source list
                return totalChunks;
            }
            totalChunks++;
            chunkProcedure.process(currentChunk);
            totalItemsSent += currentChunk.size();
        } while (totalItemsSent < totalItemsToSend);
        return totalChunks;
    }

    /**
     * Takes items from totalItemsSent onward until the summed getSize() reaches maxSize or the
     * list ends. The item that crosses the limit stays in the chunk, so a chunk can exceed
     * maxSize: with maxSize 10 and sizes 4, 5, 3, 2 the chunks are [4,5,3] (12) and [2]. A single
     * item larger than maxSize forms its own chunk, and maxSize of zero or less puts one item in
     * each chunk.
     */
    private List<ISizable> getChunk(List<? extends ISizable> items, int totalItemsSent) {
        int chunkSize = 0;
        int index = totalItemsSent;
        if (items.size() <= totalItemsSent) {
            return null;
        }
        int indexOfLastItem = items.size() - 1;
        List<ISizable> currentChunk = new ArrayList<>();
        do {
            ISizable item = items.get(index++);
            currentChunk.add(item);
            chunkSize += item.getSize();
        } while ((chunkSize < maxSize) && (index <= indexOfLastItem));
        return currentChunk;
    }

}
