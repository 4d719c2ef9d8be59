/*
 * Rewrites, in a java agent, each class whose dotted name matches a wildcard pattern so that every
 * method with a body runs inside a handler for any Throwable. transform parses the bytes, hands
 * each concrete method to TryCatchMethodVisitor, and writes the class back with frames recomputed.
 * The handler passes the caught exception to ExceptionNotifierHolder.notifyException and then
 * throws it again. Any failure while rewriting is logged as a warning, and the class keeps its
 * original bytes.
 */
package io.velradex.onpremise.agents.testlistener.debug.transformer;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.debug.utils.ExceptionNotifierHolder;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;

/**
 * Wraps each method of the classes in the exceptions-notifier namespace in a try-catch that reports
 * the exception (ExceptionNotifierHolder) and throws it again. Without a namespace it does nothing.
 */
public class TryCatchWrapperTransformer implements ClassFileTransformer {

    private final WildcardPattern includes;

    public TryCatchWrapperTransformer(String exceptionsNotifierIncludesNamespace) {
        this.includes = StringUtils.isNullOrEmpty(exceptionsNotifierIncludesNamespace)
                ? null : new WildcardPattern(exceptionsNotifierIncludesNamespace);
    }

    @Override
    public byte[] transform(final ClassLoader loader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classfileBuffer) {
        // The JVM passes internal names such as a/b/C, so they become a.b.C before matching; a
        // null name is skipped.
        if (includes == null || className == null || !includes.matches(className.replace('/', '.'))) {
            // Returning null tells the instrumentation framework to keep the class unchanged.
            return null;
        }
        try {
            ClassReader reader = new ClassReader(classfileBuffer);
            // ASM may load classes through getClassLoader to find common supertypes when it
            // computes frames, so the class's own loader is used when there is one.
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_FRAMES) {
                @Override
                protected ClassLoader getClassLoader() {
                    return loader != null ? loader : super.getClassLoader();
                }
            };
            reader.accept(new ClassVisitor(Opcodes.ASM7, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
                    // Abstract and native methods have no code to wrap, so they are copied as they
                    // are.
                    if ((access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) != 0) {
                        return mv;
                    }
                    return new TryCatchMethodVisitor(mv, access, name, descriptor);
                }
            }, ClassReader.EXPAND_FRAMES);
            return writer.toByteArray();
        } catch (Throwable e) {
            AgentLifeCycle.notifyExceptionWarning(TryCatchWrapperTransformer.class,
                    "Failed to wrap methods of class '" + className + "'", e);
            return null;
        }
    }

    private static class TryCatchMethodVisitor extends AdviceAdapter {
        private final Label start = new Label();
        private final Label end = new Label();
        private final Label handler = new Label();

        TryCatchMethodVisitor(MethodVisitor mv, int access, String name, String descriptor) {
            super(Opcodes.ASM7, mv, access, name, descriptor);
        }

        @Override
        protected void onMethodEnter() {
            // For constructors, AdviceAdapter calls this only after the super or this constructor
            // call, so that call stays outside the protected range.
            visitLabel(start);
        }

        @Override
        public void visitMaxs(int maxStack, int maxLocals) {
            // Added after the method's own entries, so its own handlers are tried first.
            visitTryCatchBlock(start, end, handler, "java/lang/Throwable");
            visitLabel(end);
            // The handler starts where the range ends, so the handler's own code is not covered by
            // the range it handles.
            visitLabel(handler);
            // notifyException consumes one reference, and the duplicate stays on the stack for the
            // throw.
            dup();
            visitMethodInsn(Opcodes.INVOKESTATIC, Type.getInternalName(ExceptionNotifierHolder.class),
                    "notifyException", "(Ljava/lang/Throwable;)V", false);
            throwException();
            // COMPUTE_FRAMES also recomputes max sizes, so the extra stack slot used by dup is
            // accounted for.
            super.visitMaxs(maxStack, maxLocals);
        }
    }
}
