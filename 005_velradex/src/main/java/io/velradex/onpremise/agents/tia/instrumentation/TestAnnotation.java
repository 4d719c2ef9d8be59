/*
 * Lists the test and skip annotations recognised by the TIA instrumentation, each with its fully
 * qualified class name and simple name.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;

public enum TestAnnotation {

    /**
     * Three entries share the simple name "Test", so getName alone cannot tell frameworks apart.
     */
    JUNIT4_TEST("org.junit.Test", "Test"),
    JUNIT4_THEORY("org.junit.experimental.theories.Theory", "Theory"),
    JUNIT5_TEST("org.junit.jupiter.api.Test", "Test"),
    TESTNG_TEST("org.testng.annotations.Test", "Test"),
    JUNIT4_IGNORE("org.junit.Ignore", "Ignore"),
    JUNIT5_DISABLED("org.junit.jupiter.api.Disabled", "Disabled");


    ;
    private String className;
    private String name;

    TestAnnotation(String className, String name) {
        this.className = className;
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        // Wraps the name converted by ClassNameConverter.classToBinaryName as L<name>;, the JVM
        // descriptor form, so it can be compared with annotation descriptors met while visiting
        // bytecode.
        return String.format("L%s;", ClassNameConverter.classToBinaryName(className));
    }
}
