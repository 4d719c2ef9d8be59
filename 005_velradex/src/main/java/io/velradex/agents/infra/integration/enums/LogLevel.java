/*
 * Lists log levels from OFF to TRACE in declaration order, so ordinal and compareTo follow that
 * order; each serializes to its lowercase JSON value through @JsonValue and carries a display
 * name.
 */
package io.velradex.agents.infra.integration.enums;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;

public enum LogLevel {
    OFF("off", "Off"),
    ERROR("error", "Error"),
    WARN("warn", "Warn"),
    INFO("info", "Info"),
    DEBUG("debug", "Debug"),
    TRACE("trace", "Trace");

    private final String jsonValue;
    private final String displayName;

    LogLevel(String json, String displayName) {
        this.jsonValue = json.toLowerCase();
        this.displayName = displayName;
    }

    @JsonValue
    public String jsonValue() {
        return jsonValue;
    }

    @JsonIgnore
    public String getDisplayName() {
        return displayName;
    }
}
