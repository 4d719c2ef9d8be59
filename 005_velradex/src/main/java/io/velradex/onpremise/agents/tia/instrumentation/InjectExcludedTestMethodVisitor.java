package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodNode;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

/**
 * An excluded test that a test class inherits: the class gets its own empty 'public void name()'
 * carrying the framework's test annotation and its skip annotation, which hides the inherited
 * test and makes the framework report it as skipped.
 */
public class InjectExcludedTestMethodVisitor extends MethodNode {

    private static final Logger LOG = LogFactory.getLogger(InjectExcludedTestMethodVisitor.class);

    public InjectExcludedTestMethodVisitor(String className, String methodName, TestFramework testFramework) {
        // A public no-arg void method, as the test frameworks require. The same name and ()V make
        // it override the inherited test.
        super(Opcodes.ASM9, Opcodes.ACC_PUBLIC, methodName, "()V", null, null);

        TestFrameworkMeta meta = TestFrameworkMeta.valueOf(testFramework);
        // TestNG skips through @Test(enabled = false) rather than a separate ignore annotation.
        if (meta == TestFrameworkMeta.TestNG) {
            AnnotationVisitor testAnnotation = visitAnnotation(meta.getTestAnnotation().getDesc(), true);
            testAnnotation.visit("enabled", false);
            testAnnotation.visitEnd();
        } else if (meta != null) {
            visitAnnotation(meta.getTestAnnotation().getDesc(), true).visitEnd();
            visitAnnotation(meta.getIgnoreAnnotation().getDesc(), true).visitEnd();
        }

        visitCode();
        visitInsn(Opcodes.RETURN);
        // The body is a bare return: stack 0 and one local, for 'this'.
        visitMaxs(0, 1);
        visitEnd();
        LOG.info("Injected excluded super-class test '{}.{}'", className, methodName);
    }
}
