package io.velradex.onpremise.agents.tests;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Null fields are omitted from JSON, so TIA-ignored tests serialize without annotation class or
 * value.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class IgnoredTest {
    /**
     * Test name
     */
    private final String name;
    /**
     * Reason for ignoring the test
     */
    private final String reason;
    /**
     * Ignore scope - 'method' or 'class'
     */
    private final String ignoreScope;
    /**
     * Ignore annotation class
     */
    private final String annotationClass;
    /**
     * Ignore annotation value
     */
    private final String annotationValue;

}
