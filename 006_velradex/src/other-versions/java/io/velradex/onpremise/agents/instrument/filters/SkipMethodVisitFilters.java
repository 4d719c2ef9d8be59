/*
 * Decides which methods an instrumenting agent leaves unvisited, given a class name, method access
 * flags and method name; a true result from match marks the method to skip. The default and Scala
 * filters skip abstract methods and synthetic ones, except synthetic methods whose names carry
 * their exempt prefix. The AspectJ filter skips abstract methods and synthetic "$SWITCH_TABLE$"
 * methods. The Kotlin filter uses Kotlin metadata supplied at construction to tell generated
 * methods from written ones.
 */
package io.velradex.onpremise.agents.instrument.filters;

import io.velradex.onpremise.agents.commons.instrument.visitors.KotlinMetadataExtractor;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.instrumentation.BytecodeMethodAccessHelper;

import java.util.List;

import kotlinx.metadata.Flag;
import kotlinx.metadata.KmConstructor;
import kotlinx.metadata.KmFunction;
import kotlinx.metadata.KmProperty;

import org.slf4j.Logger;

public class SkipMethodVisitFilters {

    public interface SkipMethodVisitFilter {
        boolean match(String className, int methodAccess, String methodName);
    }

    public static class DefaultSkipMethodVisitFilter implements SkipMethodVisitFilter {

        @Override
        public boolean match(String className, int methodAccess, String methodName) {
            // Abstract methods have no body, so they are always skipped; a synthetic method is
            // skipped unless its name starts with "lambda$".
            return (BytecodeMethodAccessHelper.isSynthetic(methodAccess) && !isLambda(methodName))
                    || BytecodeMethodAccessHelper.isAbstract(methodAccess);
        }

        private boolean isLambda(String name) {
            return name.startsWith("lambda$");
        }
    }

    public static class AspectJSkipMethodFilter implements SkipMethodVisitFilter {

        private static final String ECLIPSE_COMPILER_TABLE_SWITCH = "$SWITCH_TABLE$";

        @Override
        public boolean match(String className, int methodAccess, String methodName) {
            if (isSwitchTableMethod(methodAccess, methodName)) {
                return true;
            }

            return BytecodeMethodAccessHelper.isAbstract(methodAccess);
        }

        private boolean isSwitchTableMethod(int methodAccess, String methodName) {
            // Both the synthetic flag and the name prefix are required, so any other synthetic
            // method is visited here, unlike in the default filter.
            return BytecodeMethodAccessHelper.isSynthetic(methodAccess) && methodName.startsWith(ECLIPSE_COMPILER_TABLE_SWITCH);
        }
    }

    public static class ScalaSkipMethodFilter implements SkipMethodVisitFilter {

        @Override
        public boolean match(String className, int methodAccess, String methodName) {
            // Same rule as the default filter, but the exempt prefix for synthetic methods is
            // "$anonfun".
            return (BytecodeMethodAccessHelper.isSynthetic(methodAccess) && !isAnonymousFunction(methodName))
                    || BytecodeMethodAccessHelper.isAbstract(methodAccess);
        }

        private boolean isAnonymousFunction(String name) {
            return name.startsWith("$anonfun");
        }
    }

    public static class KotlinSkipMethodVisitFilter implements SkipMethodVisitFilter {

        private static Logger LOG = LogFactory.getLogger(KotlinSkipMethodVisitFilter.class);

        public static final String KOTLIN_METADATA_CLASS_NAME = "kotlin.Metadata";
        public static final String INVOKE_METHOD_NAME = "invoke";
        public static final String INVOKE_SUSPEND_METHOD_NAME = "invokeSuspend";
        public static final String GETTER_PREFIX = "get";
        public static final String SETTER_PREFIX = "set";

