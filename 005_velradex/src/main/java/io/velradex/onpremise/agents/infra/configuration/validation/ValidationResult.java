/*
 * Accumulates error and warning messages from configuration checks. Every add method appends to
 * the internal lists and returns the same instance so calls can be chained, and add merges in
 * another result's messages. Callers read the outcome through isValid, isEmpty, the log methods or
 * the string renderers.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

import io.velradex.dependencies.org.slf4j.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class ValidationResult {
    private final List<String> errors = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();

    /**
     * Counts warnings too, so a result holding only warnings is valid yet not empty.
     */
    public boolean isEmpty() {
        return errors.isEmpty() && warnings.isEmpty();
    }

    public ValidationResult addError(String error) {
        this.errors.add(error);
        return this;
    }

    public ValidationResult addErrors(List<String> errors) {
        this.errors.addAll(errors);
        return this;
    }

    public ValidationResult addErrors(String... errors) {
        this.errors.addAll(Arrays.asList(errors));
        return this;
    }

    public ValidationResult addWarning(String warning) {
        this.warnings.add(warning);
        return this;
    }

    public ValidationResult addWarnings(List<String> warnings) {
        this.warnings.addAll(warnings);
        return this;
    }

    public ValidationResult addWarnings(String... warnings) {
        this.warnings.addAll(Arrays.asList(warnings));
        return this;
    }

    public ValidationResult add(ValidationResult otherResult) {
        this.errors.addAll(otherResult.errors);
        this.warnings.addAll(otherResult.warnings);
        return this;
    }

    /**
     * Warnings never make a result invalid; only errors do.
     */
    public boolean isValid() {
        return this.errors.isEmpty();
    }

    /**
     * Errors are logged before warnings, and prefix and suffix are joined to each message with no
     * separator added.
     */
    public void logAll(Logger logger, String prefix, String suffix) {
        logErrors(logger, prefix, suffix);
        logWarnings(logger, prefix, suffix);
    }

    public void logAll(Logger logger, String prefix) {
        logErrors(logger, prefix);
        logWarnings(logger, prefix);
    }

    public void logAll(Logger logger) {
        logErrors(logger);
        logWarnings(logger);
    }

    /**
     * Each error is logged separately at error level; warnings use warn level in logWarnings.
     */
    public void logErrors(Logger logger, String prefix, String suffix) {
        for (String errorMessage : errors) {
            logger.error(prefix + errorMessage + suffix);
        }
    }

    public void logErrors(Logger logger, String prefix) {
        logErrors(logger, prefix, "");
    }

    public void logErrors(Logger logger) {
        logErrors(logger, "", "");
    }

    public void logWarnings(Logger logger, String prefix, String suffix) {
        for (String warningMessage : warnings) {
            logger.warn(prefix + warningMessage + suffix);
        }
    }

    public void logWarnings(Logger logger, String prefix) {
        logWarnings(logger, prefix, "");
    }

    public void logWarnings(Logger logger) {
        logWarnings(logger, "", "");
    }

    /**
     * Returns null rather than an empty string when there is nothing to report. Otherwise warnings
     * come first and errors follow with nothing in between, e.g. "warnings: [w1]errors: [e1, e2]".
     */
    public String asString() {
        if(this.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String warnings = toStringWarnings();
        String errors = toStringErrors();

        if(warnings != null) {
            builder.append(warnings);
        }
        if(errors != null) {
            builder.append(errors);
        }

        return builder.toString();
    }

    /**
     * Null when there are no warnings, which lets asString skip this part; toStringErrors behaves
     * the same for errors.
     */
    public String toStringWarnings() {
        if(!warnings.isEmpty()) {
            return "warnings: " + warnings.toString();
        }
        return null;
    }

    public String toStringErrors() {
        if(!errors.isEmpty()) {
            return "errors: " + errors.toString();
        }
        return null;
    }
}
