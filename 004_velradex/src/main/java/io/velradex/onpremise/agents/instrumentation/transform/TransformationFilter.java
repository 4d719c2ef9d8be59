package io.velradex.onpremise.agents.instrumentation.transform;

import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;
import io.velradex.onpremise.agents.instrumentation.configuration.InstrumentationConfiguration;

/**
 * Which classes get instrumented: those the user's included packages take and the excluded
 * packages don't.
 */
public class TransformationFilter {

    private final IncludeExcludeFilter includeExcludeFilter;

    public TransformationFilter(InstrumentationConfiguration configuration) {
        // The include/exclude filter is read once, when this object is built.
        this.includeExcludeFilter = configuration.getIncludeExcludeFilter();
    }

    /**
     * @param classFilePath the class file's path within its directory or jar, e.g. "a/b/C.class"
     */
    public boolean shouldTransform(String classFilePath) {
        // Resources, manifests and directories are never instrumented.
        if (!classFilePath.endsWith(".class")) {
            return false;
        }
        // "a/b/C.class" and "a\b\C$D.class" become "a.b.C" and "a.b.C$D".
        String className = classFilePath.substring(0, classFilePath.length() - ".class".length()).replace('\\', '.').replace('/', '.');
        return includeExcludeFilter.filter(className);
    }
}
