/*
 * Finds tests that annotations switch off in a class signature and wraps each one as an
 * IgnoredTest record. extractFromClassSignature checks the class annotations once and then each
 * method's annotations. Both paths go through tryFindIgnoredTestByAnnotations, which applies
 * isIgnoredByMethodAnnotation and reads the annotation's value property. Records found this way
 * carry the CUSTOMER reason. createTiaIgnoredTest makes TIA records for callers, and the two
 * predicates tell the reasons apart.
 */
package io.velradex.onpremise.agents.tests;

import io.velradex.onpremise.agents.commons.SlCollections;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.experimental.UtilityClass;

@UtilityClass
public class IgnoredTestsUtils {

    /**
     * Ignore annotations
     */
    public static final String JUNIT4_IGNORE_ANNOTATION = "org.junit.Ignore";
    public static final String JUNIT5_IGNORE_ANNOTATION = "org.junit.jupiter.api.Disabled";
    public static final String TESTNG_IGNORE_ANNOTATION = "org.testng.annotations.Ignore";

    public static final String TESTNG_TEST_ANNOTATION = "org.testng.annotations.Test";

    /**
     * Matched by fully qualified annotation class name, so an annotation counts only when
     * AnnotationInfo reports that exact name.
     */
    private static final Set<String> knownIgnoreAnnotations =
            SlCollections.unmodifiableSet(TESTNG_IGNORE_ANNOTATION, JUNIT4_IGNORE_ANNOTATION, JUNIT5_IGNORE_ANNOTATION);

    /**
     * A TestNG test annotation counts as an ignore only when its enabled property is false.
     */
    private static final Set<String> knownTestAnnotations =
            SlCollections.unmodifiableSet(TESTNG_TEST_ANNOTATION);

    /**
     * Ignore reason values
     */
    public static final String CUSTOMER_IGNORE = "CUSTOMER";
    public static final String TIA_IGNORE = "TIA";

    public static final String METHOD_IGNORE = "method";
    public static final String CLASS_IGNORE = "class";

    /**
     * A null signature gives an empty set. The result is a HashSet and IgnoredTest has value
     * equality, so identical records collapse into one.
     */
    public static Set<IgnoredTest> extractFromClassSignature(ClassSignature classSignature) {
        if (classSignature == null) {
            return Collections.emptySet();
        }

        Set<IgnoredTest> result = new HashSet<>();
        // Find Ignore annotation on class level
        List<AnnotationInfo> classAnnotations = classSignature.getAnnotations();
        String classTestName = classSignature.getClassName();
        tryFindIgnoredTestByAnnotations(classTestName, CLASS_IGNORE, classAnnotations)
                .ifPresent(result::add);

        // Find Ignore annotation on method level
        List<MethodSignature> methods = classSignature.getMethods();
        if (methods == null || methods.isEmpty()) {
            return result;
        }
        for (MethodSignature method : methods) {
            // Method records are named by class name, a dot, then method name, e.g. Foo.bar. The
            // class-level record uses the bare class name Foo.
            String methodTestName = method.getClassName() + "." + method.getName();
            tryFindIgnoredTestByAnnotations(methodTestName, METHOD_IGNORE, method.getAnnotations())
                    .ifPresent(result::add);
        }
        return result;
    }

    /**
     * Only the first matching annotation in iteration order produces a record, so a member
     * carrying two ignore annotations yields one entry. A null collection gives an empty Optional.
     */
    private static Optional<IgnoredTest> tryFindIgnoredTestByAnnotations(String testName, String ignoreScope, Collection<AnnotationInfo> annotations) {
        if (annotations != null) {
            for (AnnotationInfo annotation : annotations) {
                if (isIgnoredByMethodAnnotation(annotation)) {
                    String valueStr = extractStringValue(annotation, "value");
                    IgnoredTest ignoredTest = createCustomerIgnoredTest(testName, ignoreScope, annotation.getClassName(), valueStr);
                    return Optional.of(ignoredTest);
                }
            }
        }
        return Optional.empty();
    }

    private static boolean isIgnoredByMethodAnnotation(AnnotationInfo annotation) {
        return knownIgnoreAnnotations.contains(annotation.getClassName()) ||
                knownTestAnnotations.contains(annotation.getClassName()) &&
                        !extractBooleanValue(annotation, "enabled"); // Default enabled=true
    }

    /**
     * Returns null when the annotation, its simple-values map or the property is absent. Otherwise
     * it returns the value's toString.
     */
    private static String extractStringValue(AnnotationInfo annotationInfo, String propertyName) {
        return Optional.ofNullable(annotationInfo)
                .map(AnnotationInfo::getSimpleValues)
                .map(m -> m.get(propertyName))
                .map(Object::toString)
                .orElse(null);
    }

    /**
     * A missing value counts as true. Any string other than a case-insensitive true, as
     * Boolean.parseBoolean reads it, counts as false.
     */
    private static boolean extractBooleanValue(AnnotationInfo annotationInfo, String propertyName) {
        String strValue = extractStringValue(annotationInfo, propertyName);
        return strValue == null || Boolean.parseBoolean(strValue);
    }

    public static IgnoredTest createTiaIgnoredTest(String name) {
        return new IgnoredTest(name, TIA_IGNORE, METHOD_IGNORE, null, null);
    }

    public static IgnoredTest createCustomerIgnoredTest(String name, String ignoreScope, String annotationClass, String annotationValue) {
        return new IgnoredTest(name, CUSTOMER_IGNORE, ignoreScope, annotationClass, annotationValue);
    }

    public static boolean isCustomerIgnored(IgnoredTest ignoredTest) {
        return CUSTOMER_IGNORE.equals(ignoredTest.getReason());
    }

    public static boolean isTiaIgnored(IgnoredTest ignoredTest) {
        return TIA_IGNORE.equals(ignoredTest.getReason());
    }
}
