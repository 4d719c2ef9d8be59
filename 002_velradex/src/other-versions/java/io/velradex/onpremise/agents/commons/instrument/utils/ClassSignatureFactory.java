/*
 * Builds a class signature from class-file bytes by passing them through an ASM ClassReader into a
 * ClassHashVisitor, which collects the result during the visit. The options for line coverage,
 * constructors, getters and setters, and methods without line numbers go straight to the visitor.
 * If the stream cannot be read, the method returns null instead of throwing.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassHashVisitor;

import java.io.IOException;
import java.io.InputStream;

public final class ClassSignatureFactory {

    public static ClassSignature createSignatureForFile(InputStream inputStream, boolean isLineCoverageEnabled){
        // By default constructors and getters and setters are reported, and methods without line
        // numbers are kept.
        return createSignatureForFile(inputStream, isLineCoverageEnabled, true, true, false);
    }

    public static ClassSignature createSignatureForFile(InputStream inputStream, boolean isLineCoverageEnabled,
                                                        boolean reportOnConstructors, boolean reportOnGettersAndSetters, boolean ignoreMethodsWithoutLineNumbers){
        ClassHashVisitor classMapper = new ClassHashVisitor(isLineCoverageEnabled, reportOnConstructors,
                reportOnGettersAndSetters, ignoreMethodsWithoutLineNumbers);
        try {
            // Reads the whole stream and may throw IOException here; the stream is not closed, so
            // the caller must still close it.
            ClassReader cr = new ClassReader(inputStream);
            // Flag 0 requests a full parse that keeps debug data such as line numbers.
            cr.accept(classMapper, 0);
            // Safe to read only after accept returns, because the visit fills the signature.
            return classMapper.getClassSignature();
        } catch (IOException e) {
            // Callers must handle null when the stream cannot be read.
            return null;
        }

    }

    private ClassSignatureFactory() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
