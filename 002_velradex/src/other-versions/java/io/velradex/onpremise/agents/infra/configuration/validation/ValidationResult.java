/*
 * Collects error and warning messages from validators; each add method returns this, so calls
 * chain, and add merges another result. Only errors decide isValid, while isEmpty needs both lists
 * empty. The log overloads accept either an slf4j Logger or ILogger and all lead to the
 * three-argument forms, which wrap each message in the prefix and suffix. asString gives one line
 * of text, or null when there is nothing to report.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

import io.velradex.onpremise.agents.infra.logging.ILogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.slf4j.Logger;

/**
 * EqualsAndHashCode compares both lists, so two results holding the same messages in the same
 * order are equal.
 */
@ToString
@Getter
@EqualsAndHashCode
@NoArgsConstructor
public final class ValidationResult {
    /**
     * The Lombok getter returns these live lists, so a caller can change them directly.
     */
    private final List<String> errors = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();

    public boolean isEmpty(){
        return errors.isEmpty() && warnings.isEmpty();
    }

    public ValidationResult addError(String error){
        errors.add(error);
        return this;
    }

    public ValidationResult addErrors(List<String> errors){
        this.errors.addAll(errors);
        return this;
    }

    public ValidationResult addErrors(String... errors){
        this.errors.addAll(Arrays.asList(errors));
        return this;
    }

    public ValidationResult addWarning(String warning){
        warnings.add(warning);
        return this;
    }

    public ValidationResult addWarnings(List<String> warnings){
        this.warnings.addAll(warnings);
        return this;
    }

    public ValidationResult addWarnings(String... warnings){
        this.warnings.addAll(Arrays.asList(warnings));
        return this;
    }

    /**
     * Order is kept: this object's messages stay first and the other result's follow.
     */
    public ValidationResult add(ValidationResult otherResult) {
        this.errors.addAll(otherResult.errors);
        this.warnings.addAll(otherResult.warnings);
        return this;
    }

    /**
     * A result that holds only warnings still counts as valid.
     */
    public boolean isValid(){
        return errors.isEmpty();
    }

    public void logAll(Logger logger, String errorPrefix, String errorSuffix){
        logErrors(logger, errorPrefix, errorSuffix);
        // Every logAll overload logs errors before warnings, passing the same prefix and suffix to
        // both.
        logWarnings(logger, errorPrefix, errorSuffix);
    }

    public void logAll(ILogger logger, String errorPrefix, String errorSuffix){
        logErrors(logger, errorPrefix, errorSuffix);
        logWarnings(logger, errorPrefix, errorSuffix);
    }

    public void logAll(Logger logger, String errorPrefix){
        logErrors(logger, errorPrefix);
        logWarnings(logger, errorPrefix);
    }

    public void logAll(ILogger logger, String errorPrefix){
        logErrors(logger, errorPrefix);
        logWarnings(logger, errorPrefix);
    }

    public void logAll(Logger logger){
        logErrors(logger);
        logWarnings(logger);
    }

    public void logAll(ILogger logger){
        logErrors(logger);
        logWarnings(logger);
    }

    public void logErrors(ILogger logger, String errorPrefix, String errorSuffix){
        for(String errorMessage : errors){
            // Plain concatenation with no separator: the prefix "Config: " and the message "X" log
            // as "Config: X".
            logger.error(errorPrefix + errorMessage + errorSuffix);
        }
    }

    public void logErrors(ILogger logger, String errorPrefix){
        logErrors(logger, errorPrefix,"");
    }

    public void logErrors(ILogger logger){
        logErrors(logger, "", "");
    }

    public void logErrors(Logger logger, String errorPrefix, String errorSuffix){
        for(String errorMessage : errors){
            logger.error(errorPrefix + errorMessage + errorSuffix);
        }
    }

    public void logErrors(Logger logger, String errorPrefix){
        logErrors(logger, errorPrefix,"");
    }

    public void logErrors(Logger logger){
        logErrors(logger, "", "");
    }

    public void logWarnings(ILogger logger, String errorPrefix, String errorSuffix){
        for(String warningMessage : warnings){
            // ILogger is called through warning, while the slf4j overload below uses warn.
            logger.warning(errorPrefix + warningMessage + errorSuffix);
        }
    }

    public void logWarnings(ILogger logger, String errorPrefix){
        logWarnings(logger, errorPrefix,"");
    }

    public void logWarnings(ILogger logger){
        logWarnings(logger, "", "");
    }

    public void logWarnings(Logger logger, String errorPrefix, String errorSuffix){
        for(String warningMessage : warnings){
            logger.warn(errorPrefix + warningMessage + errorSuffix);
        }
    }

    public void logWarnings(Logger logger, String errorPrefix){
        logWarnings(logger, errorPrefix,"");
    }

    public void logWarnings(Logger logger){
        logWarnings(logger, "", "");
    }

    public String asString(){
        // Returns null rather than "" when both lists are empty, so callers must check for null.
        if(isEmpty()){return null;}

        StringBuilder builder = new StringBuilder();
        String warnings = toStringWarnings ();
        String errors = toStringErrors ();

        // Warnings come first with no separator between the parts: one warning "w" and one error
        // "e" give "warnings: [w]errors: [e]".
        if(warnings != null) {builder.append(warnings);}
        if(errors != null) {builder.append(errors);}

        return builder.toString();
    }

    /**
     * Returns null when there are no warnings, which lets asString skip this part.
     */
    public String toStringWarnings (){
        if(!warnings.isEmpty())
            return "warnings: " + warnings.toString ();

        return null;
    }

    public String toStringErrors (){
        if(!errors.isEmpty())
            return "errors: " + errors.toString();

        return null;
    }
}
