/*
 * Matches an execute method that takes a command name and a parameter map and returns a Selenium
 * remote Response, and wraps it in an ExecuteMethodVisitor; anything else returns null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium.ExecuteMethodVisitor;

public class SeleniumMatcher extends MatchMethodVisitorCreator {

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions,
            MethodVisitor mv, String className) {

        String EXECUTE_MATHOD_DESCRIPTOR = "(Ljava/lang/String;Ljava/util/Map;)Lorg/openqa/selenium/remote/Response;";
        String EXECUTE_MATHOD_SIGNATURE = "(Ljava/lang/String;Ljava/util/Map<Ljava/lang/String;*>;)Lorg/openqa/selenium/remote/Response;";

        // The generic signature must match too, so a method whose map is typed Map<String, ?>
        // passes, while one with a null or different signature does not.
        if ("execute".equals(methodName) && EXECUTE_MATHOD_DESCRIPTOR.equals(descriptor) && EXECUTE_MATHOD_SIGNATURE.equals(signature)) {
            return new ExecuteMethodVisitor(access, methodName, descriptor, mv);
        }

        return null;
    }

}
