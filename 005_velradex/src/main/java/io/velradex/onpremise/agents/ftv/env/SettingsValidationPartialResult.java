package io.velradex.onpremise.agents.ftv.env;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * One problem found while validating the agent settings: the property, the kind of failure and
 * the message to show.
 */
@Getter
@ToString
@AllArgsConstructor
public class SettingsValidationPartialResult {

    private final String propertyName;
    private final ValidationFailureType failureType;
    private final String message;

    /**
     * OTHER is for failures that are neither a missing nor an invalid value.
     */
    public enum ValidationFailureType {MISSING, INVALID, OTHER}
}
