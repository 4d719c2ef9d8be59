package io.velradex.onpremise.agents.commons.logging;

/**
 * Drops every message.
 */
public class NullLogger implements ILogger {
    /**
     * Holds no state, so one instance serves every caller. getLoggerSafe falls back to it.
     */
    public static final NullLogger INSTANCE = new NullLogger();

    @Override
    public void trace(String message, Object... args) {
    }

    @Override
    public void debug(String message, Object... args) {
    }

    @Override
    public void info(String message, Object... args) {
    }

    @Override
    public void warning(String message, Object... args) {
    }

    @Override
    public void error(String message, Object... args) {
    }

    @Override
    public void dispose() {
    }
}
