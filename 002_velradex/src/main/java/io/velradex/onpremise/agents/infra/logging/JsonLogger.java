/*
 * Splits a list into consecutive chunks of at most a fixed size and logs each chunk as its own
 * message at one chosen level, so a huge list never becomes one huge line. A static logAsJson
 * entry point builds an instance holding the logger, level, leading text, list and chunk size,
 * then calls logAll. logAll checks the level once and hands each index range to logListAsJson.
 * That method copies the range, renders it through LogLevelToStringFormatter and passes the result
 * to logMessage, which picks the matching logger method.
 */
package io.velradex.onpremise.agents.infra.logging;

import java.util.ArrayList;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Sometimes we would like to print details in json format. However, if the object is very large, the resulted
 * text printed can become humongous.
 *
 * This helper class will help print information from a 'collection'
 *
 */
public class JsonLogger<T> {
    private Logger logger;
    private Level level;
    private String textBefore;
    private List<T> values;
    private int listMaxSize;

    /**
     * Chunk size used when a caller gives no maxSize.
     */
    private static int MAX_LIST_SIZE=100;

    /** Logs through the logger of that name (LogFactory). */
    public static <T> void logAsJson(String loggerName, Level level, String textBefore, List<T> values)
    {
        logAsJson(LogFactory.getLogger(loggerName), level, textBefore, values);
    }

    public static <T> void logAsJson(Logger logger, Level level, String textBefore, List<T> values)
    {
        logAsJson(logger, level, textBefore, values, MAX_LIST_SIZE);
    }

    public static <T> void logAsJson(Logger logger, Level level, String textBefore, List<T> values, int maxSize)
    {
        JsonLogger logHelper = new JsonLogger(logger, level, textBefore, values, maxSize);
        logHelper.logAll();
    }

    protected JsonLogger(Logger logger, Level level, String textBefore, List<T> values, int listMaxSize)
    {
        this.logger = logger;
        this.level = level;
        this.textBefore = textBefore;
        this.values = values;
        this.listMaxSize = listMaxSize;
    }

    protected void logAll()
    {
        if (!isLogEnable())
        {
            return;
        }

        // ctr advances inside the body to the end of each chunk, so listMaxSize must be positive;
        // with 100 and 250 values the ranges are 0-100, 100-200 and 200-250, and an empty list
        // logs nothing.
        for(int ctr=0;ctr<values.size();)
        {
            int fromIndex = ctr;
            int toIndex = Math.min(fromIndex + listMaxSize, values.size());
            ctr = toIndex; // So its ready for the next iteration

            logListAsJson(fromIndex, toIndex);
        }
    }
    
    protected void logListAsJson(int fromIndex, int toIndex)
    {
        // Placeholders are filled in order: leading text, first entry, last entry, total count,
        // then the rendered chunk.
        final String FORMAT_STR= "{} (entries {}-{} of {}):{}";

        List<T> partialList = new ArrayList();
        for(int i=fromIndex;i<toIndex;i++) {
            partialList.add(this.values.get(i));
        }

        // Positions are shown 1-based, so the range 100-200 prints as entries 101-200 of 250; the
        // same 1-based start is handed to the formatter as firstCtr.
        Object[] logArgs = {
                this.textBefore, fromIndex+1, toIndex, this.values.size(),
                LogLevelToStringFormatter.toStringAsJson(this.level, partialList, fromIndex+1 )
        };
        logMessage(FORMAT_STR, logArgs);
    }

    protected void logMessage(String format, Object[] logArgs)
    {
        // Each level is checked in turn, so a level outside these five, such as OFF, logs nothing.
        if (this.level == Level.ERROR) {
            this.logger.error(format, logArgs);
        }

        if (this.level == Level.INFO) {
            this.logger.info(format, logArgs);
        }

        if (this.level == Level.DEBUG) {
            this.logger.debug(format, logArgs);
        }

        if (this.level == Level.WARN) {
            this.logger.warn(format, logArgs);
        }

        if (this.level == Level.TRACE) {
            this.logger.trace(format, logArgs);
        }
    }

    protected boolean isLogEnable()
    {
        // Checked once in logAll, before any chunk is copied or formatted.
        return LogFactory.isLogEnabled(this.level);
    }

}
