/*
 * Method transformation that inserts, at the very start of each visited method, a static call to
 * VelraDex.reportMethodHit. The call carries a string id for that method, computed when the class
 * is instrumented and embedded as a constant, so no id work happens when the method runs.
 */
package io.velradex.onpremise.agents.instrumentation.bytecode;

import io.velradex.bytecode.instructions.Calls;
import io.velradex.bytecode.model.Instruction;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.bytecode.transform.transformations.MethodTransformation;
import io.velradex.bytecode.transform.transformations.method.Instructions;
import io.velradex.onpremise.agents.infra.utils.instrumentation.MethodNamingUtils;

import java.util.Arrays;

import org.objectweb.asm.MethodVisitor;

public class MethodHitsCollectingInstrumentation extends MethodTransformation {

    /**
     * Describes the static reportMethodHit method on the VelraDex class, taking one String. It
     * serves both as the call target inserted here and as the call that
     * CustomerCodeBytecodeTransformer deletes.
     */
    public static final SpecificMethod REPORT_METHOD_HIT_METHOD = SpecificMethod.builder()
            .name("reportMethodHit")
            .ownerClassName(CustomerCodeBytecodeTransformer.VELRADEX_INSTRUMENTATION_CLASS)
            .argType(String.class)
            .returnType(null)
            .build();

    @Override
    public MethodVisitor apply(MethodVisitor methodVisitor, SpecificMethod method) {
        String methodUniqueId = getUniqueId(method);
        return Instructions.prepend(reportMethodHit(methodUniqueId))
                .apply(methodVisitor, method);
    }
    /**
     * Builds the id from owner, name, access flags, descriptor and declared exceptions, so
     * overloads with different descriptors get different ids. E.g. owner com.example.Foo and
     * method bar give com.example.Foo.bar, which goes to getElementId. The exceptions array is
     * rendered by Arrays.toString, which produces "null" for a null array.
     */
    private String getUniqueId(SpecificMethod specificMethod) {
        String classAndMethodName = specificMethod.getOwnerClassName() + "." + specificMethod.getName();
        int accessFlag = specificMethod.getAccessFlag();
        String descriptor = specificMethod.getDescriptor();
        String elementId = MethodNamingUtils.getElementId(accessFlag, classAndMethodName, descriptor);
        String exceptions = Arrays.toString(specificMethod.getExceptions());
        return MethodNamingUtils.createMethodUniqueId(accessFlag, elementId, descriptor, exceptions);
    }

    private Instruction reportMethodHit(String methodUniqueId) {
        return Calls.callStatic(REPORT_METHOD_HIT_METHOD, methodUniqueId);
    }
}
