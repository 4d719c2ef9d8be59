/*
 * Matches a method named exit in any class when its descriptor is one of three accepted shapes,
 * and wraps it in ExitMethodVisitor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.Surefire.ExitMethodVisitor;

import java.util.Arrays;
import java.util.List;

public class SurefireMatcher extends AbstractMatcher
{
    private final String DESCRIPTOR_FOR_VERSION_2_19_1 = "(ILorg/apache/maven/surefire/booter/Shutdown;Lorg/apache/maven/surefire/booter/CommandReader;Z)V";
    private final String DESCRIPTOR_FOR_VERSION_2_19 = "(ILorg/apache/maven/surefire/booter/Shutdown;Lorg/apache/maven/surefire/booter/MasterProcessReader;)V";
    private final String DESCRIPTOR_FOR_VERSION_2_13 = "(I)V";
    /**
     * The accepted descriptors: an int only; an int, Shutdown and MasterProcessReader; or an int,
     * Shutdown, CommandReader and a boolean. Supporting another shape means adding it to this
     * list.
     */
    private final List<String> supportedDescriptors = Arrays.asList(DESCRIPTOR_FOR_VERSION_2_13, DESCRIPTOR_FOR_VERSION_2_19, DESCRIPTOR_FOR_VERSION_2_19_1);

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor methodVisitor, String className) {
        // Access, signature, exceptions and className are not checked.
        if ("exit".equals(methodName) && supportedDescriptors.contains(descriptor)) {
            return new ExitMethodVisitor(access, methodName, descriptor, methodVisitor);
        }
        return null;
    }
}
