/*
 * Matches processRequest taking a servlet request and response, returning void and declaring
 * exactly ServletException then IOException, and wraps it in a
 * SpringFrameworkServletMethodVisitor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.SpringFrameworkServletMethodVisitor;

public class SpringFrameworkMatcher extends MethodMatcher{

    private static final String METHOD_NAME = "processRequest";
    private static final String DESCRIPTOR = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";

    /**
     * Order matters: MethodMatcher compares the Arrays.toString text, so the visited method must
     * list these two exceptions in this order and nothing more.
     */
    private static final String[] EXCEPTIONS = new String[] {
            ClassNameConverter.hashtagToBinaryName("javax#servlet#ServletException"),
            ClassNameConverter.hashtagToBinaryName("java#io#IOException")
    };

    public SpringFrameworkMatcher() {
        super(METHOD_NAME, DESCRIPTOR, EXCEPTIONS);
    }

    @Override
    protected MethodVisitor createConcreteVisitor(int access, String name, String descriptor, MethodVisitor mv, String className) {
        return new SpringFrameworkServletMethodVisitor(access, name, descriptor, mv);
    }
}
