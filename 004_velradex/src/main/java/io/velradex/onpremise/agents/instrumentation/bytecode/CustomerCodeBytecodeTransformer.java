/*
 * Rewrites one class's bytecode for method-hit reporting. Every method first has existing
 * reportMethodHit calls removed, then gets a new call prepended. Running it over classes that were
 * already instrumented therefore leaves a single prepended report per method instead of stacking
 * them.
 */
package io.velradex.onpremise.agents.instrumentation.bytecode;

import io.velradex.bytecode.model.MethodCharacteristic;
import io.velradex.bytecode.transform.ClassTransformer;
import io.velradex.bytecode.transform.transformations.MethodTransformation;
import io.velradex.bytecode.transform.transformations.method.Instructions;

import java.nio.file.Path;

public class CustomerCodeBytecodeTransformer implements BytecodeTransformer {
    public static final String VELRADEX_INSTRUMENTATION_CLASS = "io.velradex.onpremise.agents.instrumentation.VelraDex";

    private final ClassTransformer classTransformer;

    public CustomerCodeBytecodeTransformer(ClassTransformer classTransformer) {
        this.classTransformer = classTransformer;
    }

    @Override
    public byte[] transform(Path classPath, byte[] bytes) {
        // Deletion must come before insertion in the andThen chain; reversed, the freshly
        // prepended reportMethodHit call would itself be removed.
        MethodTransformation deletePreviousVelradexInstrumentation = Instructions.deleteVoidMethodCall(MethodHitsCollectingInstrumentation.REPORT_METHOD_HIT_METHOD);
        MethodHitsCollectingInstrumentation methodHitsCollectingInstrumentation = new MethodHitsCollectingInstrumentation();
        byte[] transformed = classTransformer.transformMethod(
                bytes,
                MethodCharacteristic.ANY_METHOD,
                deletePreviousVelradexInstrumentation
                .andThen(methodHitsCollectingInstrumentation));
        return transformed;
    }

}
