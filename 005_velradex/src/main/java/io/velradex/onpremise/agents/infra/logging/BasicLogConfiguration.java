package io.velradex.onpremise.agents.infra.logging;

/** The log configuration without a logging framework: the level of sl.log.level, INFO when unset or unknown. */
public class BasicLogConfiguration extends LogConfiguration {

    public BasicLogConfiguration() {
        // Level.get trims and ignores case, so " debug " gives DEBUG.
        Level level = Level.get(System.getProperty("sl.log.level"));
        setLogLevel(level != null ? level : Level.INFO);
    }
}
