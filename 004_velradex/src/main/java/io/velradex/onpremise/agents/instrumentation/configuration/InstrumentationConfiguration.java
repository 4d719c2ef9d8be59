/*
 * Holds the included and excluded package strings passed in through the constructor and turns them
 * into an IncludeExcludeFilter when asked.
 */
package io.velradex.onpremise.agents.instrumentation.configuration;

import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;

import java.io.Serializable;

import lombok.AllArgsConstructor;

/**
 * Configurations that passed by user and relevant for instrumentation phase
 */
@AllArgsConstructor
public class InstrumentationConfiguration implements Serializable {

    private String packagesIncluded;

    private String packagesExcluded;

    /**
     * Builds a new filter on each call, passing the included string first and the excluded string
     * second.
     */
    public IncludeExcludeFilter getIncludeExcludeFilter()
    {
        return new IncludeExcludeFilter(packagesIncluded, packagesExcluded);
    }
}
