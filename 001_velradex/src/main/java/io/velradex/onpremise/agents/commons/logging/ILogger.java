package io.velradex.onpremise.agents.commons.logging;

/**
 * The older agent's logger. Messages take "{}" placeholders; a Throwable as the last argument is
 * printed with its stack trace.
 */
public interface ILogger {
    void trace(String message, Object... args);

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warning(String message, Object... args);

    void error(String message, Object... args);

    /**
     * Releases what the logger writes to. For LogFactory's loggers this closes the shared log
     * file, and the next write reopens it.
     */
    void dispose();
}
