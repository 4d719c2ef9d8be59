/*
 * Matches any method named exit whose descriptor is one of three supported forms and wraps it in
 * an ExitMethodVisitor; the class name is not checked.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.Surefire.ExitMethodVisitor;

import java.util.Arrays;
import java.util.List;

public class SurefireMatcher  extends MatchMethodVisitorCreator {

    /**
     * The three descriptors are named for the versions they belong to: an int alone, or an int
     * with Shutdown and a reader type, where the reader class and a trailing boolean differ
     * between them.
     */
    private final String DESCRIPTOR_FOR_VERSION_2_19_1 = "(ILorg/apache/maven/surefire/booter/Shutdown;Lorg/apache/maven/surefire/booter/CommandReader;Z)V";
    private final String DESCRIPTOR_FOR_VERSION_2_19 = "(ILorg/apache/maven/surefire/booter/Shutdown;Lorg/apache/maven/surefire/booter/MasterProcessReader;)V";
    private final String DESCRIPTOR_FOR_VERSION_2_13 = "(I)V";

    private final List<String> supportedDescriptors = Arrays.asList(DESCRIPTOR_FOR_VERSION_2_13, DESCRIPTOR_FOR_VERSION_2_19, DESCRIPTOR_FOR_VERSION_2_19_1);

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        // List.contains compares with equals, so the order of the list does not matter.
        if ("exit".equals(methodName) && supportedDescriptors.contains(descriptor)) {
            return new ExitMethodVisitor(access, methodName, descriptor, mv);
        }

        return null;
    }
}
