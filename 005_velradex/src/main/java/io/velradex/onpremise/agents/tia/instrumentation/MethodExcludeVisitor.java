package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodNode;

/**
 * Collects an excluded test method whole, lets the framework's subclass add the annotation that
 * makes the framework skip it, then hands the method on to the next visitor.
 */
public abstract class MethodExcludeVisitor extends MethodNode {

    private final MethodVisitor methodVisitor;
    private final String testClassName;

    protected MethodExcludeVisitor(int access, String name, String desc, String signature, String[] exceptions,
                                   MethodVisitor methodVisitor, String testClassName) {
        super(Opcodes.ASM9, access, name, desc, signature, exceptions);
        this.methodVisitor = methodVisitor;
        this.testClassName = testClassName;
    }

    protected abstract void injectIgnoreAnnotation();

    protected String buildTestFullName() {
        // name is the method name held by MethodNode.
        return testClassName + "." + name;
    }

    @Override
    public void visitEnd() {
        // The annotation is added before the node is replayed, so the next visitor receives it
        // with the method.
        injectIgnoreAnnotation();
        super.visitEnd();
        // With no next visitor, the method is collected but not passed on, so it is left out of
        // the output.
        if (methodVisitor != null) {
            accept(methodVisitor);
        }
    }
}
