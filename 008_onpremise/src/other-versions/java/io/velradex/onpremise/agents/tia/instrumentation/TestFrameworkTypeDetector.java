/*
 * Works out which test framework a class belongs to from its annotations: those on the class
 * first, then each method's in order. An annotation named "Test" is resolved through
 * TestFrameworkMeta by its class name. A "RunWith" annotation whose value contains "cucumber"
 * marks a Cucumber class. Returns null when nothing is recognised.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.experimental.UtilityClass;

import java.util.List;

@UtilityClass
public class TestFrameworkTypeDetector
{
    private static Logger LOG = LogFactory.getLogger(TestFrameworkTypeDetector.class);

    private static final String TEST_ANOT = "Test";
    private static final String RUN_WITH_ANOT = "RunWith";
    private static final String CUCUMBER = "cucumber";

    public static TestFramework detect(ClassSignature classSig) {

        TestFramework testFramework = detectTestFramework(classSig.getAnnotations());

        if(testFramework == null) {
            for (MethodSignature mSig : classSig.getMethods()) {
                testFramework = detectTestFramework(mSig.getAnnotations());
                // The first method with a recognised annotation decides the result, so later
                // methods are not checked.
                if(testFramework != null) {
                    return testFramework;
                }
            }
        }

        // A non-null result reaches this point only when the class annotations decided it, because
        // the method loop returns directly.
        if(testFramework != null) {
            LOG.debug("Detected class test testFramework: {}", testFramework);
        }
        return testFramework;
    }

    private static TestFramework detectTestFramework(List<AnnotationInfo> annotations) {
        if (!annotations.isEmpty()) {
            for (AnnotationInfo anot : annotations) {

                // A "Test"-named annotation ends the scan of this list even when its class name is
                // unknown and null comes back. A RunWith later in the same list is then not
                // examined.
                if(TEST_ANOT.equals(anot.getName())) {
                    return TestFrameworkMeta.detectFramework(anot.getClassName());
                }
                else if(RUN_WITH_ANOT.equals(anot.getName())) {
                    for (String key : anot.getSimpleValues().keySet()) {
                        // The match is case-sensitive, so a value containing only "Cucumber" does
                        // not count.
                        if (((String) anot.getSimpleValues().get(key)).contains(CUCUMBER)) {
                            return TestFramework.Cucumber;
                        }
                    }
                }
            }
        }
        return null;
    }

}
