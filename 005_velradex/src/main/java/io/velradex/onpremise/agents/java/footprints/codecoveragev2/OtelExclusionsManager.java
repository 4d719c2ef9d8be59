/*
 * Keeps two sets of instrumentation names whose spans are to be excluded. The first is rebuilt
 * from the comma-separated excluded-frameworks setting on each configuration change; the second
 * only grows through runtime additions. A span counts as excluded when its instrumentation info
 * name is in either set. Spans that carry no instrumentation info are never excluded.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.otel.InstrumentationInfo;
import io.velradex.onpremise.agents.otel.SpanDetails;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks OpenTelemetry instrumentation names excluded by configuration or at runtime.
 */
public class OtelExclusionsManager implements ConfigurationListener<ConfigurationData> {

    final Set<String> configurationExcludedInstrumentationNames = new HashSet<>();
    final Set<String> runtimeExcludedInstrumentationNames = new HashSet<>();
    private static OtelExclusionsManager managerInstance = null;

    @Override
    public void onConfigurationChanged(ConfigurationData configuration) {
        String excludedFrameworks = configuration.getExcludedFrameworks();

        // A null setting leaves the current configured exclusions as they are rather than clearing
        // them.
        if (excludedFrameworks != null) {
            // Whitespace is stripped before splitting, so " a, ,b " yields a, an empty entry and
            // b; the loop below skips the empty entry.
            String[] instrumentationNames = excludedFrameworks.replaceAll("\\s", "").split(",");
            Set<String> instrumentations = new HashSet<>(instrumentationNames.length);

            for (String instrumentationName : instrumentationNames) {
                if (!("".equals(instrumentationName))) {
                    instrumentations.add(instrumentationName);
                }
            }
            synchronized (configurationExcludedInstrumentationNames) {
                // retainAll followed by addAll makes the set equal to the new list, so names
                // dropped from the setting stop being excluded.
                configurationExcludedInstrumentationNames.retainAll(instrumentations);
                configurationExcludedInstrumentationNames.addAll(instrumentations);
            }
        }
    }

    public boolean isNotExcludedInstrumentation(String instrumentationName) {
        return !configurationExcludedInstrumentationNames.contains(instrumentationName) &&
                !runtimeExcludedInstrumentationNames.contains(instrumentationName);
    }

    public void addRuntimeExcludeInstrumentationName(String instrumentationName) {
        // A null name is stored as the empty string.
        runtimeExcludedInstrumentationNames.add((instrumentationName == null ? "" : instrumentationName));
    }

    /**
     * Checks the span's instrumentation name against the excluded names.
     *
     * @param spanDetails
     * @return true if this instrumentation should be excluded.
     */
    public boolean isInstrumentationExcluded(SpanDetails spanDetails) {
        InstrumentationInfo instrumentationScopeInfo = spanDetails.getInstrumentationInfo();
        // With no instrumentation info there is no name to match, so the span is not excluded.
        if (instrumentationScopeInfo == null) {
            return false;
        }
        return !isNotExcludedInstrumentation(instrumentationScopeInfo.getName());
    }
}
