/*
 * Decides, for each method of a class being visited, whether that method should be skipped, using
 * JVM access bits, the method name and, for Kotlin classes, the class's Kotlin metadata. Callers
 * choose one MethodVisitFilter per class and call match per method, where true means skip. The
 * Kotlin filter extracts metadata once in its constructor and reads it on every match call.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.dependencies.kotlinx.metadata.Flag;
import io.velradex.dependencies.kotlinx.metadata.KmClass;
import io.velradex.dependencies.kotlinx.metadata.KmFunction;
import io.velradex.dependencies.kotlinx.metadata.jvm.KotlinClassMetadata;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

/**
 * Filters deciding which methods are skipped when visiting a class
 * (synthetic, abstract, bridge and compiler-generated methods).
 */
public class MethodVisitFilters
{
	/**
	 * Represents a filter to skip methods that match a predicate
	 */
	public interface MethodVisitFilter {
		boolean match(ClassSignature classSignature, int methodAccess, String methodName);
	}

	// ACC_BRIDGE
	static boolean isBridge(int access) {
		return ((access & 0x40) != 0);
	}

	// ACC_ABSTRACT
	static boolean isAbstract(int access) {
		return ((access & 0x400) != 0);
	}

	// ACC_SYNTHETIC
	static boolean isSynthetic(int access) {
		return ((access & 0x1000) != 0);
	}

	public static class StandardMethodVisitFilter implements MethodVisitFilter {
		private static final String LAMBDA_METHOD_NAME_PREFIX = "lambda$";

		@Override
		public boolean match(ClassSignature classSignature, int methodAccess, String methodName) {
			// Synthetic methods are skipped unless named like lambda bodies, so "lambda$run$0"
			// stays visited; abstract methods are always skipped because they have no body.
			return (isSynthetic(methodAccess) && !isLambda(methodName)) || isAbstract(methodAccess);
		}

		private boolean isLambda(String name) {
			return name.startsWith(LAMBDA_METHOD_NAME_PREFIX);
		}
	}

	public static class KotlinMethodVisitFilter implements MethodVisitFilter {
		private static Logger LOG = LogFactory.getLogger(KotlinMethodVisitFilter.class);

		private static final String GETTER_PREFIX = "get";
		private static final String SETTER_PREFIX = "set";
		private static final String SYNTHETIC_ACCESSOR_PREFIX = "access$";
		private static final String DEFAULT_ARGS_SUFFIX = "$default";
		private static final String INVOKE_METHOD_NAME = "invoke";
		public static final String KOTLIN_METADATA_CLASS_NAME = "io.velradex.dependencies.kotlin.Metadata";
		private static final int CLASS_KIND_CODE = 1;
		private static final int SYNTHETIC_CLASS_KIND_CODE = 3;

		private final KotlinClassMetadata metadata;

		public KotlinMethodVisitFilter(AnnotationInfo kotlinMetadataAnnotationInfo) {
			// A null result is handled in match, which then visits every non-bridge, non-abstract
			// method.
			metadata = KotlinMetadataExtractor.extractMetadata(kotlinMetadataAnnotationInfo);
		}

		@Override
		public boolean match(ClassSignature classSignature, int methodAccess, String methodName) {
			// Checked before the metadata test so bridge and abstract methods are skipped even
			// when metadata is missing.
			if (isBridge(methodAccess) || isAbstract(methodAccess)) {
				return true;
			}

			if (metadata == null) {
				LOG.error("Kotlin filtering used for class '{}' without kotlin.Metadata annotation.", classSignature.getClassName());
				// Returning false means the method is visited, and the error is logged again for
				// each such method.
				return false;
			}
			if (isKotlinSyntheticClass()) {
				// In a synthetic-kind class only methods named invoke are visited; every other
				// method is skipped.
				return !isLambdaOrAnonymousMethod(methodName);
			} else {
				// Outside synthetic classes a method is skipped when any of the three checks
				// matches.
				return isSyntheticAccessorOrDefaultArgsProvider(methodAccess, methodName)
						|| isCompanionObjectConstructor(classSignature, methodName)
						|| isOtherGeneratedFunction(methodName);
			}


		}

		private boolean isKotlinSyntheticClass() {
			return metadata.getHeader().getKind() == SYNTHETIC_CLASS_KIND_CODE;
		}

		private boolean isLambdaOrAnonymousMethod(String methodName) {
			return methodName.equals(INVOKE_METHOD_NAME);
		}

		private boolean isSyntheticAccessorOrDefaultArgsProvider(int methodAccess, String methodName) {
			return isSynthetic(methodAccess) &&
					(methodName.startsWith(SYNTHETIC_ACCESSOR_PREFIX) ||
							methodName.endsWith(DEFAULT_ARGS_SUFFIX));

		}

		private boolean isCompanionObjectConstructor(ClassSignature classSignature, String methodName) {
			// For example, the constructor of a class named Foo$Companion is skipped, while its
			// other methods go on to the next check.
			return classSignature.getClassName().endsWith("$Companion") &&
					"<init>".equals(methodName);
		}

		private boolean isOtherGeneratedFunction(String methodName) {
			// Only the class kind exposes a function list, and this check also guards the cast
			// below.
			if (metadata == null || metadata.getHeader().getKind() != CLASS_KIND_CODE) {
				return false;
			}

			KmClass clazz = ((KotlinClassMetadata.Class)metadata).toKmClass();
			List<KmFunction> functions = clazz.getFunctions();
			for (KmFunction fun : functions) {
				// The first function whose name matches decides the result, so among overloads
				// only that one's flags count.
				if (fun.getName().equals(methodName)) {
					return Flag.Function.IS_SYNTHESIZED.invoke(fun.getFlags()) || Flag.Function.IS_DELEGATION.invoke(fun.getFlags());
				}
			}
			// A name absent from the declared functions is skipped if it starts with get or set,
			// so "getName" returns true here.
			return methodName.startsWith(GETTER_PREFIX) || methodName.startsWith(SETTER_PREFIX);
		}
	}
}
