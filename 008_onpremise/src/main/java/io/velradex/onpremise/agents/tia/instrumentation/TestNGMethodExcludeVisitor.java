package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.AnnotationNode;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;

/**
 * This class is designed to visit a code and exclude a TestNG method, i.e by injecting a false annotation.
 *
 * Visitor pattern is used.
 *
 * 1. The original test method in the testNG test class is visited by this visitor.
 * 2. If the test is the excluded test then a false annotation is injected.
 */
public class TestNGMethodExcludeVisitor extends MethodExcludeVisitor {

    private static Logger LOG = LogFactory.getLogger(TestNGMethodExcludeVisitor.class);

    private boolean enableFalseAdded = false;

    public TestNGMethodExcludeVisitor(int access, String name, String desc, String signature, String[] exceptions, MethodVisitor methodVisitor, String testClassName) {
        super(access, name, desc, signature, exceptions, methodVisitor, testClassName);
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {

        // The existing TestNG @Test annotation is dropped; it is replaced by the injected one with enabled=false.
        if(!enableFalseAdded) {
            // Returning null removes the original @Test from the output, so the class does not end
            // up carrying two @Test annotations.
            if (descriptor.equals(TestAnnotation.TESTNG_TEST.getDesc())) {
                LOG.debug("existing annotation '{}' removed from test '{}'", TestAnnotation.TESTNG_TEST.getName(), buildTestFullName());
                return null;
            }
        }
        return super.visitAnnotation(descriptor, visible);
    }

    @Override
    protected void injectIgnoreAnnotation() {

        // The replacement @Test carries only enabled=false; attributes from the dropped original,
        // such as groups, are not copied over.
        AnnotationNode testAnnotation = new AnnotationNode(Opcodes.ASM7, TestAnnotation.TESTNG_TEST.getDesc());
        testAnnotation.visit("enabled", false);

        // The visible annotation list is created lazily, so it is null for a method that has not
        // yet collected any visible annotations.
        if(visibleAnnotations == null) {
            visibleAnnotations = new ArrayList<>();
        }
        visibleAnnotations.add(testAnnotation);

        LOG.debug("annotation '{}({}=false)' added to test '{}'", TestAnnotation.TESTNG_TEST.getName(), "enabled", buildTestFullName());
    }

}
