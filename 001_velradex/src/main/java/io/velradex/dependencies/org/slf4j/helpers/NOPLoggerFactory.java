package io.velradex.dependencies.org.slf4j.helpers;

import io.velradex.dependencies.org.slf4j.ILoggerFactory;
import io.velradex.dependencies.org.slf4j.Logger;

/**
 * An almost no-operation implementation of {@link ILoggerFactory
 * ILoggerFactory} interface.
 * 
 */
public class NOPLoggerFactory implements ILoggerFactory {

    /**
     * Every name yields the same shared NOP_LOGGER, so loggers here are never distinct per name.
     */
    public Logger getLogger(String name) {
        return NOPLogger.NOP_LOGGER;
    }
}
