package io.velradex.onpremise.agents.commons.signatures;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.util.TraceMethodVisitor;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Textifies one method's code for its hash (ClassHashVisitor) and notes its first and last line.
 */
public class MethodHashVisitor extends MethodVisitor {

    private final VelraDexTextifier textifier;
    private final MethodInfo methodInfo = new MethodInfo();
    private final String methodId;
    private final String exceptions;
    private String uniqueId;
    private boolean getterOrSetter;
    /**
     * -1 means no line number was seen, as for code compiled without line information.
     */
    private int startLineNumber = -1;
    private int endLineNumber = -1;

    public MethodHashVisitor(int access, String className, String name, String methodId, String desc, String exceptions) {
        this(new VelraDexTextifier(), access, className, name, methodId, desc, exceptions);
    }

    private MethodHashVisitor(VelraDexTextifier textifier, int access, String className, String name, String methodId, String desc, String exceptions) {
        // TraceMethodVisitor passes every visit to the textifier, so its text covers the whole
        // method.
        super(Opcodes.ASM9, new TraceMethodVisitor(textifier));
        this.textifier = textifier;
        this.methodId = methodId;
        this.exceptions = exceptions;
        methodInfo.setAccess(access);
        methodInfo.setClassName(className);
        methodInfo.setName(name);
        methodInfo.setDescriptor(desc);
    }

    @Override
    public void visitLineNumber(int line, Label start) {
        // Line numbers need not arrive in order, so the smallest and largest are kept rather than
        // the first and last.
        if (startLineNumber == -1 || line < startLineNumber) {
            startLineNumber = line;
        }
        endLineNumber = Math.max(endLineNumber, line);
        // The line number still reaches the textifier. getStringForHashing drops those lines
        // later.
        super.visitLineNumber(line, start);
    }

    /**
     * The signature (access, descriptor, exceptions) and the textified code, line numbers left out
     * so that moving a method doesn't change its hash.
     */
    public String getStringForHashing() {
        StringWriter text = new StringWriter();
        textifier.print(new PrintWriter(text));
        StringBuilder builder = new StringBuilder();
        builder.append(methodInfo.getAccess()).append(' ').append(methodInfo.getName()).append(methodInfo.getDescriptor())
                .append(' ').append(exceptions).append('\n');
        for (String line : text.toString().split("\n")) {
            // Textifier writes each line number as a "LINENUMBER n label" line, and these are
            // dropped here.
            if (!line.trim().startsWith("LINENUMBER")) {
                builder.append(line).append('\n');
            }
        }
        return builder.toString();
    }

    public String getUserFriendlyName() {
        // A new helper is made on each call; it holds no state.
        return new MethodNamingHelper().getNameOrModifiedName(methodInfo);
    }

    public boolean isConstructor() {
        return "<init>".equals(methodInfo.getName());
    }

    public boolean isAnonymous() {
        // A method counts as anonymous if its name starts with "lambda$" or its class has "$"
        // followed by digits, e.g. "com.acme.Calc$1".
        return methodInfo.getName().startsWith("lambda$") || methodInfo.getClassName().matches(".*\\$\\d+.*");
    }

    public String getMethodId() {
        return methodId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public boolean isGetterOrSetter() {
        return getterOrSetter;
    }

    public void setGetterOrSetter(boolean getterOrSetter) {
        this.getterOrSetter = getterOrSetter;
    }

    public int getStartLineNumber() {
        return startLineNumber;
    }

    public int getEndLineNumber() {
        return endLineNumber;
    }

    public MethodInfo getMethodInfo() {
        return methodInfo;
    }
}
