package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.AnnotationNode;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;

public class TestNGMethodExcludeVisitor extends MethodExcludeVisitor {
    private static Logger LOG = LogFactory.getLogger(TestNGMethodExcludeVisitor.class);

    private boolean enableFalseAdded = false;

    public TestNGMethodExcludeVisitor(int access, String name, String desc, String signature, String[] exceptions,
                                      MethodVisitor methodVisitor, String testClassName) {
        super(access, name, desc, signature, exceptions, methodVisitor, testClassName);
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        AnnotationVisitor parentVisitor;
        // Returning null makes ASM skip the original @Test entirely, so the method does not end up
        // with two @Test annotations.
        if (!enableFalseAdded && descriptor.equals(TestAnnotation.TESTNG_TEST.getDesc())) {
            // just remove any @Test(...) annotation and add self-defined @Test(enabled = false)
            LOG.debug("existing annotation '{}' removed from test '{}'", TestAnnotation.TESTNG_TEST.getName(), buildTestFullName());
            parentVisitor = null;
        } else {
            parentVisitor = super.visitAnnotation(descriptor, visible);
        }

        return parentVisitor;
    }

    @Override
    protected void injectIgnoreAnnotation() {
        final String ENABLIED = "enabled";

        // add self-defined @Test(enabled = false)
        AnnotationNode testAnnotation = new AnnotationNode(Opcodes.ASM7, TestAnnotation.TESTNG_TEST.getDesc());
        testAnnotation.visit(ENABLIED, false);
        // visibleAnnotations is null when the method kept no visible annotations, for example when
        // @Test was its only one.
        if (visibleAnnotations == null) {
            visibleAnnotations = new ArrayList<>();
        }
        visibleAnnotations.add(testAnnotation);

        LOG.info("annotation '{}({}=false)' added to test '{}'", TestAnnotation.TESTNG_TEST.getName(), ENABLIED, buildTestFullName());
    }
}
