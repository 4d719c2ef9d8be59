package io.velradex.onpremise.agents.commons.signatures;

/**
 * Names a method the same way when the class is mapped (ClassHashVisitor) and when it is woven
 * (CodeCoverageClassVisitor), so a footprint finds its signature.
 */
public class MethodNamingHelper {

    /**
     * "com.acme.Calc.add" with "(II)I" gives "com.acme.Calc.add(II)I": overloads get their own id.
     */
    public static String getMethodId(int access, String classAndMethodName, String desc) {
        return classAndMethodName + desc;
    }

    public String createMethodUniqueId(int access, String methodId, String desc, String exceptions) {
        return methodId;
    }

    /**
     * The name shown to users: "Calc.add" for a method, "Calc.Calc" for a constructor and
     * "Calc.static" for the static initializer.
     */
    public String getNameOrModifiedName(MethodInfo methodInfo) {
        String className = methodInfo.getClassName();
        // With no dot, lastIndexOf gives -1, so "+ 1" keeps the whole name.
        String simpleClassName = className.substring(className.lastIndexOf('.') + 1);
        String name = methodInfo.getName();
        if ("<init>".equals(name)) {
            // For a nested class "Outer$Inner", a constructor is named "Outer$Inner.Inner".
            name = simpleClassName.substring(simpleClassName.lastIndexOf('$') + 1);
        } else if ("<clinit>".equals(name)) {
            name = "static";
        }
        return simpleClassName + "." + name;
    }
}
