/*
 * Writes a list to an SLF4J logger in slices of at most listMaxSize entries, one message per
 * slice, each carrying a JSON rendering of that slice. The static logAsJson entry points build an
 * instance, with a default slice size of 100, and call logAll. logAll returns at once unless the
 * chosen level is enabled, then walks the list in slices. logListAsJson copies each slice and
 * formats it, and logMessage sends the text to the logger method that matches the level.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.ArrayList;
import java.util.List;

public class JsonLogger<T> {
    private Logger logger;
    private Level level;
    private String textBefore;
    private List<T> values;
    private int listMaxSize;
    private static int MAX_LIST_SIZE = 100;

    public static <T> void logAsJson(Logger logger, Level level, String textBefore, List<T> values) {
        logAsJson(logger, level, textBefore, values, MAX_LIST_SIZE);
    }

    public static <T> void logAsJson(Logger logger, Level level, String textBefore, List<T> values, int maxSize) {
        new JsonLogger<>(logger, level, textBefore, values, maxSize).logAll();
    }

    protected JsonLogger(Logger logger, Level level, String textBefore, List<T> values, int listMaxSize) {
        this.logger = logger;
        this.level = level;
        this.textBefore = textBefore;
        this.values = values;
        this.listMaxSize = listMaxSize;
    }

    protected void logAll() {
        if (!isLogEnable()) {
            return;
        }

        int ctr = 0;
        // For example, 250 values with a slice size of 100 give slices [0,100), [100,200) and
        // [200,250), logged as entries 1-100, 101-200 and 201-250 of 250. An empty list logs
        // nothing.
        while (ctr < values.size()) {
            int fromIndex = ctr;
            int toIndex = Math.min(fromIndex + listMaxSize, values.size());
            logListAsJson(fromIndex, toIndex);
            ctr = toIndex;
        }
    }

    protected void logListAsJson(int fromIndex, int toIndex) {
        String FORMAT_STR = "{} (entries {}-{} of {}):{}";
        List<T> partialList = new ArrayList<>();
        for (int i = fromIndex; i < toIndex; ++i) {
            partialList.add(values.get(i));
        }
        // The entry range in the text is 1-based and inclusive. The same 1-based start is handed
        // to the JSON formatter along with the slice.
        Object[] logArgs = {textBefore, fromIndex + 1, toIndex, values.size(), ToStringFormatter.toStringAsJson(partialList, fromIndex + 1)};
        logMessage(FORMAT_STR, logArgs);
    }

    /**
     * Only ERROR, INFO, DEBUG, WARN and TRACE are dispatched. ALL and OFF match no branch, and
     * isLogEnable also rejects them, so logAll stops before reaching here.
     */
    protected void logMessage(String format, Object[] logArgs) {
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
        return false;
    }

}
