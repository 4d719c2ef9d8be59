/*
 * Works out which test framework a class uses from its signature. Class-level annotations are
 * checked first, then each method's annotations in order, and the first hit wins. Failing that,
 * the class counts as JUnit3 style if it extends `TestCase` or a class already detected as such.
 * That fallback relies on a static list, so the result depends on the order classes are processed.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.TestFramework;
import lombok.experimental.UtilityClass;

import java.util.ArrayList;
import java.util.List;

@UtilityClass
public final class TestFrameworkTypeDetector {

    private static Logger LOG = LogFactory.getLogger(TestFrameworkTypeDetector.class);

    private final static String JUNIT_3_STYLE_TEST_BASE_CLASS = "junit.framework.TestCase";
    private final static String TEST_ANOT = "Test";
    private final static String RUN_WITH_ANOT = "RunWith";
    private final static String CUCUMBER = "cucumber";
    /**
     * Shared by all calls for the life of the class loader; each JUnit3-style class found is
     * appended in dotted form, so a subclass is only recognised if its superclass was detected
     * earlier.
     */
    private final static List<String> classesExtendingTestCase = new ArrayList<>();

    public static TestFramework detect(ClassSignature classSig) {
        TestFramework testFramework = detectTestFramework(classSig.getAnnotations());
        if (testFramework == null) {
            for (MethodSignature mSig : classSig.getMethods()) {
                testFramework = detectTestFramework(mSig.getAnnotations());
                if (testFramework != null) {
                    return testFramework;
                }
            }
        }
        if (testFramework != null) {
            LOG.debug("Detected class test testFramework: {}", testFramework);
        }
        if (testFramework == null) {
            return detectJUnit3StyleTestClass(classSig);
        }
        else {
            return testFramework;
        }
    }

    private static TestFramework detectTestFramework(List<AnnotationInfo> annotations) {
        // An empty list returns null at once, so a class without annotations moves on to its
        // methods.
        if (annotations.isEmpty()) {
            return null;
        }
        for (AnnotationInfo anot : annotations) {
            // Matched by simple name; the first `Test` annotation decides, and if its class maps
            // to no framework the method returns null without checking the rest.
            if (TEST_ANOT.equals(anot.getName())) {
                return TestFrameworkMeta.detectFramework(anot.getClassName());
            }
            else if (RUN_WITH_ANOT.equals(anot.getName())) {
                for (String key : anot.getSimpleValues().keySet()) {
                    // Each `RunWith` value is cast to String, and any value containing "cucumber"
                    // selects Cucumber.
                    if (((String) anot.getSimpleValues().get(key)).contains(CUCUMBER)) {
                        return TestFramework.Cucumber;
                    }
                }
            }
        }
        return null;
    }

    /*
     * A class is considered as  a test class in JUnit3 style if it doesn't have any annotations (e.g. @Test)
     * and extends junit.framework.TestCase or extends a class which is  identified as a test class in JUnit3 style
     */
    private static TestFramework detectJUnit3StyleTestClass(ClassSignature classSignature) {
        String superName = classSignature.getSuperName();
        if (JUNIT_3_STYLE_TEST_BASE_CLASS.equals(superName) || classesExtendingTestCase.contains(superName)) {
            // Converted to dots to match the dotted form used by the base-class constant and by
            // later `superName` checks.
            String className = classSignature.getClassName().replace('/', '.');
            LOG.debug("JUnit 3 style tests detected in class {}", className);
            classesExtendingTestCase.add(className);
            return TestFramework.JUnit4WithJunit3Style;
        }
        return null;
    }



}
