package io.velradex.onpremise.agents.tia.instrumentation;

public enum TestFrameworkMeta {
    JUnit4(TestFramework.JUnit4, TestAnnotation.JUNIT4_TEST, TestAnnotation.JUNIT4_IGNORE),
    JUnit5(TestFramework.JUnit5, TestAnnotation.JUNIT5_TEST, TestAnnotation.JUNIT5_DISABLED),
    TestNG(TestFramework.TestNG, TestAnnotation.TESTNG_TEST, TestAnnotation.TESTNG_TEST); // Note - TestNG has no @Ignore annotation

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


    /**
     * Returns null for frameworks without metadata: JMeter, JUnit3 and Undefined.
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
     * Matches the fully qualified annotation class name. Returns null for any other annotation
     * named Test.
     */
    public static TestFramework detectFramework(String testAnnotation) {
        for (TestFrameworkMeta val : values()) {
            if (val.testAnnotation.getClassName().equals(testAnnotation)) {
                return val.framework;
            }
        }

        return null;
    }

}
