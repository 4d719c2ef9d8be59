/*
 * Surrounds the agent's own transformers with a pair of retransform-capable transformers. For a
 * debugged class, the before transformer parses the incoming bytes into the data-before part of a
 * DebugClassSignatureInfo and keeps it in pending. The after transformer removes that entry,
 * parses the bytes it now sees into data-after, and sends the pair as an INFO super-user message.
 * Both only read the bytes and return null. The caller must register the before transformer ahead
 * of the agent's transformers and the after transformer behind them, because the JVM runs
 * transformers in the order they were added.
 */
package io.velradex.onpremise.agents.testlistener.debug.transformer;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugAnnotationAttrInfo;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugAnnotationInfo;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugClassSignatureInfo;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugCockpitClassSignatureInfo;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugMethodInfo;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugSignatureInfo;
import io.velradex.onpremise.agents.tia.config.NotifyInstrumentationInfoSettings;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * For the classes of the debug-instrumentation namespace, reads the class signature before the
 * agent's transformers run and after them, and reports both to the cockpit. Without a namespace no
 * transformer is added.
 */
public class DebugSignatureTransformerHelper {

    private final WildcardPattern includes;
    private final WildcardPattern excludes;
    /**
     * Keyed by class name and loader identity, so the same class name in two loaders is tracked
     * separately. An entry lives from the before pass to the matching after pass.
     */
    private final Map<String, DebugClassSignatureInfo> pending = new ConcurrentHashMap<>();

    public DebugSignatureTransformerHelper(NotifyInstrumentationInfoSettings settings) {
        String includeNamespace = settings.getDebugInstrumentationIncludeNamespace();
        String excludeNamespace = settings.getDebugInstrumentationExcludeNamespace();
        // An empty include namespace turns the feature off. With includes null, neither add method
        // registers anything, which is why isDebugged can use includes without a null check.
        this.includes = StringUtils.isNullOrEmpty(includeNamespace) ? null : new WildcardPattern(includeNamespace);
        // Excludes are optional; without them every included class is debugged.
        this.excludes = StringUtils.isNullOrEmpty(excludeNamespace) ? null : new WildcardPattern(excludeNamespace);
    }

    public void addBeforeDebugSignatureTransformer(Instrumentation instrumentation) {
        if (includes != null) {
            // The second argument true makes the transformer retransform-capable, so it sees
            // retransformed classes as well as newly loaded ones.
            instrumentation.addTransformer(new SignatureTransformer(true), true);
        }
    }

    public void addAfterDebugSignatureTransformer(Instrumentation instrumentation) {
        if (includes != null) {
            instrumentation.addTransformer(new SignatureTransformer(false), true);
        }
    }

    private boolean isDebugged(String className) {
        // Exclude wins over include, so a name matching both is skipped. Both patterns are matched
        // against dotted class names.
        return includes.matches(className) && (excludes == null || !excludes.matches(className));
    }

    private static String key(String className, ClassLoader loader) {
        // identityHashCode avoids calling the loader's own hashCode, and the bootstrap loader,
        // passed as null, gives 0. For example, a.b.Foo in a loader with identity hash 12345 gives
        // the key a.b.Foo@12345.
        return className + "@" + System.identityHashCode(loader);
    }

    private class SignatureTransformer implements ClassFileTransformer {
        private final boolean before;

        SignatureTransformer(boolean before) {
            this.before = before;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                ProtectionDomain protectionDomain, byte[] classfileBuffer) {
            // With no class name there is nothing to match against the patterns, so the class is
            // skipped.
            if (className == null) {
                return null;
            }
            // Internal names use slashes; this gives the dotted form that the patterns and the
            // models use, so a/b/Foo becomes a.b.Foo.
            String dotClassName = className.replace('/', '.');
            if (!isDebugged(dotClassName)) {
                return null;
            }
            try {
                if (before) {
                    DebugClassSignatureInfo info = new DebugClassSignatureInfo(dotClassName, loader, classBeingRedefined);
                    readSignature(classfileBuffer, info.getDataBefore());
                    // A later before pass for the same key replaces an entry that has not yet had
                    // its after pass.
                    pending.put(key(dotClassName, loader), info);
                } else {
                    // Removing the entry rather than reading it means each before pass yields at
                    // most one report.
                    DebugClassSignatureInfo info = pending.remove(key(dotClassName, loader));
                    // With no entry the before pass did not record this class, for example because
                    // it failed, and nothing is reported.
                    if (info != null) {
                        readSignature(classfileBuffer, info.getDataAfter());
                        AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO,
                                new DebugCockpitClassSignatureInfo(info).asJsonString());
                    }
                }
            } catch (Throwable e) {
                // Any Throwable, including errors from parsing, becomes a warning and does not
                // propagate into class loading.
                AgentLifeCycle.notifyExceptionWarning(DebugSignatureTransformerHelper.class,
                        "Failed to read the signature of class '" + dotClassName + "'", e);
            }
            // Null tells the JVM that this transformer leaves the bytes unchanged.
            return null;
        }
    }

    /**
     * Fills info from the raw bytes with ASM. The class header gives the super name and the
     * interfaces, and each class and method annotation is recorded with its plain and enum
     * attributes. SKIP_CODE skips method bodies, since only signatures are read.
     */
    static void readSignature(byte[] classBytes, final DebugSignatureInfo info) {
        new ClassReader(classBytes).accept(new ClassVisitor(Opcodes.ASM7) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                info.setSuperClassName(superName);
                info.setInterfaces(interfaces);
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                DebugAnnotationInfo annotation = new DebugAnnotationInfo(descriptor);
                info.getAnnotations().add(annotation);
                // Returning a visitor makes ASM report this annotation's attributes into the entry
                // just added.
                return new AttributesVisitor(annotation);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                // ASM visits a method's annotations after visitMethod returns, and the visitor
                // below collects them into this list.
                final List<DebugAnnotationInfo> annotations = new ArrayList<>();
                info.getMethods().add(DebugMethodInfo.builder().access(access).name(name).descriptor(descriptor)
                        .sign(signature).exceptions(exceptions).annotationInfos(annotations).build());
                // Only annotations are overridden; ASM's default no-op handling ignores the other
                // parts of the method.
                return new MethodVisitor(Opcodes.ASM7) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotationDescriptor, boolean visible) {
                        DebugAnnotationInfo annotation = new DebugAnnotationInfo(annotationDescriptor);
                        annotations.add(annotation);
                        return new AttributesVisitor(annotation);
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
    }

    /**
     * visitArray and visitAnnotation keep ASM's defaults, which with no delegate ignore array
     * values and nested annotation values.
     */
    private static class AttributesVisitor extends AnnotationVisitor {
        private final DebugAnnotationInfo annotation;

        AttributesVisitor(DebugAnnotationInfo annotation) {
            super(Opcodes.ASM7);
            this.annotation = annotation;
        }

        @Override
        public void visit(String name, Object value) {
            // The descriptor holds the Java class name of the value and strValue its text, so 5
            // gives java.lang.Integer and "5". A null value gives a null descriptor and the text
            // "null".
            annotation.getAnnotationAttrInfos().add(DebugAnnotationAttrInfo.builder().name(name)
                    .descriptor(value == null ? null : value.getClass().getName()).strValue(String.valueOf(value)).build());
        }

        @Override
        public void visitEnum(String name, String descriptor, String value) {
            // For an enum, the descriptor is the enum type's descriptor from the class file and
            // strValue is the constant name.
            annotation.getAnnotationAttrInfos().add(DebugAnnotationAttrInfo.builder().name(name)
                    .descriptor(descriptor).strValue(value).build());
        }
    }
}
