package io.velradex.onpremise.agents.infra.logging;

/**
 * The agents' log levels, most severe first. WARN and WARNING are the same severity under the two
 * names the callers use.
 */
public enum Level {
    OFF(0, "OFF", java.util.logging.Level.OFF),
    ERROR(1, "ERROR", java.util.logging.Level.SEVERE),
    WARN(2, "WARN", java.util.logging.Level.WARNING),
    WARNING(2, "WARN", java.util.logging.Level.WARNING),
    INFO(3, "INFO", java.util.logging.Level.INFO),
    DEBUG(4, "DEBUG", java.util.logging.Level.FINE),
    TRACE(5, "TRACE", java.util.logging.Level.FINEST),
    ALL(6, "ALL", java.util.logging.Level.ALL);

    private final int severity;
    private final String name;
    private final java.util.logging.Level julLevel;

    Level(int severity, String name, java.util.logging.Level julLevel) {
        this.severity = severity;
        this.name = name;
        this.julLevel = julLevel;
    }

    public String getName() {
        return name;
    }

    public java.util.logging.Level toJulLevel() {
        return julLevel;
    }

    /** True when a line at this level is written by a logger configured at the given level. */
    public boolean enabledAt(Level configured) {
        return this != OFF && configured != null && configured != OFF && severity <= configured.severity;
    }

    /** The level of a name, case aside; null for an unknown name. */
    public static Level get(String name) {
        if (name == null) {
            return null;
        }
        for (Level level : values()) {
            if (level.name().equalsIgnoreCase(name.trim())) {
                return level;
            }
        }
        return null;
    }

    public static Level fromJulLevel(java.util.logging.Level julLevel) {
        int value = julLevel.intValue();
        if (value == java.util.logging.Level.OFF.intValue()) {
            return OFF;
        }
        if (value >= java.util.logging.Level.SEVERE.intValue()) {
            return ERROR;
        }
        if (value >= java.util.logging.Level.WARNING.intValue()) {
            return WARNING;
        }
        if (value >= java.util.logging.Level.INFO.intValue()) {
            return INFO;
        }
        if (value >= java.util.logging.Level.FINE.intValue()) {
            return DEBUG;
        }
        return value == java.util.logging.Level.ALL.intValue() ? ALL : TRACE;
    }
}
