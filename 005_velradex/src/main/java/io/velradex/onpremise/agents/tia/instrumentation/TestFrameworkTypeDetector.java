/*
 * Decides which test framework a class uses from the annotations recorded in its ClassSignature.
 * It checks class-level annotations first, then each method's annotations in order. When none
 * match, it checks whether the class extends junit.framework.TestCase directly or through a class
 * already recorded as extending it. That last check relies on a static list filled as classes are
 * examined, so a subclass is recognised only if its parent was detected earlier in the same run.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;

import java.util.ArrayList;
import java.util.List;

final public class TestFrameworkTypeDetector {

    private static Logger LOG = LogFactory.getLogger(TestFrameworkTypeDetector.class);
    private static final String JUNIT_3_STYLE_TEST_BASE_CLASS = "junit.framework.TestCase";
    private static final String TEST_ANOT = "Test";
    private static final String CUCUMBER = "cucumber";

    /**
     * Names of classes found to extend TestCase, stored with dots; only ever appended to and
     * scanned linearly on each lookup.
     */
    private static final List<String> classesExtendingTestCase = new ArrayList<>();

    private TestFrameworkTypeDetector() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static TestFramework detect(ClassSignature classSig) {
        TestFramework testFramework = detectTestFramework(classSig.getAnnotations());

        // A class-level match wins over method annotations; among methods, the first one whose
        // annotations resolve to a framework decides, and that early return skips the debug log
        // below.
        if (testFramework == null) {
            // Did not find a framework on class level, so search in methods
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

        // Edge case: Test-style JUnit3
        if (testFramework == null) {
            return detectJUnit3StyleTestClass(classSig);
        }

        return testFramework;
    }

    private static TestFramework detectTestFramework(List<AnnotationInfo> annotations) {

        if (!annotations.isEmpty()) {
            for (AnnotationInfo anot : annotations) {
                // The first annotation with simple name Test decides, even when its class is not a
                // known framework annotation: detectFramework then returns null and the remaining
                // annotations, including any RunWith, are not examined.
                if (TEST_ANOT.equals(anot.getName())) {
                    return TestFrameworkMeta.detectFramework(anot.getClassName());
                }
                //runWith cucumber :
                if ("RunWith".equals(anot.getName())) {
                    for (String key : anot.getSimpleValues().keySet()) {
                        // Any RunWith value whose string contains cucumber, such as a runner class
                        // in a cucumber package, marks the class as Cucumber; the cast assumes
                        // every simple value is a String.
                        if (((String) anot.getSimpleValues().get(key)).contains(CUCUMBER)) {
                            return TestFramework.Cucumber;
                        }

                    }
                }
            }
        }

        return null;
    }
    private static TestFramework detectJUnit3StyleTestClass(ClassSignature classSignature) {

        String superName = classSignature.getSuperName();
        // For example, if class a.B extends junit.framework.TestCase it is recorded as a.B, and a
        // later class whose superName is a.B is then detected as JUnit 3 style too.
        if (JUNIT_3_STYLE_TEST_BASE_CLASS.equals(superName) ||
                classesExtendingTestCase.contains(superName)) {
            // Remember the classes that extend TestCase,
            // so methods of their child classes will be considered as test methods to be instrumented
            String className = classSignature.getClassName().replace('/', '.');
            LOG.debug("JUnit 3 style tests detected in class {}", className);
            classesExtendingTestCase.add(className);
            return TestFramework.JUnit4WithJunit3Style;
        }

        return null;

    }

}
