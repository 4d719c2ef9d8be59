package io.velradex.onpremise.agents.commons.instrument.utils;

public final class ClassNameConverter {
    private static char DOT = '.';
    private static char HASHTAG = '#';
    private static char SLASH = '/';


    /**
     * Convert hashtag separated string to class name.
     * For example, com.my.package#my_class convert to com.my.package.my_class
     */
    public static String hashtagToClassName(String hashTagSeparated)
    {
        // Every '#' is replaced, not just the last; dots already present are kept. A null argument
        // throws NullPointerException.
        return hashTagSeparated.replace(HASHTAG ,DOT);
    }

    /**
     * Convert hashtag separated string to java binary name.
     * For example, com/my/package#my_class convert to com/my/package/my_class
     */
    public static String hashtagToBinaryName(String hashTagSeparated)
    {
        // Only '#' changes, so a dotted input keeps its dots, e.g. a.b#C gives a.b/C.
        return hashTagSeparated.replace(HASHTAG ,SLASH);
    }


    public static String getClassBinaryName(Class<?> klass) {
        return classToBinaryName(klass.getName());
    }

    // convert class name com.my.package.my_class to java binary: com/my/package/my_class
    public static String classToBinaryName(String className) {
        // Nested class names keep their '$', e.g. a.B$C gives a/B$C.
        return className.replace(DOT, SLASH);
    }

    // convert java binary name com/my/package/my_class to class com.my.package.my_class
    public static String binaryToClassName(String binaryName) {
        return binaryName.replace(SLASH , DOT);
    }

    // an internal (java binary) name is slash separated: com/my/package/my_class
    public static boolean isInternalClassName(String className) {
        return className.indexOf(SLASH) >= 0;
    }

    // descriptor of a method without arguments that returns the class: com/my/Helper gives ()Lcom/my/Helper;
    public static String classBinNameToMethodInsnDesc(String binaryName) {
        return "()L" + binaryName + ";";
    }

    private ClassNameConverter() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
