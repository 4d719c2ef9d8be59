package io.velradex.onpremise.agents.otel;

/**
 * Creates the OpenTelemetry extension's classes by name, in the class loader that loaded the
 * extension.
 */
public class OtelClassLoaderUtils {

    public static final String CODE_COVERAGE_CONTEXT_PROVIDER_CLASS = "io.velradex.opentelemetry.CodeCoverageContextProvider";

    /**
     * @return the extension's code coverage context provider, or null when it can't be created
     */
    public static ICodeCoverageContextProvider getCodeCoverageContextProvider() {
        try {
            // Passing true initializes the class at once. A failing static initializer then shows
            // up here as a LinkageError and gives null.
            Class<?> providerClass = Class.forName(CODE_COVERAGE_CONTEXT_PROVIDER_CLASS, true, OtelClassLoaderUtils.class.getClassLoader());
            return (ICodeCoverageContextProvider) providerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            return null;
        }
    }
}
