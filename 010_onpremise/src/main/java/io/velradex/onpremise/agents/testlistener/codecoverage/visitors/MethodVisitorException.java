package io.velradex.onpremise.agents.testlistener.codecoverage.visitors;

import lombok.Getter;

/**
 * Thrown when a method cannot be instrumented for code coverage; the transformer then excludes
 * the method (className.methodName) and instruments the class again.
 */
@Getter
public class MethodVisitorException extends RuntimeException {

    private final String className;
    private final String methodName;

    public MethodVisitorException(String className, String methodName, String where, Throwable cause) {
        // where names the step in which instrumenting failed and appears only in the message.
        super(String.format("Failed to instrument %s.%s in %s", className, methodName, where), cause);
        this.className = className;
        this.methodName = methodName;
    }

    /**
     * The name under which the method is excluded; for example, "a.B" and "run" give "a.B.run".
     */
    public String getClassMethodName() {
        return className + "." + methodName;
    }
}
