package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.lombok.experimental.UtilityClass;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

@UtilityClass
public final class TestFrameworkTypeDetector {
    private static Logger LOG = LogFactory.getLogger(TestFrameworkTypeDetector.class);

    private static final String TEST_ANOT = "Test";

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
            LOG.debug("Detected class test testFramework: {}", testFramework.toString());
        }
        return testFramework;
    }

    private static TestFramework detectTestFramework(List<AnnotationInfo> annotations) {
        if (!annotations.isEmpty()) {
            for (AnnotationInfo anot : annotations) {
                // Only the first annotation with the simple name "Test" is checked. If its class
                // is not a known framework, the result is null even if another annotation in the
                // list would match.
                if (TEST_ANOT.equals(anot.getName())) {
                    return TestFrameworkMeta.detectFramework(anot.getClassName());
                }
            }
        }

        return null;
    }

}
