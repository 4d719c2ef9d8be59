/*
 * Groups three separate MethodSignatureFilter implementations that flag Kotlin-related methods:
 * functions carrying the JvmStatic annotation outside a companion class, invoke or invokeSuspend
 * methods in a class whose metadata marks it synthetic, and methods with no start line number. The
 * first and last hold no state, while the invoke filter keeps the metadata of the class being
 * inspected.
 */
package io.velradex.onpremise.agents.instrument.filters;

import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.visitors.KotlinMetadataExtractor;

public class KotlinMethodClassifier {

    public static class KotlinJvmStaticFunctionFilter implements MethodSignatureFilter {
        private static final String COMPANION_CLASS_NAME_SUFFIX = "$Companion";
        private static final String JVM_STATIC_ANNOTATION_CLASS_NAME = "io.velradex.dependencies.kotlin.jvm.JvmStatic";
        @Override
        public boolean match(MethodSignature mSig) {
            // Methods of a class whose name ends in $Companion never match, whatever annotations
            // they carry.
            if (mSig.getClassName().endsWith(COMPANION_CLASS_NAME_SUFFIX))
                return false;
            for (AnnotationInfo anInfo : mSig.getAnnotations()) {
                if (anInfo.getClassName().equals(JVM_STATIC_ANNOTATION_CLASS_NAME)) {
                    return true;
                }
            }
            return false;
        }
    }


    public static class KotlinInvokeFilter implements MethodSignatureFilter {
        private static final String INVOKE_METHOD_NAME = "invoke";
        private static final String INVOKE_SUSPEND_METHOD_NAME = "invokeSuspend";
        private final KotlinMetadataExtractor.KotlinMetadata kotlinClassMetadata;

        public KotlinInvokeFilter(KotlinMetadataExtractor.KotlinMetadata kotlinClassMetadata) {
            this.kotlinClassMetadata = kotlinClassMetadata;
        }

        @Override
        public boolean match(MethodSignature mSig) {
            // With null metadata or a non-synthetic class nothing matches, and the method name is
            // not checked.
            if (kotlinClassMetadata == null || !kotlinClassMetadata.isKotlinSyntheticClass())
                return false;

            String methodName = mSig.getName();
            return methodName.equals(INVOKE_METHOD_NAME) || methodName.equals(INVOKE_SUSPEND_METHOD_NAME);
        }
    }

    public static class LinesNotNumberedFilter implements MethodSignatureFilter {
        @Override
        public boolean match(MethodSignature mSig) {
            // Only a null start line matches, so a value such as -1 does not count as unnumbered
            // here.
            return mSig.getStartLineNumber() == null;
        }
    }
}
