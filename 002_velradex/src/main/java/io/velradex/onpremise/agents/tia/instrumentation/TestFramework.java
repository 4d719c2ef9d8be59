package io.velradex.onpremise.agents.tia.instrumentation;

/**
 * Undefined and the frameworks without a TestFrameworkMeta entry make valueOf return null.
 */
public enum TestFramework {
    JUnit4,
    JUnit5,
    TestNG,
    JMeter,
    JUnit3,
    Undefined;
}
