/*
 * Holds, for each supported test framework, the annotation that marks a test, the one that marks
 * it ignored, and every annotation that counts as a test, and looks these up either by
 * TestFramework or by annotation class name. The static getters go through valueOf, so a framework
 * with no constant here, such as JUnit4WithJunit3Style or Cucumber, yields null or an empty
 * collection rather than an exception.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.onpremise.agentevents.events.testevents.TestFramework;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public enum TestFrameworkMeta {
    /**
     * JUnit4 lists Theory next to Test, so a method annotated only with Theory still counts as a
     * test, and detectFramework maps that annotation to JUnit4.
     */
    JUnit4(TestFramework.JUnit4,
            TestAnnotation.JUNIT4_TEST,
            TestAnnotation.JUNIT4_IGNORE,
            Collections.unmodifiableList(Arrays.asList(TestAnnotation.JUNIT4_TEST, TestAnnotation.JUNIT4_THEORY))),
    JUnit5(TestFramework.JUnit5,
            TestAnnotation.JUNIT5_TEST,
            TestAnnotation.JUNIT5_DISABLED,
            Collections.unmodifiableList(Arrays.asList(TestAnnotation.JUNIT5_TEST))),
    /**
     * TestNG passes its test annotation in the ignore slot as well, so getIgnoreAnnotation returns
     * the same annotation as getTestAnnotation for TestNG.
     */
    TestNG(TestFramework.TestNG,
            TestAnnotation.TESTNG_TEST,
            TestAnnotation.TESTNG_TEST,
            Collections.unmodifiableList(Arrays.asList(TestAnnotation.TESTNG_TEST)));

    private final TestFramework framework;
    private final TestAnnotation testAnnotation;
    private final TestAnnotation ignoreAnnotation;
    private final Collection<TestAnnotation> possibleTestAnnotations;

    TestFrameworkMeta(TestFramework framework,
                      TestAnnotation testAnnotation,
                      TestAnnotation ignoreAnnotation,
                      Collection<TestAnnotation> possibleTestAnnotations) {
        this.framework = framework;
        this.testAnnotation = testAnnotation;
        this.ignoreAnnotation = ignoreAnnotation;
        this.possibleTestAnnotations = possibleTestAnnotations;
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

    public Collection<TestAnnotation> getPossibleTestAnnotations() {
        return possibleTestAnnotations;
    }

    public static TestAnnotation getTestAnnotation(TestFramework framework) {
        TestFrameworkMeta meta = valueOf(framework);
        if (meta != null) {
            return meta.getTestAnnotation();
        } else {
            return null;
        }
    }

    /**
     * The test class visitor treats this empty result as no test annotation defined and leaves the
     * class uninstrumented, so returning empty rather than null spares it a null check.
     */
    public static Collection<TestAnnotation> getPossibleTestAnnotations(TestFramework framework) {
        TestFrameworkMeta meta = valueOf(framework);
        if (meta != null) {
            return meta.getPossibleTestAnnotations();
        } else {
            return Collections.emptySet();
        }
    }


    public static TestAnnotation getIgnoreAnnotation(TestFramework framework) {
        TestFrameworkMeta meta = valueOf(framework);
        if (meta != null) {
            return meta.getIgnoreAnnotation();
        } else {
            return null;
        }
    }


    /**
     * Linear scan over the constants; it overloads rather than replaces the enum's generated
     * valueOf(String). A null argument matches nothing because equals is called on the constant,
     * so the result is null.
     */
    public static TestFrameworkMeta valueOf(TestFramework framework) {
        for (TestFrameworkMeta val : TestFrameworkMeta.values()) {
            if (val.framework.equals(framework)) {
                return val;
            }
        }

        return null;
    }

    /**
     * Compares against fully qualified annotation class names and returns the first match in
     * declaration order; an unknown or null name returns null.
     */
    public static TestFramework detectFramework(String testAnnotation) {
        for (TestFrameworkMeta val : TestFrameworkMeta.values()) {
            for (TestAnnotation possibleTestAnnotation : val.possibleTestAnnotations) {
                if (possibleTestAnnotation.getClassName().equals(testAnnotation)) {
                    return val.framework;
                }
            }
        }

        return null;
    }

}
