/*
 * Holds a shared map from a method key (owner, original name, descriptor) to a new name, and
 * rewrites class bytes so that calls use the new names. In TestClassTransformer,
 * adjustRenamedMethodsForInheritance runs first, copying entries owned by the direct superclass
 * under this class's own name. correctCallsToRenamedMethods later picks the instrumented or the
 * original bytes and passes them through MethodNameConsistencyClassVisitor.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenamedMethodsHandler {

    private final Map<RenamedMethodKey, String> renamedMethods;

    public RenamedMethodsHandler(Map<RenamedMethodKey, String> renamedMethods) {
        this.renamedMethods = renamedMethods;
    }

    public byte[] correctCallsToRenamedMethods(boolean classTransformed, byte[] transformedBytes, byte[] originalBytes) {

        // With no renames, the transformed bytes come back unchanged, even when classTransformed
        // is false and they are the empty array that TestClassTransformer uses for no change.
        if (renamedMethods.isEmpty()) {
            return transformedBytes;
        }

        if (classTransformed) {
            return correctCallsToRenamedMethods(transformedBytes);
        } else {
            return correctCallsToRenamedMethods(originalBytes);
        }
    }

    public void adjustRenamedMethodsForInheritance(ClassSignature classSig) {

        Map<RenamedMethodKey, String> result = new HashMap<>();

        // A class with no superclass name has nothing to inherit, so the map stays as it is.
        if (StringUtils.isNullOrEmpty(classSig.getSuperName()))  {
            return;
        }

        for (RenamedMethodKey renamedMethod: renamedMethods.keySet()) {
           if (classSig.getSuperName().equals(ClassVisitorHelper.slashToDot(renamedMethod.getOwnerClassName()) )) {
                // The helper returns true when this class declares a method with the original
                // name, matching on name only, so an entry is copied only to subclasses that
                // declare no such method.
                if (!renamedMethodNotOverridden(renamedMethod, classSig.getMethods())) {
                    RenamedMethodKey key = new RenamedMethodKey(classSig.getClassName(), renamedMethod.getOriginalName(), renamedMethod.getDescriptor());
                    result.put(key, renamedMethods.get(renamedMethod));
                }
            }
        }

        // New keys are gathered apart because putting into renamedMethods while iterating its
        // keySet would throw ConcurrentModificationException; the map is shared, so every holder
        // sees the added keys.
        renamedMethods.putAll(result);
    }

    private byte[] correctCallsToRenamedMethods(byte[] initialTransformation) {
        ClassReader classReader = new ClassReader(initialTransformation);
        ClassWriter classWriter = new ClassWriter(0);

        MethodNameConsistencyClassVisitor nameConsistencyVisitor = new MethodNameConsistencyClassVisitor(renamedMethods, classWriter);
        classReader.accept(nameConsistencyVisitor, ClassReader.EXPAND_FRAMES);
        // When nothing was renamed, the writer's output is dropped and the input array is returned
        // as passed in.
        if (nameConsistencyVisitor.isMethodsRenamed()) {
            initialTransformation = classWriter.toByteArray();
        }

        return initialTransformation;
    }

    private boolean renamedMethodNotOverridden(RenamedMethodKey renamedMethod, List<MethodSignature> methods) {
        for (MethodSignature methodSignature: methods) {
            if (methodSignature.getName().equals(renamedMethod.getOriginalName())) {
                return true;
            }
        }

        return false;
    }
}
