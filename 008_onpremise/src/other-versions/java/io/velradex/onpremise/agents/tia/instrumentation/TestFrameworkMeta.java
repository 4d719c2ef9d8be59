/*
 * Maps each supported test framework to the annotation that marks a test and the one used to
 * disable it. Callers can look up either annotation by framework, or resolve a framework from an
 * annotation class name. Every lookup scans values() in declaration order and returns null instead
 * of throwing when nothing matches.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

/**
 *
 * Enum of all supported test frameworks.
 *
 */
public enum TestFrameworkMeta {

    JUnit4(TestFramework.JUnit4, TestAnnotation.JUNIT4_TEST, TestAnnotation.JUNIT4_IGNORE),
    JUnit5(TestFramework.JUnit5, TestAnnotation.JUNIT5_TEST, TestAnnotation.JUNIT5_DISABLED),
    /**
     * TestNG has no separate ignore annotation, so its test annotation doubles as the ignore one;
     * a TestNG test is disabled by adding that annotation again with enabled=false.
     */
    TestNG(TestFramework.TestNG, TestAnnotation.TESTNG_TEST, TestAnnotation.TESTNG_TEST);

    private final TestFramework framework;
    private final TestAnnotation testAnnotation;
    private final TestAnnotation ignoreAnnotation;

    TestFrameworkMeta(TestFramework framework, TestAnnotation testAnnotation, TestAnnotation ignoreAnnotation) {
        this.framework = framework;
        this.testAnnotation = testAnnotation;
        this.ignoreAnnotation = ignoreAnnotation;
    }

    public TestFramework getTestFramework() {
        return framework;
    }

    public TestAnnotation getTestAnnotation() {
        return testAnnotation;
    }

    public TestAnnotation getIgnoreAnnotation() {
        return ignoreAnnotation;
    }

    public static TestAnnotation getTestAnnotation(TestFramework framework) {

        TestFrameworkMeta meta = valueOf(framework);
        if (meta != null) {
            return meta.getTestAnnotation();
        }
        return null;
    }

    public static TestAnnotation getIgnoreAnnotation(TestFramework framework) {

        TestFrameworkMeta meta = valueOf(framework);
        if (meta != null) {
            return meta.getIgnoreAnnotation();
        }
        return null;
    }

    /**
     * Overloads the generated valueOf(String). A framework with no entry here, such as Cucumber,
     * or a null argument yields null, and the two static getters above pass that null on.
     */
    public static TestFrameworkMeta valueOf(TestFramework framework) {
        for (TestFrameworkMeta val : values()) {
            if (val.framework.equals(framework)) {
                return val;
            }
        }
        return null;
    }

    /**
     * Compares against each entry's full annotation class name, and the first match in declaration
     * order wins.
     */
    public static TestFramework detectFramework(String testAnnotation) {
        for (TestFrameworkMeta val : values()) {
            if(val.testAnnotation.getClassName().equals(testAnnotation)) {
                return val.framework;
            }
        }
        return null;
    }
}
