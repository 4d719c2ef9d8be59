/*
 * Parses class bytes from a stream with ASM's ClassReader and runs a ClassHashVisitor over them to
 * produce the class's ClassSignature. The short overload reports constructors and getters/setters
 * and keeps methods without line numbers.
 */
package io.velradex.onpremise.agents.commons.signatures;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;

import java.io.IOException;
import java.io.InputStream;

public class ClassSignatureFactory
{
    public static ClassSignature createSignatureForFile(InputStream inputStream, boolean isLineCoverageEnabled) {
        return createSignatureForFile(inputStream, isLineCoverageEnabled, true, true, false);
    }

    public static ClassSignature createSignatureForFile(InputStream inputStream, boolean isLineCoverageEnabled, boolean reportOnConstructors, boolean reportOnGettersAndSetters, boolean ignoreMethodsWithoutLineNumbers) {
        ClassHashVisitor classMapper = new ClassHashVisitor(isLineCoverageEnabled, reportOnConstructors, reportOnGettersAndSetters, ignoreMethodsWithoutLineNumbers);
        try
        {
            ClassReader cr = new ClassReader(inputStream);
            // Flags 0 keeps debug information such as source file and line numbers available to
            // the visitor.
            cr.accept(classMapper, 0);
            return classMapper.getSignature();
        }
        catch(IOException e)
        {
            // A stream that cannot be read yields null rather than an exception.
            return null;
        }
    }
}
