package io.velradex.onpremise.agents.java.agent.core.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of validating the configuration: errors make it invalid, warnings don't.
 */
public class ValidationResult {
    private final List<String> errors = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();

    public void addError(String error) {
        errors.add(error);
    }

    public void addWarning(String warning) {
        warnings.add(warning);
    }

    public List<String> getErrors() {
        // The lists returned are the live ones: adding to them changes this result and whether it
        // is valid.
        return errors;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public boolean isValid() {
        // Warnings alone leave the result valid; a single error makes it invalid.
        return errors.isEmpty();
    }
}
