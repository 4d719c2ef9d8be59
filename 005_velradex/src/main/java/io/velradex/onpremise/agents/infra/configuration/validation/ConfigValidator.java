package io.velradex.onpremise.agents.infra.configuration.validation;

/** Checks one setting's value; every problem found goes into the result. */
public interface ConfigValidator<T> {
    ValidationResult validate(T value);
}
