package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.Level;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Log long classData collections in several chunks of json format.
 * Each chunk is of format: {actualText} (entries {first}-{last} of {all}):{json}
 * Example: "files from build package" (entries 1-100 of 345):{json}
 *
 * IMPORTANT: the first entry in the first chunk has index 1 (and not 0)
 *
 * @param <T> The model class of the logged entries
 */
public class JsonLogger<T> {

    // Output logger
    private Logger logger;
    // Output log level
    private Level level;
    // Text to put before each chunk of data
    private String textBefore;
    // The entire list ot items
    private List<T> values;
    // Chunk size
    private int listMaxSize;
    // The default log chunk size
    private static int MAX_LIST_SIZE = 100;

    /**
     * Log @param values collection as json. This log may be divided into several statements.
     *
     * @param logger     The logger to use
     * @param level      The level to log in
     * @param textBefore The text to write before each chunk of formatted text
     * @param values     The values to format
     * @param <T>        The  model class (e.g. ClassRepresentation)
     */
    public static <T> void logAsJson(Logger logger, Level level, String textBefore, List<T> values) {
        logAsJson(logger, level, textBefore, values, MAX_LIST_SIZE);
    }

    /**
     * Log @param values collection as json. This log may be divided into several statements (in the size of @param listMaxSize)
     *
     * @param logger      The logger to use
     * @param level       The level to log in
     * @param textBefore  The text to write before each chunk of formatted text
     * @param values      The values to format
     * @param listMaxSize The max size of entries in each chunk
     * @param <T>         The  model class (e.g. ClassRepresentation)
     */
    public static <T> void logAsJson(Logger logger, Level level, String textBefore, List<T> values, int listMaxSize) {
        JsonLogger<T> jsonLogger = new JsonLogger<>(logger, level, textBefore, values, listMaxSize);
        jsonLogger.logAll();
    }


    protected JsonLogger(Logger logger, Level level, String textBefore, List<T> values, int listMaxSize) {
        this.logger = logger;
        this.level = level;
        this.textBefore = textBefore;
        this.values = values;
        this.listMaxSize = listMaxSize;
    }

    /**
     * Logs all values of {@code values} as Json into a series log messages, each with size of {@code listMaxSize}
     */
    protected void logAll() {
        // Skips building the chunks and their JSON when the logger would drop the message anyway.
        if (!isLogEnable()) {
            return;
        }
        // Chunks cover [ctr, toIndex) and ctr jumps to toIndex, so every entry is logged once.
        // With 345 entries and size 100: 0-100, 100-200, 200-300, 300-345. An empty list logs
        // nothing; listMaxSize of zero or less would never advance.
        for (int fromIndex, toIndex, ctr = 0; ctr < values.size(); ctr = toIndex) {
            fromIndex = ctr;
            // The last chunk may be smaller than listMaxSize
            toIndex = Math.min(fromIndex + listMaxSize, values.size());
            logListAsJson(fromIndex, toIndex);
        }
    }


    /**
     * Logs entries from {@code values} following {@code fromIndex} to {@code toIndex} as Json into a single log message.
     *
     * @param fromIndex From index (Including this index)
     * @param toIndex   To index  (Excluding this index)
     */
    protected void logListAsJson(int fromIndex, int toIndex) {
        final String FORMAT_STR = "{} (entries {}-{} of {}):{}";

        List<T> partialList = new ArrayList<>();
        for (int i = fromIndex; i < toIndex; i++) {
            partialList.add(values.get(i));
        }

        // Print classes in json format
        // fromIndex + 1 : Adjust the first log entry to count from "1" (and not "0")
        Object[] logArgs = new Object[]{textBefore, fromIndex + 1, toIndex, values.size(), LogbackToStringFormatter.toStringAsJson(level, partialList, fromIndex + 1)};
        logMessage(FORMAT_STR, logArgs);
    }

    protected void logMessage(String format, Object[] logArgs) {
        // Print classes in json format
        if (level == Level.ERROR) {
            logger.error(format, logArgs);
        }
        if (level == Level.INFO) {
            logger.info(format, logArgs);
        }
        if (level == Level.DEBUG) {
            logger.debug(format, logArgs);
        }
        if (level == Level.WARN) {
            logger.warn(format, logArgs);
        }
        if (level == Level.TRACE) {
            logger.trace(format, logArgs);
        }

    }

    protected boolean isLogEnable() {

        if (level == Level.ERROR && logger.isErrorEnabled()) {
            return true;
        }
        if (level == Level.INFO && logger.isInfoEnabled()) {
            return true;
        }
        if (level == Level.DEBUG && logger.isDebugEnabled()) {
            return true;
        }
        if (level == Level.TRACE && logger.isTraceEnabled()) {
            return true;
        }
        if (level == Level.WARN && logger.isWarnEnabled()) {
            return true;
        }
        // Also false for any level not listed, so logAll returns early for it.
        return false;
    }

}
