/*
 * Marks a class signature as a test class when the class itself, or failing that any of its
 * methods, carries an annotation whose class name starts with one of the TestNG or JUnit package
 * prefixes. The method scan stops at the first match. The result is always written back through
 * setTestClass, so a false result is stored too.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;

import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class TestClassDetector {

    /**
     * Matching is a plain prefix test, so the dot-separated prefix "org.junit" also covers its
     * subpackages, and annotation class names must use dots to match.
     */
    public static final String[] TEST_ANOTS_PKGS = new String[]{"org.testng.annotations", "org.junit"};

    public static void detect(ClassSignature classSig) {
        boolean isTestClass = false;

        if (!hasTestAnotations(classSig.getAnnotations())) {
            for (MethodSignature mSig : classSig.getMethods()) {
                if (hasTestAnotations(mSig.getAnnotations())) {
                    isTestClass = true;
                    break;
                }
            }
        } else {
            isTestClass = true;
        }

        classSig.setTestClass(isTestClass);
    }

    private static boolean hasTestAnotations(List<AnnotationInfo> annotations) {
        // An empty list skips the loop; a null list would throw here, so callers must pass a list.
        if (!annotations.isEmpty()) {
            for (AnnotationInfo anot : annotations) {
                if (isTestAnnotation(anot)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isTestAnnotation(AnnotationInfo anot) {
        for (String pkg : TEST_ANOTS_PKGS) {
            if (anot.getClassName().startsWith(pkg)) {
                return true;
            }
        }

        return false;
    }

}
