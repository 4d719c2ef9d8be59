package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.AnnotationNode;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

/**
 * For JUnit 4/5 this adds the framework's ignore/disabled annotation to an excluded test method.
 * Nothing is added if that annotation is already present.
 */
public class JUnitMethodExcludeVisitor extends MethodExcludeVisitor {
    private static Logger LOG = LogFactory.getLogger(JUnitMethodExcludeVisitor.class);

    private boolean skipTestAnnotationExists = false;

    private boolean testMethod = false;

    private final TestFramework testFramework;

    public JUnitMethodExcludeVisitor(int access, String name, String desc, String signature, String[] exceptions,
                                     MethodVisitor methodVisitor, String testClassName, TestFramework testFramework) {
        super(access, name, desc, signature, exceptions, methodVisitor, testClassName);
        this.testFramework = testFramework;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        AnnotationVisitor av = super.visitAnnotation(descriptor, visible);

        // The super call comes first, so existing annotations are kept. This method only records
        // what it saw.
        TestAnnotation ignoreAnnotation  = TestFrameworkMeta.valueOf(testFramework).getIgnoreAnnotation();
        if (descriptor.equals(ignoreAnnotation.getDesc())) {
            skipTestAnnotationExists = true;
            LOG.info("annotation '{}' already exists at test '{}'", ignoreAnnotation.getName(), buildTestFullName());
        }

        if (descriptor.equals(TestFrameworkMeta.valueOf(testFramework).getTestAnnotation().getDesc())) {
            testMethod = true;
            LOG.debug("test method '{}' detected", buildTestFullName());
        }

        return av;
    }

    @Override
    protected void injectIgnoreAnnotation() {
        // Only methods carrying the framework's test annotation get the ignore annotation. A
        // second ignore annotation is never added.
        if (!skipTestAnnotationExists && testMethod) {
            TestAnnotation ignoreAnnotation  = TestFrameworkMeta.valueOf(testFramework).getIgnoreAnnotation();
            visibleAnnotations.add(new AnnotationNode(Opcodes.ASM7, ignoreAnnotation.getDesc()));
            LOG.info("annotation '{}' added to '{}'", ignoreAnnotation.getName(), buildTestFullName());
        }
    }
}
