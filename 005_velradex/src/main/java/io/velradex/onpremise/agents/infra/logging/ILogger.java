package io.velradex.onpremise.agents.infra.logging;

/** A logger the agents' own code can be handed, whatever writes the lines (the Maven plugin's log, a file). */
public interface ILogger {

    void trace(String message);

    void debug(String message);

    void info(String message);

    void warn(String message);

    void error(String message);

    /**
     * The only method that takes a throwable; the other levels take text only.
     */
    void error(String message, Throwable throwable);
}