        private static final String DEFAULT_INTERFACE_IMPLEMENTATIONS_SUFFIX = "$DefaultImpls";
        private static final String COMPANION_CLASS_NAME_SUFFIX = "$Companion";
        private static final String METHOD_NAME_SEPARATOR = "$";

        /**
         * May be null; match then logs an error and keeps every method that is neither bridge nor
         * abstract.
         */
        private final KotlinMetadataExtractor.KotlinMetadata metadata;

        public KotlinSkipMethodVisitFilter(KotlinMetadataExtractor.KotlinMetadata kotlinMetadata) {
            this.metadata = kotlinMetadata;
        }

        @Override
        public boolean match(String className, int methodAccess, String methodName) {
            // Bridge and abstract methods are skipped before metadata is consulted, so this holds
            // even when metadata is null.
            if (BytecodeMethodAccessHelper.isBridge(methodAccess) || BytecodeMethodAccessHelper.isAbstract(methodAccess)) {
                return true;
            }
            if (metadata == null) {
                LOG.error("Kotlin filtering used for class '{}' without " + KOTLIN_METADATA_CLASS_NAME + " annotation.", className);
                return false;
            }
            // In a synthetic class, "invoke" and "invokeSuspend" are kept, and so are methods
            // without "$" in a class ending "$DefaultImpls". Everything else is skipped: "foo" in
            // class "A" is skipped, "foo" in "A$DefaultImpls" is kept, and "foo$default" there is
            // skipped.
            if (metadata.isKotlinSyntheticClass()) {
                return !canHoldWrittenCode(methodName) && !isDefaultInterfaceImplementation(methodName, className);
            } else {
                return isCompanionObjectConstructor(className, methodName) || isGeneratedMethod(methodName);
            }
        }

        // Methods of a $DefaultImpls class whose name has no $ hold default interface bodies
        private boolean isDefaultInterfaceImplementation(String methodName, String className) {
            return className.endsWith(DEFAULT_INTERFACE_IMPLEMENTATIONS_SUFFIX) && !methodName.contains(METHOD_NAME_SEPARATOR);
        }

        private boolean canHoldWrittenCode(String name) {
            return name.equals(INVOKE_METHOD_NAME) || name.equals(INVOKE_SUSPEND_METHOD_NAME);
        }

        private boolean isCompanionObjectConstructor(String className, String methodName) {
            return className.endsWith(COMPANION_CLASS_NAME_SUFFIX) && "<init>".equals(methodName);
        }

        private boolean isGeneratedMethod(String methodName) {
            // The first metadata function with the same name decides, so among overloads only that
            // one's flags count. It is skipped when flagged synthesized or delegation.
            List<KmFunction> functions = metadata.getFunctions();
            for (KmFunction fun : functions) {
                if (fun.getName().equals(methodName))
                    return Flag.Function.IS_SYNTHESIZED.invoke(fun.getFlags())
                            || Flag.Function.IS_DELEGATION.invoke(fun.getFlags());
            }

            // A constructor with no matching function is skipped only when the metadata lists no
            // constructors.
            if (methodName.equals("<init>")) { // If no constructor methods found, it's generated
                List<KmConstructor> constructors = metadata.getConstructors();
                return constructors.isEmpty();
            }

            List<KmProperty> properties = metadata.getProperties();
            for (KmProperty property : properties) {
                // Property "name" keeps "getName" and "setName", compared ignoring case. Property
                // "isOpen" keeps "isOpen" and "setOpen", compared exactly.
                if (methodName.equalsIgnoreCase(GETTER_PREFIX + property.getName())
                        || methodName.equalsIgnoreCase(SETTER_PREFIX + property.getName())
                        || (property.getName().startsWith("is")
                            && (methodName.equals(property.getName())
                                || methodName.equals(SETTER_PREFIX + property.getName().substring(2))))) {
                    return false;
                }
            }
            // A method matching no function, constructor or property accessor in the metadata is
            // treated as generated and skipped.
            return true;
        }

    }

}
