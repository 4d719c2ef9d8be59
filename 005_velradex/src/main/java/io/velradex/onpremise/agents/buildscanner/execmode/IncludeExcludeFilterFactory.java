/*
 * Builds IncludeExcludeFilter objects from scan arguments. One filter comes from the included and
 * excluded package lists, the other from the included and excluded file lists. Each call builds a
 * new filter, and no state is kept.
 */
package io.velradex.onpremise.agents.buildscanner.execmode;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;

/**
 * The scan's filters, from the packages and files included and excluded in its arguments.
 */
public final class IncludeExcludeFilterFactory {

    public static IncludeExcludeFilter createPackagesFilter(ScanModeArguments arguments) {
        return new IncludeExcludeFilter(arguments.getPackagesIncluded(), arguments.getPackagesExcluded());
    }

    public static IncludeExcludeFilter createFilesFilter(ScanModeArguments arguments) {
        return new IncludeExcludeFilter(arguments.getFilesIncluded(), arguments.getFilesExcluded());
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private IncludeExcludeFilterFactory() {
    }
}
