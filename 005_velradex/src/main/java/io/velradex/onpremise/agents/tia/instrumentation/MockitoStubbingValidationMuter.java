/*
 * Sits on an annotation visitor and rewrites its value element when it is a class reference to one
 * of the two listed runner classes, appending $Silent to name the runner's nested class. Every
 * other element passes through as read, and the test class name is kept only for logging.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

/**
 * A test class run with Mockito's strict runner fails with unnecessary stubbings when some of its
 * tests are skipped by TIA: its RunWith value is turned into the runner's Silent variant.
 */
public class MockitoStubbingValidationMuter extends AnnotationVisitor {

    private static final Logger LOG = LogFactory.getLogger(MockitoStubbingValidationMuter.class);

    private static final String VALUE = "value";
    /**
     * Internal (slash-separated) names, compared against Type.getInternalName.
     */
    private static final String[] STRICT_RUNNERS = {
            "org/mockito/junit/MockitoJUnitRunner", "org/mockito/runners/MockitoJUnitRunner"};
    private static final String SILENT_SUFFIX = "$Silent";

    private final String testClassName;

    public MockitoStubbingValidationMuter(int api, AnnotationVisitor annotationVisitor, String testClassName) {
        super(api, annotationVisitor);
        this.testClassName = testClassName;
    }

    @Override
    public void visit(String name, Object value) {
        // Only a value element holding a class type is examined; ASM reports a Class annotation
        // value as a Type.
        if (VALUE.equals(name) && value instanceof Type) {
            String runner = ((Type) value).getInternalName();
            for (String strictRunner : STRICT_RUNNERS) {
                if (strictRunner.equals(runner)) {
                    // For example, org/mockito/junit/MockitoJUnitRunner becomes
                    // org/mockito/junit/MockitoJUnitRunner$Silent. The loop keeps comparing the
                    // original runner, so at most one entry matches.
                    value = Type.getObjectType(runner + SILENT_SUFFIX);
                    LOG.info("Test class '{}': runner '{}' replaced by '{}'", testClassName, runner, runner + SILENT_SUFFIX);
                }
            }
        }
        // Forwarded in every case, with either the original value or the replaced one.
        super.visit(name, value);
    }
}
