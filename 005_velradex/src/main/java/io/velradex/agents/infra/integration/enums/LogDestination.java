/*
 * Lists the places logs can go, each with a lowercase JSON value that Jackson uses as its
 * serialized form through @JsonValue, a display name and a POM tag name.
 */
package io.velradex.agents.infra.integration.enums;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;

public enum LogDestination {
    CONSOLE("console", "Console", "logToConsole"),
    FILE("file", "File", "logToFile");

    private final String jsonValue;
    private final String displayName;
    private final String pomTag;

    LogDestination(String json, String displayName, String pomTag) {
        // Lowercasing keeps the JSON value lowercase even if a constant passes mixed case.
        this.jsonValue = json.toLowerCase();
        this.pomTag = pomTag;
        this.displayName = displayName;
    }

    @JsonValue
    public String jsonValue() {
        return jsonValue;
    }

    public String getDisplayName() { return displayName; }

    public String getPomTag() {
        return pomTag;
    }
}
