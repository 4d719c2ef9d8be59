/*
 * Base for matchers that test one fixed method shape. Subclasses pass the expected name and
 * descriptor, and optionally access, signature and exceptions, to a constructor;
 * createMethodVisitor then runs isMatch and, on success, asks the subclass for its concrete
 * visitor, otherwise returning null. A null signature, null exceptions or an access of
 * UNSPECIFIED_ACCESS means that part is not checked.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

import java.util.Arrays;

public abstract class MethodMatcher extends MatchMethodVisitorCreator
{
    private int access;
    private String descriptor;
    private String methodName;
    private String signature;
    private String[] exceptions;

    private static final int UNSPECIFIED_ACCESS = -1;

    public MethodMatcher(String methodName, String descriptor) {
        this(UNSPECIFIED_ACCESS, methodName, descriptor, null, null);
    }

    public MethodMatcher(String methodName, String descriptor, String signature) {
        this(UNSPECIFIED_ACCESS, methodName, descriptor, signature, null);
    }

    public MethodMatcher(String methodName, String descriptor, String[] exceptions) {
        this(UNSPECIFIED_ACCESS, methodName, descriptor, null, exceptions);
    }

    /**
     * methodName and descriptor must be non-null, since isMatch calls equals on them and would
     * throw NullPointerException.
     */
    public MethodMatcher(int access, String methodName, String descriptor, String signature, String[] exceptions) {
        this.access = access;
        this.descriptor = descriptor;
        this.methodName = methodName;
        this.signature = signature;
        this.exceptions = exceptions;
    }

    /**
     * Checks run cheapest first and stop at the first difference; className is not looked at here.
     */
    protected boolean isMatch(int access, String methodName, String descriptor, String signature, String[] exceptions, String className){
        if (this.access != UNSPECIFIED_ACCESS) {
            if (this.access != access) {
                return false;
            }
        }
        if (!this.methodName.equals(methodName)){
            return false;
        }
        if (!this.descriptor.equals(descriptor)){
            return false;
        }
        if (this.signature != null && !this.signature.equals(signature)){
            return false;
        }
        // Exception lists are compared by their Arrays.toString text, so order counts: expected
        // {A, B} gives "[A, B]" and visited {B, A} gives "[B, A]", a mismatch. A visited null
        // gives "null" and fails against any configured array.
        if (this.exceptions != null){
            String exceptionsAsString = Arrays.toString(this.exceptions);
            String exceptionsFromParametersAsString = Arrays.toString(exceptions);

            if (! exceptionsAsString.equals(exceptionsFromParametersAsString)){
                return false;
            }
        }
        return true;
    }

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions,
            MethodVisitor mv, String className) {

        if (isMatch(access, methodName, descriptor, signature, exceptions, className)){
            return createConcreteVisitor(access, methodName, descriptor, mv, className);
        }

        return null;
    }

    protected abstract MethodVisitor createConcreteVisitor(int access, String methodName, String descriptor, MethodVisitor mv, String className);
}
